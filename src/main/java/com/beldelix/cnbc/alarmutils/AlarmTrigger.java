/*
 * Works out trigger times and PendingIntent request codes for one-shot, snoozed, daily and
 * day-pattern alarms, and registers each one through AlarmHelper.setAlarm. A day pattern becomes
 * one weekly repeating alarm per chosen day. getRepeatingInterval counts the days ahead from the
 * stored time's weekday, calculateAlarmTime moves that date past now in whole weeks, and
 * setRepeatingAlarm gives each alarm a negative request code. cancelAlarm removes a registration
 * by its request code.
 */
package com.beldelix.cnbc.alarmutils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.Util;

import java.util.Calendar;

public class AlarmTrigger {

  /**
   * *************************************************************
   * <p/>
   * //sets a non repeating alarm <p/>
   * ***************************************************************
   */
  public void setNonRepeatingAlarm(Context context, AlarmInfo mAlarmInfo,
      boolean isSnooze) {
    if (isSnooze) {
      Calendar mAlarmtime = Calendar.getInstance();
      // Snooze is counted from now, not from the alarm's stored time.
      mAlarmtime.add(Calendar.MINUTE, mAlarmInfo.snoozeTime);
      String ID = "66";
      // Hour and minute are not zero-padded: 07:05 gives 667566 and 23:45 gives 66234566, and
      // AlarmReceiver recognises the 66 at both ends.
      int uniquieID = Integer.parseInt(ID + mAlarmtime.get(Calendar.HOUR_OF_DAY)
          + mAlarmtime.get(Calendar.MINUTE) + ID);
      AlarmHelper.getInstance().setAlarm(context, mAlarmInfo, uniquieID,
          mAlarmtime.getTimeInMillis());

      // Records the snooze moment, which AlarmReceiver later passes to cancelSnoozeifSet.
      DatabaseResource.getInstance(context).snoozeSetAt(mAlarmInfo,
          mAlarmtime.getTimeInMillis(), context);

    } else {
      // Cleared so that setAlarm takes its one-shot branch; intValue keeps only the low 32 bits of
      // the id.
      mAlarmInfo.isRepeating = false;
      mAlarmInfo.repeatInterval = 0;
      AlarmHelper.getInstance().setAlarm(context, mAlarmInfo,
          Long.valueOf(mAlarmInfo.alarmid).intValue(),
          Long.decode(mAlarmInfo.time));
    }
  }

  /**
   * *************************************************************
   * <p/>
   * //sets a repeating alarm <p/>
   * ***************************************************************
   */

  public void setRepeatingAlarm(Context mContext, AlarmInfo mAlarmInfo,
      int repeatinginterval, boolean isDaily, boolean isCustomPattern,
      long alarmTime) {

    int uniqueID;
    mAlarmInfo.isRepeating = true;
    if (!isCustomPattern)
      uniqueID = Long.valueOf(mAlarmInfo.alarmid).intValue();
    else {
      // The stored time moved forward by the interval lands on the target weekday; for example, id
      // 12 on a Wednesday (4) gives request code -48.
      Long finalevalue = (Long.valueOf(mAlarmInfo.time) + repeatinginterval
          * AlarmManager.INTERVAL_DAY);
      Calendar mCalendar = Calendar.getInstance();
      mCalendar.setTimeInMillis(finalevalue);

      Long mUniquieID = Long.valueOf(mAlarmInfo.alarmid)
          * mCalendar.get(Calendar.DAY_OF_WEEK);

      uniqueID = -(mUniquieID.intValue());
    }

    // With both flags false, repeatInterval keeps whatever the AlarmInfo already holds.
    if (isDaily)
      mAlarmInfo.repeatInterval = AlarmManager.INTERVAL_DAY;
    else if (isCustomPattern)
      mAlarmInfo.repeatInterval = AlarmManager.INTERVAL_DAY * 7;

    AlarmHelper.getInstance().setAlarm(mContext, mAlarmInfo, uniqueID, alarmTime);
  }

