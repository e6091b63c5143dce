/*
 * Registers alarms with the system AlarmManager as broadcasts to AlarmReceiver that carry the
 * AlarmInfo settings as extras, and re-registers stored alarms when the zone offset moves.
 * changeAllAlarmAccordingToTimeZone reads the offset saved by initOffset and shifts each alarm's
 * time by the difference. It then runs the same-minute duplicate check, hands the alarm to
 * setAlarm or to AlarmTrigger.setCustomPattern, and saves it back. The duplicate check keeps the
 * alarm it works on in the alarmTime field, so it edits the caller's AlarmInfo in place.
 * getInstance only works after the Context constructor has run.
 */
package com.beldelix.cnbc.alarmutils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmHelper {

  private AlarmInfo alarmTime;

  private static AlarmHelper sInstance;

  /**
   * Stores a fresh helper, not this one, as the shared instance; until some caller uses this
   * constructor, getInstance throws.
   */
  public AlarmHelper(Context context) {

    sInstance = new AlarmHelper();

  }

  public AlarmHelper() {
  }

  public static AlarmHelper getInstance() {
    if (sInstance == null) { throw new NullPointerException(
        "Alarm helper instance is null"); }
    return sInstance;

  }

  public void setAlarm(Context context, AlarmInfo mAlarmInfo, int uniquieID,
      long alarmtime) {

    Intent i = new Intent(context, AlarmReceiver.class);
    i.putExtra("wakeupvoice", mAlarmInfo.wakeupVoice);
    i.putExtra("sound", mAlarmInfo.alarmSound);
    i.putExtra("shuffle", mAlarmInfo.isShuffle);
    i.putExtra("label", mAlarmInfo.label);
    i.putExtra("alarmid", mAlarmInfo.alarmid);
    i.putExtra("snoozetime", mAlarmInfo.snoozeTime);
    i.putExtra("displayPattern", mAlarmInfo.displayPattern);
    i.putExtra("alarmTime", alarmtime);
    i.putExtra("alarm", mAlarmInfo.time);
    i.putExtra("vibrate", mAlarmInfo.vibrate);
    // Sent as text because AlarmReceiver reads it with getString and checks whether it starts and
    // ends with 66.
    i.putExtra("uniqueID", String.valueOf(uniquieID));

    AlarmManager am = (AlarmManager) context
        .getSystemService(Context.ALARM_SERVICE);
    // uniquieID is the request code, so a later call with the same code replaces this alarm, and
    // FLAG_UPDATE_CURRENT replaces its extras.
    PendingIntent pi = PendingIntent.getBroadcast(context,
        uniquieID, i, PendingIntent.FLAG_UPDATE_CURRENT);

    // Repeating alarms take repeatInterval from the AlarmInfo; AlarmTrigger sets it to one or
    // seven days before calling here.
    if (mAlarmInfo.isRepeating) {
      am.setRepeating(AlarmManager.RTC_WAKEUP, alarmtime,
          mAlarmInfo.repeatInterval, pi);
    } else {

      am.set(AlarmManager.RTC_WAKEUP, alarmtime, pi);
    }

  }

  //function check, if multiple alarms are set for the same time.(considering milliseconds).
  public AlarmInfo checkIfAlarmIsPresentForTheSameTime(Context context,
      AlarmInfo mInfo, boolean isNewAlarm) {
    ArrayList<AlarmInfo> allAlarms = getAllAlarms(context);
    // Keeps the very object passed in; the helper below shifts its time, so the caller sees the
    // change even if it ignores the return value.
    alarmTime = mInfo;

    return checkIfMoreAlarmsAreSetForTheCurrentTime(allAlarms, alarmTime,
        isNewAlarm);
  }

  /**
   * Returns null when another alarm at the same hour and minute has identical settings and is
   * either enabled while isNewAlarm is true, or has a different id. Otherwise it returns the same
   * object, its time possibly moved in 100 ms steps: a new alarm at 07:30:00.000 next to a stored
   * one at 07:30:00.000 with another sound becomes 07:30:00.100. Only the MILLISECOND field is
   * compared, so seconds play no part.
   */
  private AlarmInfo checkIfMoreAlarmsAreSetForTheCurrentTime(
      ArrayList<AlarmInfo> allAlarms, AlarmInfo mInfo, boolean isNewAlarm) {
    Calendar alarmtime_1 = Calendar.getInstance();
    Calendar alarmtime_2 = Calendar.getInstance();

    for (AlarmInfo alarmInfo : allAlarms) {
      alarmtime_1.setTimeInMillis(Long.parseLong(alarmInfo.time));
      // Recomputed on each pass because an earlier pass may have moved the time.
      alarmtime_2.setTimeInMillis(Long.parseLong(mInfo.time));
      if ((alarmtime_1.get(Calendar.HOUR_OF_DAY) == alarmtime_2
          .get(Calendar.HOUR_OF_DAY))
          && (alarmtime_1.get(Calendar.MINUTE) == alarmtime_2
              .get(Calendar.MINUTE))) {
        if (alarmInfo.alarmSound.equalsIgnoreCase(mInfo.alarmSound)
            && alarmInfo.wakeupVoice.equalsIgnoreCase(mInfo.wakeupVoice)
            && alarmInfo.snoozeTime == mInfo.snoozeTime
            && alarmInfo.vibrate == mInfo.vibrate
            && alarmInfo.isEnabled == mInfo.isEnabled
            && alarmInfo.isShuffle == mInfo.isShuffle
            && alarmInfo.displayPattern
                .equalsIgnoreCase(mInfo.displayPattern)
            && alarmInfo.label.equalsIgnoreCase(mInfo.label)) {
          if (alarmInfo.isEnabled && isNewAlarm) {
            return null;
          } else if (!alarmInfo.alarmid.equals(mInfo.alarmid)) {
            return null;
          }

        } else {
          // same time down to the millisecond: shift by 100 ms and check again
          if (alarmtime_1.get(Calendar.MILLISECOND) == alarmtime_2
              .get(Calendar.MILLISECOND)) {
            // The nested call's result is not used; the loop carries on with the moved time, which
            // mInfo also shows since it is the same object.
            alarmTime.time = String.valueOf((Long.parseLong(alarmTime.time)
                + (100)));
            checkIfMoreAlarmsAreSetForTheCurrentTime(allAlarms, alarmTime,
                isNewAlarm);
          }
        }
      }

    }
    return alarmTime;

  }

  private ArrayList<AlarmInfo> getAllAlarms(Context context) {
    return DatabaseResource.getInstance(context)
        .fetchAlarmInfo(null);
  }

  /**
   * The zone's offset now, daylight saving included, e.g. "19800000" for +05:30.
   */
  public void initOffset(Context context) {
    Calendar mCalendar = Calendar.getInstance();
    Util.saveData("offset", String.valueOf(mCalendar.get(Calendar.ZONE_OFFSET)
        + mCalendar.get(Calendar.DST_OFFSET)), context);

  }

  //check offset and change the alarm accordingly.
  public void changeAllAlarmAccordingToTimeZone(Context context,
      ArrayList<AlarmInfo> alarmInfo) {
    // On the first run this saves the current offset, so the difference below is zero.
    if (Util.fetchStringData(context, "offset") == null)
      initOffset(context);
    for (AlarmInfo individualAlarm : alarmInfo) {
      long alarmTime = Long.decode(individualAlarm.time);
      // Subtracting the change keeps the wall-clock time: a stored +05:30 (19800000) and a current
      // +04:30 (16200000) give -3600000, so the alarm moves one hour later and still rings at the
      // same local hour. The stored offset is not rewritten here, so every alarm in the list gets
      // the same shift.
      if (calculateOffSetChanges(context) != 0) {
        alarmTime = alarmTime - calculateOffSetChanges(context);
        if (alarmTime < System.currentTimeMillis()) {
          alarmTime += AlarmManager.INTERVAL_DAY;
        }
      } else {
        // With no offset change, a passed one-shot alarm is only disabled and its time is left as
        // it was.
        if(System.currentTimeMillis()>Long.valueOf(individualAlarm.time)&&individualAlarm.displayPattern.equals("Never repeat")){
          individualAlarm.isEnabled=false;
        }
      }
      // A daily alarm is registered at its next time ahead of now, never in the past. Weekly
      // alarms get theirs in AlarmTrigger.calculateAlarmTime.
      while (alarmTime < System.currentTimeMillis() && individualAlarm.displayPattern.split(",").length == 7)
        alarmTime += AlarmManager.INTERVAL_DAY;
      individualAlarm.time = String.valueOf(alarmTime);
      // isNewAlarm is false, so a stored match with the same id, such as this alarm's own record,
      // does not give null.
      AlarmInfo malarmTime = new AlarmHelper()
          .checkIfAlarmIsPresentForTheSameTime(context, individualAlarm,
              false);
      // null means another stored alarm is identical. This one is still registered and saved as
      // it is, as both were before.
      if (malarmTime != null)
        individualAlarm.time = String.valueOf(malarmTime.time);
      // For a one-shot or daily alarm, setAlarm gets the local alarmTime, so a 100 ms shift from
      // the check only reaches the saved record. Other patterns go to setCustomPattern, which
      // reads individualAlarm.time and shows no toast.
      if (individualAlarm.isEnabled) {
        if (!individualAlarm.displayPattern.equals("Never repeat")
            && (individualAlarm.displayPattern.split(",").length != 7))
          new AlarmTrigger().setCustomPattern(context, individualAlarm, false);
        else
          getInstance().setAlarm(context, individualAlarm,
              Long.valueOf(individualAlarm.alarmid).intValue(), alarmTime);
        // Sent only for enabled alarms, after they are registered.
        Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
        alarmChanged.putExtra("alarmSet", true);
        context.sendBroadcast(alarmChanged);
      }
      // Saved for every alarm, including ones just disabled above.
      DatabaseResource.getInstance(context).updateItem(individualAlarm,
          context, true);
    }

  }

  /**
   * Current minus stored offset, daylight saving included, in ms. It throws if no offset has been
   * stored, which is why initOffset runs first above.
   */
  private Long calculateOffSetChanges(Context context) {
    long previousOffset = Long.parseLong(Util.fetchStringData(context,
        "offset"));
    Calendar now = Calendar.getInstance();
    long currentOffset = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
    return (currentOffset - previousOffset);
  }

}
