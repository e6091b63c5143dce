package com.beldelix.cnbc.alarmutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldelix.cnbc.util.Util;

/**
 *  This is the receiver that is called when the timezone is changed
 *  If the timezone is changed the alarms that have been set will not guarantee to fire
 *  Hence we call the function reinitializeAlarm which will reinstate all the prior set alarms
 */
public class TimeZoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every stored alarm is registered again so that its trigger time is recomputed for the
        // new time zone.
        new Util().reinitializeAlarms(context);
    }
}
