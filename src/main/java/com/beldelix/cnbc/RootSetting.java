/*
 * Settings activity that swaps one fragment at a time into R.id.fragment_container through
 * mFragmentManager. The list, alarm, sound and weather fragments are created once in onCreate and
 * reused. Each addLocationSearch call instead builds a new LocationSearch carrying the location
 * argument. Every screen except the first list is pushed on the back stack, so Back returns to the
 * previous screen. LocationSearch relies on this when it pops the stack after a pick.
 */
package com.beldelix.cnbc;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.CustomSingleton;
import com.beldelix.cnbc.util.MyLocation;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.views.CustomListFragment;
import com.beldelix.cnbc.views.SoundFragment;
import com.beldelix.cnbc.views.WeatherFragment;

public class RootSetting extends BaseFragmentActivity{

	private FragmentTransaction transaction;
	private CustomListFragment alarmSetting;
	private SoundFragment soundFragment;
	private WeatherFragment weatherFragment;
	private LocationSearch mLocation;
	ListFragment settingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_setting);
		settingFragment = new ListFragment();
		alarmSetting = new CustomListFragment();
		soundFragment =new SoundFragment();
		weatherFragment =new WeatherFragment();
		mLocation = new LocationSearch();

		addSettingFragment();
		// Hardware volume keys adjust the alarm stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_ALARM);	
		
	}
	public void addSetAlarmFragment(AlarmInfo mInfo, boolean isNewAlarm) {
		transaction = mFragmentManager.beginTransaction();
		try {
			// The fragment receives clones, plus a second, separate clone in mRevertAlarmInfo. If
			// cloning throws, the fragment keeps whatever AlarmInfo it held before and is still
			// shown.
			alarmSetting.mAlarmInfo = (AlarmInfo)mInfo.clone();
			alarmSetting.mRevertAlarmInfo = (AlarmInfo)mInfo.clone();
			alarmSetting.isNewAlarm = isNewAlarm;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		transaction.replace(R.id.fragment_container, alarmSetting);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	public void addSettingFragment() {
		transaction = mFragmentManager.beginTransaction();
		// Not added to the back stack, so Back from this first screen leaves the activity.
		transaction.replace(R.id.fragment_container,settingFragment);
		transaction.commit();
	}
	
	public void addWeatherFragment() {
		transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container,weatherFragment);
		transaction.addToBackStack(null);
		transaction.commit();

	}
	
	public void addSoundFragment(AlarmInfo alarmInfo) {
		this.transaction = mFragmentManager.beginTransaction();
		try {
			soundFragment.mAlarmInfo = (AlarmInfo)alarmInfo.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		transaction.replace(R.id.fragment_container,soundFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	public void addLocationSearch(String location) {
		transaction = mFragmentManager.beginTransaction();
		Bundle args = new Bundle();
		args.putString("location", location);
		// A fresh instance is made each time because arguments are set here, before the fragment
		// is attached.
		mLocation = new LocationSearch();
		mLocation.setArguments(args);
		transaction.replace(R.id.fragment_container, mLocation);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled. The location is fetched only if MyLocation.getLocation
		// returns true and either the stored "uselocation" flag or this activity's "to_update"
		// extra is true.
		if(requestCode == 0) {
			MyLocation mLocation = new MyLocation();
			boolean isEnabled = mLocation.getLocation(getApplicationContext(), null);
			if(isEnabled && (Util.fetchBooleanData(getApplicationContext(), "uselocation") || 
					getIntent().getBooleanExtra("to_update", false)))
				CustomSingleton.getInstance(getApplicationContext()).fetchLocation(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}


}
