package com.beldelix.cnbc.alarmutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldelix.cnbc.util.Util;

/**
 *  Receiver that is called when the phone is booted
 *  Reinstates the alarms that have been set
 */

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The helper is constructed only for its side effects; the instance is not kept.
        new AlarmHelper(context);
        // Stored alarms are registered again, because the system drops scheduled alarms on reboot.
        new Util().reinitializeAlarms(context);
    }
}
