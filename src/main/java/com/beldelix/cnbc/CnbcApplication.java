/*
 * At process start, sets up alarm handling, re-creates saved alarms, and registers a time zone
 * receiver for the life of the process. It initializes the offset only when none is stored.
 */
package com.beldelix.cnbc;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.beldelix.cnbc.alarmutils.AlarmHelper;
import com.beldelix.cnbc.alarmutils.TimeZoneReceiver;
import com.beldelix.cnbc.util.Util;

public class CnbcApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		/*
		 * calling the alarm helper
		 */
		
		new AlarmHelper(getApplicationContext());
		/* 
		 * If we are here after a phone reboot, reintialize all alarms
		 */
		new Util().reinitializeAlarms(getApplicationContext());
		
    	TimeZoneReceiver mTimeZoneReceiver = new TimeZoneReceiver();
		registerReceiver(mTimeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
		
		/* We need to set the time zone offset while inititalationg */
		String offset = Util.fetchStringData(getApplicationContext(), "offset");
		// A null offset means none was stored yet, as on first launch, so later starts keep the
		// existing value.
		if(offset == null)
			new AlarmHelper().initOffset(getApplicationContext());
	}
}
