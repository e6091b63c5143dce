/*
 * Receives the alarm broadcasts registered by AlarmHelper.setAlarm and, after a 125 ms delay,
 * opens the alarm screen when the broadcast's time falls in the current minute. onReceive starts
 * or restarts one static CountDownTimer and records the context and intent in static fields;
 * onFinish passes them to fireIntent and then clears them. Broadcasts that arrive within the delay
 * replace the stored intent, so only the latest one is handled. A broadcast that lands outside its
 * minute disables its alarm instead when that alarm is a one-shot.
 */
package com.beldelix.cnbc.alarmutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;

import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance; together they hold the latest broadcast until the timer
     * finishes.
     */
    static Context mContext;
    static Intent mIntent;
    static String alarmid = null;
    static String isrepeat = null;

    public void onReceive(Context context, Intent intent) {

        WakeLocker.acquire(context);
        broadCastReceived(context, intent);


        // Assigned after the timer is started; onFinish reads them 125 ms later.
        mContext = context;
        mIntent = intent;


    }

    private void broadCastReceived(Context context, Intent intent) {

        Log.d("debugging", "1");
        // When a trigger is marked active, the alarm that the previous broadcast left in the
        // static fields is disabled if it is a one-shot, before the lines below overwrite those
        // fields.
        if (Util.isAlarmTriggerActive) {
            if (alarmid != null && isrepeat != null && isrepeat.equals("Never repeat"))
                DatabaseResource.getInstance(context).disableAlarm(alarmid);
        }

        String id = intent.getExtras().getString("uniqueID");

        alarmid = intent.getExtras().getString("alarmid");
        isrepeat = intent.getExtras().getString("displayPattern");

        // snooze alarms have ids of the form 66...66 and only start the timer if none is pending
        if (!(id.startsWith("66") && id.endsWith("66"))) {
            // A regular alarm always restarts the delay, so of two broadcasts 50 ms apart only the
            // second fires. Negative ids from AlarmTrigger's day patterns take this path, and any
            // id whose text starts and ends with 66 is treated as a snooze.
            countDownTimer.cancel();
            countDownTimer.start();
            Util.isAlarmTriggerActive = true;
        } else if (!Util.isAlarmTriggerActive) {
            countDownTimer.cancel();

            countDownTimer.start();
            Util.isAlarmTriggerActive = true;
        }


    }

    /**
     * Finishes once after 125 ms; the tick interval equals the whole length, so onTick has nothing
     * to do.
     */
    static CountDownTimer countDownTimer = new CountDownTimer(125, 125) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {

            // The statics are cleared only after fireIntent returns, because fireIntent still
            // reads mContext and, on its else path, alarmid and isrepeat.
            fireIntent(mContext, mIntent);
            mContext = null;
            mIntent = null;
            alarmid = null;
            isrepeat = null;
        }
    };

    /**
     * ************************************************************
     * <p/>
     * //when alarm is fired <p/>
     * ***************************************************************
     */
    private static void fireIntent(Context context, Intent intent) {
        Log.d("debugging", "2");
        Log.d("debugging", "alarm fired at " + System.currentTimeMillis());
        try {
            // Writes a file named after the current milliseconds to the root of external storage;
            // failures are printed and otherwise ignored.
            File myFile = new File(Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".txt");
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append("Alarm triggered at " + System.currentTimeMillis());
            myOutWriter.close();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        Log.d("debugging", "3");
        String alarmId = intent.getExtras().getString("alarmid");
        long alarmTime = intent.getExtras().getLong("alarmTime");
        String alarm = intent.getExtras().getString("alarm");
        boolean vibrate = intent.getExtras().getBoolean("vibrate");
        Log.d("debugging", "4");


        Calendar mCurrentTime = Calendar.getInstance();
        Calendar mAlarmTime = Calendar.getInstance();
        mAlarmTime.setTimeInMillis(alarmTime);
        Log.d("debugging", "5");

        // The scheduled hour and minute must match the clock in the default zone, so a 07:30 alarm
        // delivered at 07:31 takes the else branch.
        if (mAlarmTime.get(Calendar.HOUR_OF_DAY) == mCurrentTime.get(Calendar.HOUR_OF_DAY) && mAlarmTime.get(Calendar.MINUTE) == mCurrentTime.get(Calendar.MINUTE)) {

            Log.d("debugging", "6");

            String label = intent.getExtras().getString("label");
            String wakeupvoice = intent.getExtras().getString("wakeupvoice");
            String sound = intent.getExtras().getString("sound");
            boolean shuffle = intent.getExtras().getBoolean("shuffle");
            int snoozetime = intent.getExtras().getInt("snoozetime");
            // This local hides the static isrepeat inside this branch only.
            String isrepeat = intent.getExtras().getString("displayPattern");


            Log.d("debugging", "7");
            Intent playmusic = new Intent(context, AlarmWidget.class);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
            playmusic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            playmusic.putExtra("wakeupvoice", wakeupvoice);
            playmusic.putExtra("sound", sound);
            playmusic.putExtra("shuffle", shuffle);
            playmusic.putExtra("label", label);
            playmusic.putExtra("alarmid", alarmId);
            playmusic.putExtra("snoozetime", snoozetime);
            playmusic.putExtra("displayPattern", isrepeat);
            playmusic.putExtra("alarm", alarm);
            playmusic.putExtra("vibrate", vibrate);
            playmusic.putExtra("uniqueID", intent.getExtras().getString("uniqueID"));
            Log.d("debugging", "8");
            context.startActivity(playmusic);


            // The broadcast's own scheduled time goes to cancelSnoozeifSet along with the id.
            AlarmInfo mInfo = new AlarmInfo();
            mInfo.alarmid = alarmId;
            mInfo.snoozeSetAt = alarmTime;

            DatabaseResource.getInstance(mContext).cancelSnoozeifSet(mInfo, mContext);

            Log.d("debugging", "9");
        } else {
            // Here isrepeat and alarmid are the static fields, which still hold this same
            // broadcast's values.
            if (alarmId != null && isrepeat != null && isrepeat.equals("Never repeat"))
                DatabaseResource.getInstance(context).disableAlarm(alarmid);
        }

        Util.writeInfoLog("Alarm Received");

        Log.d("debugging", "10");

    }


}
