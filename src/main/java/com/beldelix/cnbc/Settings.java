/*
 * Activity titled "Settings" that shows one ListFragment in R.id.list. onCreate always calls
 * replace, so a recreated activity swaps any restored fragment for a new one.
 */
package com.beldelix.cnbc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class Settings extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Settings");
		setContentView(R.layout.activity_settings);
		Fragment newFragment = new ListFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.list,newFragment);
		transaction.commit();
	}
}
