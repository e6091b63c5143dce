/*
 * Gives subclasses one support FragmentManager, fetched when the activity is constructed, for
 * their fragment transactions.
 */
package com.beldelix.cnbc;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

@SuppressLint("Registered")
public class BaseFragmentActivity extends FragmentActivity {

    protected final FragmentManager mFragmentManager = getSupportFragmentManager();

}
