/*
 * Collects app-wide helpers: debug logging, time formatting and parsing, reads and writes to one
 * private SharedPreferences file, calendar intents, alarm confirmation toasts and alarm
 * rescheduling. The preference helpers share the file named by APP_SHARED_PREFS. saveData,
 * fetchData and removeData store a list as numbered keys plus a single arrayLength count, and
 * checkForInactive reads such a list back. addCalendarEvent, getTime(String), showAlarmInfo and
 * reinitializeAlarms are instance methods and need a Util object.
 */
package com.beldelix.cnbc.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.alarmutils.AlarmHelper;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.models.Guest;
import com.beldelix.cnbc.models.WeatherData;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

	public static final boolean DEBUG = true;

	/**
	 * Every preference helper here opens this same file, so keys written by different callers
	 * share one namespace.
	 */
	private static final String APP_SHARED_PREFS = "cnbcpref";

	public static boolean isAlarmTriggerActive = false;

	public static final String WEEKDAYS = "Weekdays";
	public static final String WEEKEND = "Weekend";
	public static final String NEVER = "Never repeat";

	public static final String REFRESH_PAGE = "refresh";
	public static final String FALSE = "false";
	public static final String TRUE = "true";
	public static final String AUTO_FETCH_DIALOG = "dialog";

	public static final String IS_LOCATION_ENABLED = "uselocation";
	public static final String ZIPCODE = "zipcode";
	public static final String LOCATION = "location";

	private static final String TIME_FORMAT_TWELEVE_HOUR = "h:mm a";
	private static final String TIME_FORMAT_TWENTY_FOUR = "HH:mm";

	public static WeatherData mHandlerData;

	public static void writeErrorLog(String data) {
	}

	/**
	 * True for null as well as for an empty list.
	 */
	public static boolean isEmpty(List<?> list) {
		if (list == null || list.size() <= 0) {
			return true;
		}else {
			return false;
		}
	}

	public static void writeInfoLog(String data) {
	}

	public static void writeDebugLog(String data) {
		if (DEBUG) {
			// An empty or null message is replaced by a fixed marker, so a log line is still
			// written.
			if (TextUtils.isEmpty(data))
				Log.d("###########", "ERRORERRORERRORERROR");
			else
				Log.d("###########", data);
		}
	}

	public static MediaPlayer soundPlayer;
	public static MediaPlayer wakeupPlayer;

	/**
	 * Follows the device's 12/24-hour setting: 13:05 gives "13:05" in 24-hour mode and "1:05 pm"
	 * otherwise, because the am/pm strings are forced to lower case. Both formatters start from
	 * the 24-hour pattern, and the one that is chosen is switched by applyPattern.
	 */
	public static String getTime(Long timeInMillis, Context context) {
		SimpleDateFormat simpleDateFormat24 = new SimpleDateFormat(
				TIME_FORMAT_TWENTY_FOUR, Locale.getDefault());
		SimpleDateFormat simpleDateFormat12 = new SimpleDateFormat(
				TIME_FORMAT_TWENTY_FOUR, Locale.getDefault());
		
		DateFormatSymbols sym24 = simpleDateFormat24.getDateFormatSymbols();

		sym24.setAmPmStrings(new String[] { "am", "pm" });

		simpleDateFormat24.setDateFormatSymbols(sym24);

		DateFormatSymbols sym12 = simpleDateFormat12.getDateFormatSymbols();

		sym12.setAmPmStrings(new String[] { "am", "pm" });

		simpleDateFormat12.setDateFormatSymbols(sym12);

		String s;
		if (DateFormat.is24HourFormat(context)) {
			simpleDateFormat24.applyPattern(TIME_FORMAT_TWENTY_FOUR);

			s = simpleDateFormat24.format(timeInMillis);
		} else {
			simpleDateFormat12.applyPattern(TIME_FORMAT_TWELEVE_HOUR);

			s = simpleDateFormat12.format(timeInMillis);
		}
		return s;
	}

	/**
	 * Enable or disable location use
	 */
	public static boolean updateMyLocation(boolean isEnabled, Context context) {
		// commit writes synchronously and returns whether the write reached storage.
		SharedPreferences mPreferences = context.getSharedPreferences(
				APP_SHARED_PREFS, Context.MODE_PRIVATE);
		return mPreferences.edit().putBoolean(IS_LOCATION_ENABLED, isEnabled)
				.commit();
	}

	/**
	 * Save value to shared preference
	 */
	public static boolean saveData(String key, String value, Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				APP_SHARED_PREFS, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = mPreferences.edit();

		return prefsEditor.putString(key, value).commit();

	}

	/**
	 * Fetch values from shared preference
	 */
	public static boolean fetchBooleanData(Context context, String key) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				APP_SHARED_PREFS, Context.MODE_PRIVATE);

		return mPreferences.getBoolean(key, false);

	}

	/**
	 * Fetch String values from shared preference
	 */
	public static String fetchStringData(Context context, String key) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				APP_SHARED_PREFS, Context.MODE_PRIVATE);

		return mPreferences.getString(key, null);

	}

	/**
	 * Update multiple values to shared preference
	 */
	public static void updateSharedPreference(Context mContext,
			String[] keyName, String[] value) {

		SharedPreferences mPreference = mContext.getSharedPreferences(
				APP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreference.edit();
		// keyName and value are paired by index, so value must be at least as long as keyName;
		// entries with an empty key are skipped.
		for (int index = 0; index < keyName.length; index++) {
			if (!TextUtils.isEmpty(keyName[index]))
				editor.putString(keyName[index], value[index]);

		}
		editor.commit();
	}

	/**
	 * Returns the stored unique id, creating one from the current time on first use
	 */

	static String OMNITURE_UNIQUIE_ID = "omninutre_unique";

	public static String uniqueID;

	/**
	 * Checks the static cache first, then the preference file. Only on a first run does it create
	 * an ID from the current time in milliseconds and save it, so the value stays the same across
	 * restarts.
	 */
	public static String getUniquieID(Context context) {
		if (uniqueID == null) {
			SharedPreferences mPreferences = context.getSharedPreferences(
					APP_SHARED_PREFS, Context.MODE_PRIVATE);
			uniqueID = mPreferences.getString(OMNITURE_UNIQUIE_ID, null);

			if (uniqueID == null) {
				uniqueID = String.valueOf(System.currentTimeMillis());
				saveData(OMNITURE_UNIQUIE_ID, uniqueID, context);
			}
		}

		return uniqueID;
	}

	public void addCalendarEvent(Context mContext, Guest mdata) {
		try {
			// ACTION_EDIT with the event MIME type opens a calendar app's new-event screen,
			// prefilled with these extras.
			Intent calendarEvent = new Intent(Intent.ACTION_EDIT);
			calendarEvent.setType("vnd.android.cursor.item/event");

			if (!TextUtils.isEmpty(mdata.guestName))
				calendarEvent
						.putExtra(
								Events.TITLE,
								mContext.getString(R.string.calendar_add_title,
										mdata.guestName));

			// showStartTime and showEndTime must be epoch milliseconds written as decimal text;
			// anything else throws NumberFormatException, and the toast is shown instead.
			calendarEvent
					.putExtra(Events.DESCRIPTION,
							mContext.getString(R.string.calendar_description))
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
							Long.parseLong(mdata.showStartTime))
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
							Long.parseLong(mdata.showEndTime));

			calendarEvent.putExtra(
					Events.EVENT_TIMEZONE,
					TimeZone.getDefault().getID());

			// Needed because mContext may not be an Activity, and starting an activity from a
			// context that is not an Activity requires a new task.
			calendarEvent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(calendarEvent);

			// Reached only after startActivity succeeds, so event13_add_to_calendar_clicked is not
			// sent when no app handles the intent.
			new LogOmniture().sendOmnitureEvent(mContext.getApplicationContext(),
					LogOmniture.EventType.event13_add_to_calendar_clicked, mdata.guestName);

		} catch (java.lang.NumberFormatException e) {
			Toast.makeText(
					mContext,
					"Unable to add event. Please check whether you have a calendar application installed on your device",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();

		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					mContext,
					"Unable to add event. Please check whether you have a calendar application installed on your device",
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Expects the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ, where Z is a numeric offset such as +0530.
	 * Returns null if parsing fails; otherwise it returns the formatter's own Calendar, set to the
	 * parsed instant.
	 */
	public Calendar getTime(String timeToBeParsed) {

		java.text.DateFormat mGmtFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

		Calendar mCale = null;
		Date mDate;
		try {
			mDate = mGmtFormat.parse(timeToBeParsed);

			mCale = mGmtFormat.getCalendar();

			mCale.setTime(mDate);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCale;
	}

	/**
	 * Splits alarmtime, with its sign ignored, into whole days, hours and minutes. For 93,900,000
	 * ms, 1 day leaves 7,500,000 ms, which gives 2 hours and leaves 300,000 ms, or 5 minutes;
	 * because day is 1, the singular day string is chosen. A unit is split off only when the
	 * remainder is strictly greater than it.
	 */
	public void showAlarmInfo(Context mContext, long alarmtime) {

		long day = 0, hours = 0, minutes = 0, SECOND = 1000;
		int MINUTE = (int) SECOND * 60;
		int HOUR = MINUTE * 60;
		int DAY = HOUR * 24;

		long ms = 0;

		ms = Math.abs(alarmtime);

		if (ms > DAY) {
			day = ms / DAY;
			ms %= DAY;
		}
		if (ms > HOUR) {
			hours = ms / HOUR;
			ms %= HOUR;
		}

		if (ms > MINUTE) {
			minutes = ms / MINUTE;
		}
		if (day > 0) {

			if (day > 1)
				Toast.makeText(
						mContext,
						mContext.getString(
								R.string.alarm_set_days_hour_min_confirmation,
								day, hours, minutes), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(
						mContext,
						mContext.getString(
								R.string.alarm_set_day_hour_min_confirmation,
								day, hours, minutes), Toast.LENGTH_LONG).show();

		} else if (hours > 0) {
			// Picks the plural minute word for more than one minute; 0 or 1 uses the singular.
			if (minutes > 1)
				Toast.makeText(
						mContext,
						mContext.getString(
								R.string.alarm_set_hour_min_confirmation,
								hours, minutes,
								mContext.getString(R.string.minutes)),
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(
						mContext,
						mContext.getString(
								R.string.alarm_set_hour_min_confirmation,
								hours, minutes,
								mContext.getString(R.string.minute)),
						Toast.LENGTH_LONG).show();
		} else if (minutes > 0) {
			// Shows minutes + 1, so 5 minutes 30 seconds reads as 6 minutes; anything under a
			// minute falls to the last branch and reads as 1 minute.
			Toast.makeText(
					mContext,
					mContext.getString(R.string.alarm_set_min_confirmation,
							minutes + 1,
							mContext.getString(R.string.minutes)),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					mContext,
					mContext.getString(R.string.alarm_set_min_confirmation,
							minutes + 1,
							mContext.getString(R.string.minute)),
					Toast.LENGTH_LONG).show();
		}
	}

	public void reinitializeAlarms(Context mContext) {
		// The list is fetched before its rows are deleted, so the rescheduling below still has
		// every alarm in memory.
		ArrayList<AlarmInfo> alarmInfo = DatabaseResource.getInstance(mContext)
				.fetchAlarmInfo(null);
		if (alarmInfo != null && alarmInfo.size() > 0) {
			for (AlarmInfo info : alarmInfo) {
				DatabaseResource.getInstance(mContext).deleteItem(info.alarmid,
						info, mContext);
			}
			DatabaseResource.getInstance(mContext).removeOlderAlarminfo();
			com.beldelix.cnbc.alarmutils.AlarmHelper.getInstance()
					.changeAllAlarmAccordingToTimeZone(mContext, alarmInfo);
		}
		// Runs even when no alarms are stored.
		AlarmHelper.getInstance().initOffset(mContext);
	}

	public static boolean saveData(String key, List<String> value,
			Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				APP_SHARED_PREFS, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = mPreferences.edit();

		// The count sits under one fixed key rather than one per list key, so saving a list under
		// any key changes the length that fetchData and removeData use for every key.
		prefsEditor.putInt("arrayLength", value.size());

		for (int index = 0; index < value.size(); index++) {
			prefsEditor.putString(key + String.valueOf(index),
					value.get(index));
		}
		prefsEditor.commit();

		return true;

	}

	public static ArrayList<String> fetchData(String key, Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				APP_SHARED_PREFS, Context.MODE_PRIVATE);
		// With no stored count, it falls back to the alarm_wakeup string array resource; items
		// stored as null come back as null.
		int arraySize = mPreferences.getInt("arrayLength", 0);
		ArrayList<String> up = new ArrayList<String>();
		if (arraySize > 0) {
			for (int index = 0; index < arraySize; index++) {
				up.add(mPreferences.getString(key + String.valueOf(index), null));
			}
		} else
			up.addAll(Arrays.asList(context.getResources().getStringArray(
					R.array.alarm_wakeup)));

		return up;

	}

	public static boolean removeData(String key, Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				APP_SHARED_PREFS, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = mPreferences.edit();

		int arraySize = mPreferences.getInt("arrayLength", 0);

		for (int index = 0; index < arraySize; index++) {
			prefsEditor.remove(key + String.valueOf(index));
		}

		// Resetting the count to 0 makes the next fetchData return the resource defaults.
		prefsEditor.putInt("arrayLength", 0);

		prefsEditor.commit();

		return true;

	}

	/**
	 * Returns wakeUpVoice unchanged when it equals an entry of the list saved under "inactive", or
	 * of the resource defaults if no list is saved; otherwise it returns the fixed default voice
	 * name.
	 */
	public static String checkForInactive(String wakeUpVoice, Context context) {

		ArrayList<String> activeAnchor = fetchData("inactive", context);

		boolean isActive = false;

		for (String string : activeAnchor) {
			if (wakeUpVoice.equals(string)) {
				isActive = true;
				break;
			}

		}

		if (!isActive) {
			wakeUpVoice = "Voice Of CNBC";
			Log.e("", "Oops! voice not active");
		}

		return wakeUpVoice;
	}

}
