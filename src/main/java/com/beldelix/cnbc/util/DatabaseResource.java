/*
 * Stores alarms and queued analytics events in one SQLite database, and keeps scheduled alarm
 * triggers in step with the stored alarm rows. One lazily built instance holds a writable handle
 * that is opened once, and every query and write goes through it. An alarm is written by
 * reflecting over its public fields. For each enabled alarm, one reference row per scheduled day
 * is added, with a sub id derived from the alarm id and the day; those sub ids are the ids handed
 * to the trigger class when cancelling. Before new reference rows are written, the stored ones are
 * read back, their triggers and any snooze are cancelled, and the rows are deleted; analytics
 * events queue in a third table that a reader drains in one synchronized read-then-delete.
 */
package com.beldelix.cnbc.util;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beldelix.cnbc.alarmutils.AlarmReceiver;
import com.beldelix.cnbc.alarmutils.AlarmTrigger;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.models.Metering;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DatabaseResource extends SQLiteOpenHelper
{

	/**
	 * Queue table for analytics events. Every column except the autoincrement ID is text.
	 * saveOmniture and getSavedOmniture reach it through the METERING_* names below, so a rename
	 * here must be made there too.
	 */
	public static final String CREATE_SCHEMA_METERING = "CREATE TABLE IF NOT EXISTS "
	        + "Omniture ( " + "ID "
	        + "  integer PRIMARY KEY AUTOINCREMENT," + "Event "
	        + "  text," + "pageName "
	        + "  text," + "Properties "
	        + "  text," + "pe "
	        + "  text," + "pev2 "
	        + "  text," + "Variables "
	        + "  text );";
	/**
	 * Column names of the metering table. They must match the CREATE_SCHEMA_METERING text, since
	 * inserts and reads use them as keys.
	 */
	public static final String METERING_ID = "ID";
	public static final String METERING_EVENT = "Event";
	public static final String METERING_PAGE_NAME = "pageName";
	public static final String METERING_PROPERTIES = "Properties";
	public static final String METERING_PE = "pe";
	public static final String METERING_PEV2 = "pev2";
	public static final String METERING_VARIABLES = "Variables";
	public static final String TABLE_METERING = "Omniture";
	
	/**
	 * Alarm column names. updateItem writes columns named after the alarm object's public fields,
	 * so these names must equal those field names (SQLite ignores case in column names) for
	 * fetchAlarmInfo to find the values.
	 */
	public static final String IS_REPEATING = "isRepeating";
	public static final String ISREPEAT = "isRepeat";
	// All common strings
	public static final String ALARMID = "alarmid";
	public static final String ALARMSOUND = "alarmSound";
	public static final String WAKEUPVOICE = "wakeupVoice";
	public static final String LABEL = "label";
	public static final String DISPLAYPATTERN = "displayPattern";
	public static final String MONDAY = "monday";
	public static final String TUESDAY = "tuesday";
	public static final String WEDNESDAY = "wednesday";
	public static final String THURSDAY = "thursday";
	public static final String FRIDAY = "friday";
	public static final String SATURDAY = "saturday";
	public static final String SUNDAY = "sunday";
	public static final String VIBRATE = "vibrate";
	public static final String ISSHUFFLE = "isShuffle";
	public static final String ISENABLED = "isEnabled";
	public static final String ISSNOOZE = "isSnooze";
	public static final String TIME = "time";
	public static final String TIME_FORMAT = "timeFormat";
	public static final String REPEAT_INTERVAL = "repeatInterval";
	public static final String SNOOZE_SETAT = "snoozeSetAt";
	public static final String SNOOZETIME = "snoozeTime";
	/**
	 * ALARMINFO must equal the alarm model's simple class name, ignoring case. updateItem and
	 * deleteItem address the table by getSimpleName(), and SQLite table names are
	 * case-insensitive.
	 */
	private static final String ALARMINFO = "alarmInfo";
	private static final String ALARMREF = "alarmRef";
	/**
	 * The reference table holds one row per scheduled day. ALARMID links back to the alarm, and
	 * ALARMDAY holds a day abbreviation or a whole pattern. ALARM_SUB_ID is UNIQUE with ON
	 * CONFLICT REPLACE, so inserting an existing sub id replaces that row.
	 */
	private static final String ALARMDAY = "alarmseton";
	private static final String ALARM_SUB_ID = "custompatternId";
	// alarm info table
	private static final String CREATE_ALARM_TABLE = "create table "
	        + "alarmInfo" + "(" + "alarmid" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	        + ALARMSOUND + " TEXT," + WAKEUPVOICE + " TEXT," + "label" + " TEXT,"
	        + "displayPattern" + " TEXT," + "monday" + " TEXT," + "tuesday"
	        + " TEXT," + "wednesday" + " TEXT," + "thursday" + " TEXT,"
	        + "friday" + " TEXT," + "saturday" + " TEXT," + "sunday"
	        + " TEXT," + "vibrate" + " TEXT," + "isShuffle" + " TEXT,"
	        + "isEnabled" + " TEXT," + "isSnooze" + " TEXT," + "time"
	        + " TEXT," + "timeFormat" + " TEXT," + "isRepeating" + " TEXT,"
			+ "repeatInterval" + " TEXT," + "snoozeSetAt" + " TEXT,"
	        + "snoozeTime" + " TEXT," + "UNIQUE (" + ALARMID
	        + ") ON CONFLICT REPLACE" + ");";
	// alarm Reference table
	private static final String CREATE_ALARM_ID_REFERENCE = "create table "
	        + "alarmRef" + "(" + ALARMID + " INTEGER," + ALARMDAY + " TEXT,"
	        + ALARM_SUB_ID + " INTEGER,"

	        + "UNIQUE (" + ALARM_SUB_ID + ") ON CONFLICT REPLACE" + ");";
	/**
	 * onCreate runs only when no database file exists yet, and onUpgrade has no body, so changing
	 * this number alters no table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "cnbcDB";
	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	private static DatabaseResource mInstance;
	/**
	 * Writable handle opened in getInstance. The constructor leaves it null, so an instance must
	 * come from getInstance before any query here can run.
	 */
	private SQLiteDatabase db;

	/**
	 * On the first call, builds the instance from the application context, so no activity is held,
	 * and opens the writable database at once. Later calls return the same object and ignore their
	 * context.
	 */
	public static DatabaseResource getInstance(Context context) {
		// to avoid multiple instance and locks.
		if (mInstance == null) {
			mInstance = new DatabaseResource(context.getApplicationContext(),
			        null, null, DATABASE_VERSION);
			mInstance.db = mInstance.getWritableDatabase();
		}
		return mInstance;
	}

	
	/**
	 * The name and version arguments are ignored: the file name and version always come from
	 * DATABASE_NAME and DATABASE_VERSION. Only the factory is passed through.
	 */
	public DatabaseResource(Context context, String name,
	        SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Util.writeErrorLog("DB is creating");
		db.execSQL(CREATE_ALARM_TABLE);
		db.execSQL(CREATE_ALARM_ID_REFERENCE);
		db.execSQL(CREATE_SCHEMA_METERING);		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Each element is saved with its reference rows rebuilt. Each element must be an AlarmInfo,
	 * because updateItem casts it.
	 */
	public void updateItems(ArrayList<?> objs, Context mContext) {
		for (Object obj : objs) {
			updateItem(obj, mContext,true);
		}

	}

	/**
	 * Upserts an alarm row and, when isUpdatereqd is true, rebuilds its reference rows. The casts
	 * require obj to be an AlarmInfo, and the table written is named by its simple class name.
	 * Returns the rowid from insertWithOnConflict, which equals alarmid for an INTEGER PRIMARY
	 * KEY, or -1 if the insert fails.
	 */
	public long updateItem(Object obj, Context mContext,boolean isUpdatereqd) {
		// cancel snooze if already set
		getInstance(mContext).snoozeSetAt((AlarmInfo)obj, 0, mContext);
		ContentValues contentValues = new ContentValues();

		// Public fields only, inherited ones included, each becoming one column. A field with no
		// matching column makes insertWithOnConflict fail and return -1.
		Field[] fields = obj.getClass().getFields();
		for (Field field : fields) {
			try {
				// Each value is stored as text through StringBuffer.append. A boolean becomes
				// "true" or "false", which fetchAlarmInfo compares against "true", and a null
				// field becomes the text "null".
				contentValues.put(field.getName(), new StringBuffer().append(
				        field.get(obj)).toString());
				Util.writeErrorLog(field.getName() + " Inserting: " + new StringBuffer().append(
				        field.get(obj)).toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		// With the UNIQUE constraint on alarmid, CONFLICT_REPLACE overwrites an alarm with the
		// same id instead of adding a second row.
		long result = db.insertWithOnConflict(obj.getClass().getSimpleName(),
		        null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

		// update Alarm ref table
		if (isUpdatereqd) {
			// The rowid returned above is used as the alarm id, so the reference rows carry the id
			// SQLite stored.
			addAlarmRef(result, (AlarmInfo) obj,mContext);
		}
		return result;

	}

	/**
	 * Replaces one alarm's reference rows. Old triggers are cancelled and old rows deleted first;
	 * new rows are added only when the alarm is enabled, so a disabled alarm ends with none. A sub
	 * id is minus the Calendar day number times the alarm id: alarm 5 on weekdays gets -10, -15,
	 * -20, -25 and -30 for Monday (2) to Friday (6).
	 */
	public void addAlarmRef(long alarmID, AlarmInfo mAlarmInfo, Context mContext)
	{
		// Must run before the inserts. It reads whatever rows are stored for this alarm id, so
		// running it afterwards would cancel and delete the rows just written.
		removeOlderAlarms(mAlarmInfo, mContext);
		
		if (mAlarmInfo.isEnabled) {
			
			// split always returns at least one element, so an empty pattern or a single word
			// falls into the custom branch below.
			String[] activedays = mAlarmInfo.displayPattern.split(",");
			if (mAlarmInfo.displayPattern.equalsIgnoreCase("weekdays")) {

				for (int dayCount = Calendar.MONDAY; dayCount <= Calendar.FRIDAY; dayCount++) {

					ContentValues initialValues = new ContentValues();
					initialValues.put(ALARM_SUB_ID, -(dayCount * alarmID));

					initialValues.put(ALARMID, alarmID);
					initialValues.put(ALARMDAY, getdayInString(dayCount));
					db.insert(ALARMREF, null, initialValues);
				}

			} else if (mAlarmInfo.displayPattern.equalsIgnoreCase("weekends")) {
				// Weekends for alarm 5 give -35 for Saturday (7) and -5 for Sunday (1). They are
				// stored with the days "Sat" and "Sun", the same text removePendingAlarm looks up.
				ContentValues initialValues = new ContentValues();
				initialValues.put(ALARM_SUB_ID, -(Calendar.SATURDAY * alarmID));

				initialValues.put(ALARMID, alarmID);
				initialValues.put(ALARMDAY, getdayInString(Calendar.SATURDAY));
				db.insert(ALARMREF, null, initialValues);

				ContentValues initialValues1 = new ContentValues();
				initialValues1.put(ALARM_SUB_ID, -(Calendar.SUNDAY * alarmID));

				initialValues1.put(ALARMID, alarmID);
				initialValues1.put(ALARMDAY, getdayInString(Calendar.SUNDAY));
				db.insert(ALARMREF, null, initialValues1);
			} else if (activedays.length > 0 && activedays.length < 7) {
				// A list such as "Mon,Wed" stores each part as given, so alarm 5 gets -10 and -20.
				// A part getdayName does not know maps to -1, which makes the sub id the positive
				// alarm id. So "Never repeat" for alarm 5 is stored with sub id 5 and that text as
				// its day.
				for (String string : activedays) {
					ContentValues initialValues = new ContentValues();
					initialValues.put(ALARM_SUB_ID,
							-(getdayName(string) * alarmID));
					initialValues.put(ALARMID, alarmID);
					initialValues.put(ALARMDAY, string);

					db.insert(ALARMREF, null, initialValues);

				}
			} else {
				// Reached only when the pattern has seven or more comma-separated parts. One row
				// holds the whole pattern as its day and the plain alarm id as its sub id, which
				// is the row removePendingAlarm's seven-part branch queries.
				ContentValues initialValues = new ContentValues();
				initialValues.put(ALARM_SUB_ID, alarmID);
				initialValues.put(ALARMID, alarmID);
				initialValues.put(ALARMDAY, mAlarmInfo.displayPattern);
				if (mAlarmInfo.isEnabled)
				{
					db.insert(ALARMREF, null, initialValues);
				}
			}

		}

		Util.writeDebugLog("result on del: delete from " + ALARMREF
				+ "  where " + alarmID + " = " + alarmID);
		Util.writeDebugLog("result on del: " + alarmID);

	}

	/**
	 * Rebuilds the stored schedule from the reference rows, with days joined by commas (for
	 * example "Mon,Tue,Wed,Thu,Fri" rather than "weekdays"). removePendingAlarm then cancels each
	 * day's trigger and deletes the rows.
	 */
	public void removeOlderAlarms(AlarmInfo mAlarmInfo, Context mContext) {
		AlarmInfo mData = fetchAlarmRefInfo(mAlarmInfo.alarmid);
		removePendingAlarm(mData, mContext);
	}

	/**
	 * Stores the text "false" as the enabled flag and removes the alarm's reference rows, so
	 * isAlarmActive no longer counts this alarm.
	 */
	public void disableAlarm(String alarmID) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ISENABLED, "false");
		int op = db.update(ALARMINFO, initialValues, ALARMID + "= ?",
		        new String[] {
			alarmID
		});
		Log.e("AI", "records altered " + op);
		deleteAlarmRef(alarmID);
	}

	/**
	 * A snoozetime of 0 cancels a snooze. The stored snoozeSetAt is loaded into mInfo first,
	 * because cancelSnoozeifSet derives the PendingIntent request code from that time; then 0 is
	 * written. Any other value is only stored. mInfo.alarmid selects the row in both steps.
	 */
	public void snoozeSetAt(AlarmInfo mInfo,long snoozetime, Context mContext) {

		if (snoozetime == 0 && mInfo != null) {
			Cursor c = db.rawQuery("Select "+SNOOZE_SETAT+" from "+ALARMINFO+" where "+ALARMID+" = ?",
			        new String[] {
				mInfo.alarmid
			});
			// alarmid is the primary key, so this matches at most one row.
			if (c.moveToFirst()) {
				do {
				    mInfo.snoozeSetAt = c.getLong(c.getColumnIndex(SNOOZE_SETAT));										    
				} while (c.moveToNext());
			}						
			c.close();
			cancelSnoozeifSet(mInfo, mContext);
		}
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(SNOOZE_SETAT, snoozetime);
		int op = db.update(ALARMINFO, initialValues, ALARMID + "= ?",
		        new String[] {
			mInfo.alarmid
		});
		Log.e("AI", "records altered " + op);
	}

	/**
	 * Returns an AlarmInfo carrying only the id and the days of the stored reference rows, joined
	 * by commas in cursor order. With no rows, displayPattern stays "" and alarmid is not set
	 * here.
	 */
	public AlarmInfo fetchAlarmRefInfo(String alarmID) {
		Cursor cursor = db.query(ALARMREF, null, ALARMID + " = ?", new String[] {
			alarmID
		}, null, null, null);
		AlarmInfo mAlarmInfo = new AlarmInfo();
		mAlarmInfo.displayPattern = "";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				mAlarmInfo.alarmid = cursor.getString(cursor.getColumnIndexOrThrow(ALARMID));
				String dp = cursor.getString(cursor.getColumnIndexOrThrow(ALARMDAY));
				if (mAlarmInfo.displayPattern.length() > 0) {
					mAlarmInfo.displayPattern = mAlarmInfo.displayPattern+","+ dp;
				}else{
					mAlarmInfo.displayPattern = dp;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mAlarmInfo;
	}

	/**
	 * Loads full alarm rows: those matching alarmID, or every row when alarmID is null. A text
	 * flag counts as true only when it equals "true" ignoring case, matching how updateItem writes
	 * booleans. snoozeSetAt is not read back.
	 */
	public ArrayList<AlarmInfo> fetchAlarmInfo(String alarmID) {
		Cursor cursor = null;
		if (alarmID != null) {
			cursor = db.query(ALARMINFO, null, ALARMID + " = ?", new String[] {
				alarmID
			}, null, null, null);
		} else {
			cursor = db.query(ALARMINFO, null, null, null, null, null, null);

		}
		ArrayList<AlarmInfo> mInfo = new ArrayList<AlarmInfo>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				AlarmInfo alarmInfo = new AlarmInfo();
				alarmInfo.alarmid = cursor.getString(cursor.getColumnIndexOrThrow(ALARMID));
				alarmInfo.displayPattern = cursor.getString(cursor.getColumnIndexOrThrow(DISPLAYPATTERN));

				alarmInfo.alarmSound = cursor.getString(cursor.getColumnIndexOrThrow(ALARMSOUND));
				alarmInfo.wakeupVoice = cursor.getString(cursor.getColumnIndexOrThrow(WAKEUPVOICE));
				alarmInfo.label = cursor.getString(cursor.getColumnIndexOrThrow(LABEL));
				alarmInfo.displayPattern = cursor.getString(cursor.getColumnIndexOrThrow(DISPLAYPATTERN));
				alarmInfo.monday = cursor.getString(cursor.getColumnIndexOrThrow(MONDAY)).equalsIgnoreCase("true");
				alarmInfo.tuesday = cursor.getString(cursor.getColumnIndexOrThrow(TUESDAY)).equalsIgnoreCase("true");
				alarmInfo.wednesday = cursor.getString(cursor.getColumnIndexOrThrow(WEDNESDAY)).equalsIgnoreCase("true");
				alarmInfo.thursday = cursor.getString(cursor.getColumnIndexOrThrow(THURSDAY)).equalsIgnoreCase("true");
				alarmInfo.friday = cursor.getString(cursor.getColumnIndexOrThrow(FRIDAY)).equalsIgnoreCase("true");
				alarmInfo.saturday = cursor.getString(cursor.getColumnIndexOrThrow(SATURDAY)).equalsIgnoreCase("true");
				alarmInfo.sunday = cursor.getString(cursor.getColumnIndexOrThrow(SUNDAY)).equalsIgnoreCase("true");
				alarmInfo.isShuffle = cursor.getString(cursor.getColumnIndexOrThrow(ISSHUFFLE)).equalsIgnoreCase("true");
				alarmInfo.isEnabled = cursor.getString(cursor.getColumnIndexOrThrow(ISENABLED)).equalsIgnoreCase("true");
				alarmInfo.isSnooze = cursor.getString(cursor.getColumnIndexOrThrow(ISSNOOZE)).equalsIgnoreCase("true");
				alarmInfo.time = cursor.getString(cursor.getColumnIndexOrThrow(TIME));
				alarmInfo.timeFormat = cursor.getString(cursor.getColumnIndexOrThrow(TIME_FORMAT));
				alarmInfo.snoozeTime = cursor.getInt(cursor.getColumnIndexOrThrow(SNOOZETIME));
				alarmInfo.vibrate = cursor.getString(cursor.getColumnIndexOrThrow(VIBRATE)).equalsIgnoreCase("true");
				alarmInfo.isRepeating = cursor.getString(cursor.getColumnIndexOrThrow(IS_REPEATING)).equalsIgnoreCase("true");
				alarmInfo.repeatInterval = cursor.getLong(cursor.getColumnIndexOrThrow(REPEAT_INTERVAL));
				mInfo.add(alarmInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mInfo;
	}
	
	/**
	 * True when any reference row exists. Rows are written only for enabled alarms and removed on
	 * disable, so this tells whether any enabled alarm still has a stored day.
	 */
	public boolean isAlarmActive(){
		boolean isActive = false;
		Cursor cursor = db.query(ALARMREF, null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			isActive = true;
		}
		cursor.close();
		return isActive;
	}

	/**
	 * Returns the sub id of the first reference row matching this alarm and day, as a string, or
	 * null when none matches. day must equal the stored ALARMDAY text, such as "Mon" or a full
	 * seven-part pattern.
	 */
	public String fetchAlarmRef(long alarmID, String day) {
		String custompatternId = null;
		Cursor cursor = db.query(ALARMREF, null, ALARMID + " = ? and "
		        + ALARMDAY + " = ?", new String[] {
		        String.valueOf(alarmID), day
		}, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			custompatternId = cursor.getString(cursor.getColumnIndexOrThrow(ALARM_SUB_ID));
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return custompatternId;
	}

	/**
	 * Deletes every reference row of the alarm and returns the count. Triggers are not cancelled
	 * here.
	 */
	public int deleteAlarmRef(String alarmID) {
		int i = db.delete(ALARMREF, ALARMID + " = ?", new String[] {
			alarmID
		});
		Log.e("AR", "records altered " + i);
		return i;
	}
	

	
	/**
	 * Cancels the snooze, deletes the alarm row from the table named after obj's class, then
	 * cancels its triggers and deletes its reference rows. obj must be an AlarmInfo, and its
	 * displayPattern decides which day lookups run. Returns the number of alarm rows deleted.
	 */
	public long deleteItem(String alarmID, Object obj,
	        Context mContext) {
		getInstance(mContext).snoozeSetAt((AlarmInfo)obj, 0, mContext);
		long result = db.delete(obj.getClass().getSimpleName(), ALARMID
		        + "= ? ", new String[] {
			alarmID
		});

		// Delete Pending AlarmUID
		removePendingAlarm((AlarmInfo) obj, mContext);

		Util.writeDebugLog("result on del: delete from " + obj.getClass().getSimpleName()
		        + "  where " + alarmID + " = " + alarmID);
		Util.writeDebugLog("result on del: " + alarmID);
		return result;
	}

	/**
	 * Cancels the trigger for each day in obj's pattern by looking up that day's sub id and
	 * passing it as the trigger id. Then it cancels any snooze and deletes all of the alarm's
	 * reference rows. The branches mirror addAlarmRef, so each lookup uses the day text that was
	 * stored; obj.alarmid must parse as a long.
	 */
	public void removePendingAlarm(AlarmInfo obj, Context mContext)
	{
		
		
		String[] activedays = obj.displayPattern.split(",");
		if (obj.displayPattern.equalsIgnoreCase("weekdays")) {

			for (int dayCount = Calendar.MONDAY; dayCount <= Calendar.FRIDAY; dayCount++) {

				String subalarmID = fetchAlarmRef(Long.valueOf(obj.alarmid), getdayInString(dayCount));

				// cancel pending alarm

				if (subalarmID != null) {
					AlarmTrigger mTrigger = new AlarmTrigger();
					mTrigger.cancelAlarm(Long.valueOf(subalarmID).intValue(),
					        mContext);
				}
			}

		} else if (obj.displayPattern.equalsIgnoreCase("weekends")) {
			String subalarmID = fetchAlarmRef(Long.valueOf(obj.alarmid), "Sat");

			// cancel pending alarm

			if (subalarmID != null) {
				AlarmTrigger mTrigger = new AlarmTrigger();
				mTrigger.cancelAlarm(Long.valueOf(subalarmID).intValue(),
				        mContext);
			}

			subalarmID = fetchAlarmRef(Long.valueOf(obj.alarmid), "Sun");

			// cancel pending alarm

			if (subalarmID != null) {
				AlarmTrigger mTrigger = new AlarmTrigger();
				mTrigger.cancelAlarm(Long.valueOf(subalarmID).intValue(),
				        mContext);
			}
		} else if (activedays.length == 7
				|| obj.displayPattern.equalsIgnoreCase("Never repeat")) {
			// Seven parts, or "Never repeat", were stored as one row keyed by the whole pattern,
			// so that text is the day to look up.
			String subalarmID = fetchAlarmRef(Long.valueOf(obj.alarmid), obj.displayPattern);

			// cancel pending alarm

			if (subalarmID != null) {
				AlarmTrigger mTrigger = new AlarmTrigger();
				mTrigger.cancelAlarm(Long.valueOf(subalarmID).intValue(),
				        mContext);
			}
		} else if (activedays.length > 0 && activedays.length < 7
				|| obj.displayPattern.length() == 3) {
			// Each part of a list such as "Mon,Wed" is looked up as stored. The length-3 test also
			// admits a single day name.
			for (String string : activedays) {
				String subalarmID = fetchAlarmRef(Long.valueOf(obj.alarmid), string);

				// cancel pending alarm

				if (subalarmID != null) {
					AlarmTrigger mTrigger = new AlarmTrigger();
					mTrigger.cancelAlarm(Long.valueOf(subalarmID).intValue(),
					        mContext);
				}

			}
		}
		// Runs for every pattern after the per-day cancels. deleteAlarm then drops all of the
		// alarm's reference rows.
		cancelSnoozeifSet(obj, mContext);
		deleteAlarm(obj.alarmid);

	}

	/**
	 * Rebuilds the snooze request code from the hour and minute of obj.snoozeSetAt as "66" + hour
	 * + minute + "66", with neither padded: 07:05 gives 667566 and 23:59 gives 66235966.
	 * getBroadcast with FLAG_UPDATE_CURRENT returns the AlarmReceiver PendingIntent for that code,
	 * creating it if none exists, and cancel() invalidates it. The code must equal the one used
	 * when the snooze was set, or nothing is reached. A snoozeSetAt of 0 is read in the device
	 * time zone.
	 */
	public void cancelSnoozeifSet(AlarmInfo obj,
	        Context mContext) {
		int uniquieID = 0;
		// To check if snooze was set
		Intent i = new Intent(mContext.getApplicationContext(),
		        AlarmReceiver.class);
		Calendar mAlarmtime = Calendar.getInstance();
		mAlarmtime.setTimeInMillis(obj.snoozeSetAt);
		String ID = "66";
		uniquieID = Integer.parseInt(ID + mAlarmtime.get(Calendar.HOUR_OF_DAY)
		        + mAlarmtime.get(Calendar.MINUTE) + ID);

		PendingIntent pi = PendingIntent.getBroadcast(
		        mContext.getApplicationContext(), uniquieID, i,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		pi.cancel();

	}

	/**
	 * Maps a Calendar day constant to the three-letter text stored in ALARMDAY. Any other value
	 * yields null.
	 */
	String getdayInString(int calendarday) {
		String day = null;
		switch (calendarday) {
		case Calendar.MONDAY:
			day = "Mon";
			break;

		case Calendar.TUESDAY:
			day = "Tue";
			break;

		case Calendar.WEDNESDAY:
			day = "Wed";
			break;

		case Calendar.THURSDAY:
			day = "Thu";
			break;

		case Calendar.FRIDAY:
			day = "Fri";
			break;

		case Calendar.SATURDAY:
			day = "Sat";
			break;

		case Calendar.SUNDAY:
			day = "Sun";
			break;

		}
		return day;

	}

	/**
	 * Inverse of getdayInString, ignoring case. Unknown text returns -1, which makes addAlarmRef's
	 * sub id equal the alarm id.
	 */
	int getdayName(String day) {

		if (day.equalsIgnoreCase("Mon")) {

			return Calendar.MONDAY;
		} else if (day.equalsIgnoreCase("Tue")) {

			return Calendar.TUESDAY;
		} else if (day.equalsIgnoreCase("Wed")) {

			return Calendar.WEDNESDAY;
		} else if (day.equalsIgnoreCase("Thu")) {

			return Calendar.THURSDAY;
		} else if (day.equalsIgnoreCase("Fri")) {

			return Calendar.FRIDAY;
		} else if (day.equalsIgnoreCase("Sat")) {

			return Calendar.SATURDAY;
		} else if (day.equalsIgnoreCase("Sun")) {

			return Calendar.SUNDAY;
		}
		return -1;

	}

	/**
	 * Deletes all reference rows of the alarm, as deleteAlarmRef does, and returns how many were
	 * removed.
	 */
	public long deleteAlarm(String alarmID) {

		long result = db.delete(ALARMREF, ALARMID + "= ? ", new String[] {
			alarmID
		});
		Log.e("", "Result is " + result);

		Util.writeDebugLog("result on del: delete from " + ALARMREF
				+ "  where " + alarmID + " = " + alarmID);
		Util.writeDebugLog("result on del: " + alarmID);
		return result;
	}

	/**
	 * Deletes the single reference row with this sub id, which is unique. For example, "-10"
	 * removes Monday of alarm 5.
	 */
	public long deleteGroupAlarm(String alarmID) {

		long result = db.delete(ALARMREF,
				ALARM_SUB_ID + "= ? ",
		        new String[] {
			alarmID
		});

		Util.writeDebugLog("result on del: delete from " + ALARMREF
				+ "  where " + ALARM_SUB_ID + " = " + alarmID);
		Util.writeDebugLog("result on del: " + alarmID);
		return result;
	}

	/**
	 * Reads every row of the table named by the class's simple name into maps keyed by public
	 * field name, each value being the column's text. The class needs a public no-argument
	 * constructor, and each public field needs a matching column.
	 */
	public ArrayList<HashMap<String, String>> readItem(Class<?> tablename) {

		ArrayList<HashMap<String, String>> dataItems = new ArrayList<HashMap<String, String>>();
		Cursor projectCursor = null;
		try {
			projectCursor = db.query(tablename.getSimpleName(), null, null,
			        null, null, null, null);
			String fullPathOfTheClass = tablename.getName();
			if (projectCursor.moveToFirst()) {
				do {
					// The instance is built only to list the fields; the class and its fields are
					// the same on every row.
					Class<?> c = Class.forName(fullPathOfTheClass);
					Object object = c.newInstance();
					Field[] fields = object.getClass().getFields();
					HashMap<String, String> dataItem = new HashMap<String, String>();
					for (Field field : fields) {
						String value = projectCursor.getString(projectCursor.getColumnIndex(field.getName()));
						dataItem.put(field.getName(), value);
					}
					dataItems.add(dataItem);
				} while (projectCursor.moveToNext());
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			if (projectCursor != null) {
				projectCursor.close();
			}
		}
		return dataItems;
	}

	

	/**
	 * Reading drains the queue: rows are deleted once read. Returns null, not an empty list, when
	 * nothing is queued.
	 */
	public synchronized ArrayList<com.beldelix.cnbc.models.Metering> getSavedOmniture() {
		// Rows are copied in cursor order, then the whole table is deleted.
		Cursor cursor = db.query(TABLE_METERING, null, null, null, null, null, null);
		if(cursor.getCount()!=0)
		{
			cursor.moveToFirst();
			ArrayList<Metering> arr = new ArrayList<Metering>();
			do
			{
				Metering m = new Metering();
				m.event = cursor.getString(cursor.getColumnIndex(METERING_EVENT));
				m.pageName = cursor.getString(cursor.getColumnIndex(METERING_PAGE_NAME));
				m.variables = cursor.getString(cursor.getColumnIndex(METERING_VARIABLES));
				m.properties = cursor.getString(cursor.getColumnIndex(METERING_PROPERTIES));
				m.pe = cursor.getString(cursor.getColumnIndex(METERING_PE));
				m.pev2 = cursor.getString(cursor.getColumnIndex(METERING_PEV2));
				arr.add(m);
			}
			while(cursor.moveToNext());
			try
			{
				db.delete(TABLE_METERING, null, null);
			}
			catch(SQLiteException sqliteException)
			{
				// If the delete fails, the events are still returned but stay stored, so the next
				// call returns them again.
				Util.writeDebugLog(sqliteException.getStackTrace().toString());
			}
			if(cursor!=null)
				cursor.close();
			return arr;
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			return null;
		}
	}

	/**
	 * synchronized serialises this method with getSavedOmniture, so no row is saved between its
	 * read and its delete; other users of db are not serialised.
	 */
	public synchronized void saveOmniture(Metering m) {
		// A null event, or a null handle, is dropped without an error. The ID column keeps
		// insertion order for the reader.
		if(m!=null)
		{
			SQLiteDatabase db = this.db;
			if (db != null) {
				ContentValues cv = new ContentValues();
				cv.put(METERING_EVENT, m.event);
				cv.put(METERING_PAGE_NAME, m.pageName);
				cv.put(METERING_PROPERTIES, m.properties);
				cv.put(METERING_VARIABLES, m.variables);
				cv.put(METERING_PE, m.pe);
				cv.put(METERING_PEV2, m.pev2);
				db.insert(TABLE_METERING, null, cv);
			}
		}
	}


	/**
	 * Empties the alarm table only. Reference rows and scheduled triggers are left as they are.
	 */
	public void removeOlderAlarminfo() {
		db.delete(ALARMINFO, null, null);
	}

	/**
	 * Each alarm whose wakeupVoice equals inActiveAnchor gets the default voice of a freshly built
	 * AlarmInfo. The number of changed rows is only logged.
	 */
	public void updateAnchor(String inActiveAnchor) {
		ContentValues cv = new ContentValues();
		cv.put(WAKEUPVOICE, new AlarmInfo().wakeupVoice);
		long updatedRows = db.update(ALARMINFO, cv, WAKEUPVOICE + "= ?", new String[]{inActiveAnchor});
		Log.e("DEF", "updatedRows: "+updatedRows);
	}
	
	
}