  /**
   * *************************************************************
   * <p/>
   * //this function sets alarm for custom pattern <p/>
   * ***************************************************************
   */
  public void setCustomPattern(Context mContext, AlarmInfo mAlarmInfo,
      boolean isToastReqd) {
    int repeatingInterval, calendarday;
    long alarmTime, mAlarmTime = 0, interval;
    Calendar mAlarmtime = Calendar.getInstance();
    mAlarmtime.setTimeInMillis(Long.valueOf(mAlarmInfo.time));
    // In Calendar, Sunday is 1 and Saturday is 7, and getRepeatingInterval relies on that
    // numbering.
    calendarday = mAlarmtime.get(Calendar.DAY_OF_WEEK);

    if (mAlarmInfo.displayPattern.equalsIgnoreCase("weekdays")) {

      // MONDAY through FRIDAY are the consecutive constants 2 to 6.
      for (int dayCount = Calendar.MONDAY; dayCount <= Calendar.FRIDAY; dayCount++) {
        repeatingInterval = getRepeatingInterval(calendarday, dayCount);

        alarmTime = calculateAlarmTime(mAlarmInfo.time, repeatingInterval);
        setRepeatingAlarm(mContext, mAlarmInfo, repeatingInterval, false,
            true, alarmTime);

        // Tracks the earliest registered time for the toast.
        if (mAlarmTime == 0 || alarmTime < mAlarmTime)
          mAlarmTime = alarmTime;
      }

    } else if (mAlarmInfo.displayPattern.equalsIgnoreCase("weekends")) {


      repeatingInterval = getRepeatingInterval(calendarday, Calendar.SATURDAY);
      alarmTime = calculateAlarmTime(mAlarmInfo.time, repeatingInterval);
      setRepeatingAlarm(mContext, mAlarmInfo, repeatingInterval, false, true,
          alarmTime);

      if (mAlarmTime == 0 || alarmTime < mAlarmTime)
        mAlarmTime = alarmTime;
      repeatingInterval = getRepeatingInterval(calendarday, Calendar.SUNDAY);
      alarmTime = calculateAlarmTime(mAlarmInfo.time, repeatingInterval);
      setRepeatingAlarm(mContext, mAlarmInfo, repeatingInterval, false, true,
          alarmTime);

      if (mAlarmTime == 0 || alarmTime < mAlarmTime)
        mAlarmTime = alarmTime;


    } else {

      // The pattern is split on commas only, so a space left after a comma makes getdayName return
      // -1 for that name.
      String[] days = mAlarmInfo.displayPattern.split(",");

      for (int count = 0; count < days.length; count++) {
        repeatingInterval = getRepeatingInterval(calendarday, getdayName(days[count]));

        alarmTime = calculateAlarmTime(mAlarmInfo.time, repeatingInterval);

        setRepeatingAlarm(mContext, mAlarmInfo, repeatingInterval, false,
            true, alarmTime);

        if (mAlarmTime == 0 || alarmTime < mAlarmTime)
          mAlarmTime = alarmTime;

      }

    }
    // Now minus the earliest time, so an alarm in the future gives a negative value.
    interval = System.currentTimeMillis() - mAlarmTime;
    if (isToastReqd) {
      new Util().showAlarmInfo(mContext, interval);
    }
  }

  /**
   * Counts the days forward from calendarday to dayCount, from 0 to 6: Friday (6) to Monday (2)
   * gives -6+2+7 = 3, and the same day gives 0. With a dayCount of -1 from an unknown name, it
   * returns 6 - calendarday.
   */
  int getRepeatingInterval(int calendarday, int dayCount) {
    int multiplier;
    if (calendarday > dayCount)
      multiplier = -calendarday + dayCount + 7;
    else
      multiplier = dayCount - calendarday;

    return multiplier;
  }

  /**
   * *************************************************************
   * <p/>
   * //cancels the alarm registered under the given id <p/>
   * ***************************************************************
   */
  public void cancelAlarm(int alarmId, Context mContext) {
    // PendingIntent matching ignores extras, so this matches the one setAlarm built with the same
    // request code.
    Intent i = new Intent(mContext, AlarmReceiver.class);

    PendingIntent pi = PendingIntent.getBroadcast(
        mContext.getApplicationContext(), alarmId, i, 0);

    AlarmManager am = (AlarmManager) mContext
        .getSystemService(Context.ALARM_SERVICE);

    am.cancel(pi);
  }

  public static String concatenateDigits(int... digits) {
    // The length is only a capacity hint; (6, 6, 7, 5) gives "6675".
    StringBuilder sb = new StringBuilder(digits.length);
    for (int digit : digits) {
      sb.append(digit);
    }
    return sb.toString();
  }


  /**
   * The day product is computed as a long because INTERVAL_DAY is a long.
   */
  long calculateAlarmTime(String malarmtime, int repeatinginterval) {

    // Adds whole days to the stored time. While the result has passed, it adds one week
    // (604,800,000 ms), so the alarm is ahead of now.
    long alarmTime = (Long.valueOf(malarmtime) + repeatinginterval * AlarmManager.INTERVAL_DAY);
    while (alarmTime < System.currentTimeMillis()) {
      alarmTime = alarmTime + AlarmManager.INTERVAL_DAY * 7;
    }
    return alarmTime;
  }


  //converts day name to its corresponding Calendar day-of-week value.
  int getdayName(String day) {

    // The comparison ignores case but not surrounding spaces.
    if (day.equalsIgnoreCase("Mon"))
      return Calendar.MONDAY;
    else if (day.equalsIgnoreCase("Tue"))
      return Calendar.TUESDAY;
    else if (day.equalsIgnoreCase("Wed"))
      return Calendar.WEDNESDAY;
    else if (day.equalsIgnoreCase("Thu"))
      return Calendar.THURSDAY;
    else if (day.equalsIgnoreCase("Fri"))
      return Calendar.FRIDAY;
    else if (day.equalsIgnoreCase("Sat"))
      return Calendar.SATURDAY;
    else if (day.equalsIgnoreCase("Sun"))
      return Calendar.SUNDAY;

    return -1;
  }

}
