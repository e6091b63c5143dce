/*
 * Each test's @Before fixes the zone, sets the app clock to now, drops the database singleton,
 * cancels leftover alarms and clears the static players and receiver state. @After drops the
 * database again and restores the zone. The helpers read scheduled alarms from the shadow
 * AlarmManager, rows and dialogs from the main looper, and stored alarms by id. The zone is set
 * before now is taken, so today() and field() agree with the app.
 */
package com.beldelix.cnbc.alarmutils;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.beldelix.cnbc.adapter.SettingsData;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.Util;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Shared set-up of the alarm tests: a zone without daylight saving, the app clock set to the wall
 * clock (Robolectric starts it at 1970), and a fresh database and alarm state per test, since the
 * app keeps them in statics.
 */
abstract class AlarmTestBase {

	/**
	 * 86,400,000 ms.
	 */
	static final long DAY = AlarmManager.INTERVAL_DAY;
	private TimeZone savedZone;
	Application app;
	AlarmManager am;
	/** Wall-clock now, as the app's System.currentTimeMillis() sees it. */
	long now;

	@Before
	public void resetAlarmState() throws Exception {
		savedZone = TimeZone.getDefault();
		// Kolkata has a fixed +5:30 offset, so wall-clock arithmetic in the tests never crosses a
		// daylight change.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		now = Calendar.getInstance().getTimeInMillis();
		SystemClock.setCurrentTimeMillis(now);
		app = RuntimeEnvironment.getApplication();
		// Dropped before anything touches the database, so the first getInstance in the test opens
		// a new one.
		dropDatabase();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Cancels whatever is still registered, so scheduled() counts only this test's alarms.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			am.cancel(a.operation);
		Util.isAlarmTriggerActive = false;
		Util.soundPlayer = null;
		Util.wakeupPlayer = null;
		AlarmReceiver.alarmid = null;
		AlarmReceiver.isrepeat = null;
		// Runs after the zone change, so it sees Asia/Kolkata.
		new AlarmHelper(app).initOffset(app);
		// Every clip reports one hour of length and no preparation delay, so a player never
		// finishes during a test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	@After
	public void restoreZone() throws Exception {
		dropDatabase();
		TimeZone.setDefault(savedZone);
	}

	/**
	 * Closes the singleton and nulls the private mInstance, so the next getInstance builds a new
	 * one.
	 */
	private static void dropDatabase() throws Exception {
		Field f = DatabaseResource.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		if (f.get(null) != null)
			((DatabaseResource) f.get(null)).close();
		f.set(null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Today at h:m in the default zone, seconds cleared. */
	static long today(int h, int m) {
		// The result may already be past; the callers add a day where they need a future time.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static int field(long time, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(field);
	}

	/** An alarm stored and scheduled the way the edit screen's Done does for a one-shot. */
	AlarmInfo storeOneShot(String id, long time) {
		AlarmInfo info = new AlarmInfo();
		info.alarmid = id;
		info.time = String.valueOf(time);
		// The alarm is saved, then scheduled, then saved again, so whatever scheduling set on info
		// is stored too.
		DatabaseResource.getInstance(app).updateItem(info, app, true);
		new AlarmTrigger().setNonRepeatingAlarm(app, info, false);
		DatabaseResource.getInstance(app).updateItem(info, app, false);
		return info;
	}

	AlarmInfo stored(String id) {
		List<AlarmInfo> all = DatabaseResource.getInstance(app).fetchAlarmInfo(id);
		// Null when no row has that id.
		return all.isEmpty() ? null : all.get(0);
	}

	List<ScheduledAlarm> scheduled() {
		return shadowOf(am).getScheduledAlarms();
	}

	static Intent intentOf(ScheduledAlarm a) {
		return shadowOf(a.operation).getSavedIntent();
	}

	/** The row view the list shows at pos, or one the adapter binds when it is off screen. */
	static View row(ListView lv, int pos) {
		idle();
		// Child indexes count from the first visible row; an off-screen row is bound fresh by the
		// adapter.
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		return v != null ? v : lv.getAdapter().getView(pos, null, lv);
	}

	static void click(ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	/** Position of the settings row with the label, or of the alarm row with that alarm label. */
	static int pos(ListView lv, String label) {
		for (int i = 0; i < lv.getCount(); i++) {
			SettingsData d = (SettingsData) lv.getItemAtPosition(i);
			// The first row whose settings label or alarm label matches wins.
			if (label.equals(d.label) || (d.mAlarmData != null && label.equals(d.mAlarmData.label)))
				return i;
		}
		throw new AssertionError("no row " + label);
	}

	/** What a player is given for the raw clip of that name. */
	DataSource raw(String name) {
		return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/"
				+ app.getResources().getIdentifier(name, "raw", app.getPackageName())));
	}

	static Dialog dialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}
}
