/*
 * Each test stores alarms through DatabaseResource and drives one piece of the app: AlarmHelper,
 * AlarmTrigger, Util, the AlarmSetting dialog handler, AlarmWidget or the media classes. It then
 * reads the outcome from the shadow AlarmManager, the stored rows, the shadow players or the
 * latest toast. Clock, zone and static state come from AlarmTestBase, so each test starts with no
 * alarms scheduled and an empty database.
 */
package com.beldelix.cnbc.alarmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.adapter.AlarmSetting;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.models.MarketData;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.MediaManager;
import com.beldelix.cnbc.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules the alarm jobs rest on: the duplicate check, repeat days and their per-day alarm ids,
 * the market-state voice names, the player's delayed start, the "alarm set for" message and the
 * time-zone shift.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AlarmRulesTest extends AlarmTestBase {

	/**
	 * Clones the alarm so every setting stays equal and only the id differs, which is what the
	 * duplicate check compares.
	 */
	static AlarmInfo copy(AlarmInfo a, String id) throws Exception {
		AlarmInfo c = (AlarmInfo) a.clone();
		c.alarmid = id;
		return c;
	}

	@Test
	public void duplicateIsSameHourAndMinuteWithEverySettingEqual() throws Exception {
		// This is tomorrow's 7:30, which always lies after now whatever time the test runs.
		long at = today(7, 30) + DAY;
		AlarmInfo stored = new AlarmInfo();
		stored.alarmid = "2000001";
		stored.time = String.valueOf(at);
		stored.vibrate = false;
		DatabaseResource.getInstance(app).updateItem(stored, app, true);
		AlarmInfo twin = copy(stored, "2000002");
		// The twin is 45 s later but in the same hour and minute with every setting equal, and a
		// null result marks it as a duplicate.
		twin.time = String.valueOf(at + 45000);
		assertNull(new AlarmHelper().checkIfAlarmIsPresentForTheSameTime(app, twin, true));
		twin.vibrate = true;
		// One differing setting (vibrate) is enough for the check to return an alarm instead of
		// null.
		assertNotNull(new AlarmHelper().checkIfAlarmIsPresentForTheSameTime(app, twin, true));
		AlarmInfo other = copy(stored, "2000003");
		other.label = "Gym";
		// This alarm has the same instant as the stored one and differs only in label, so it comes
		// back with its time moved 100 ms later (at + 100).
		assertEquals(String.valueOf(at + 100),
				new AlarmHelper().checkIfAlarmIsPresentForTheSameTime(app, other, true).time);
		AlarmInfo self = copy(stored, "2000001");
		// With the stored row's own id and false as the last argument, the result equals the alarm
		// passed in.
		assertEquals(self, new AlarmHelper().checkIfAlarmIsPresentForTheSameTime(app, self, false));
		// An identical pair (the list toggles check nothing) is registered again, both kept.
		DatabaseResource.getInstance(app).updateItem(copy(stored, "2000002"), app, true);
		new Util().reinitializeAlarms(app);
		assertEquals(2, DatabaseResource.getInstance(app).fetchAlarmInfo(null).size());
		// Each of the two rows gets its own scheduled alarm.
		assertEquals(2, scheduled().size());
	}

	@Test
	public void repeatDaysGiveThePatternAndOneWeeklyAlarmPerDay() {
		AlarmInfo info = new AlarmInfo();
		info.time = String.valueOf(today(7, 30));
		// The rows come from the set_alarm array; the Handler is only passed through.
		AlarmSetting setting = new AlarmSetting(info, Arrays.asList(app.getResources().getStringArray(
				R.array.set_alarm)), app, new Handler());
		String[] order = {"Weekdays", "Weekends", "Tue,Sun", "Never repeat"};
		boolean t = true, f = false;
		// Index 0 is Monday and index 6 is Sunday, as the weekday and weekend rows show; the last
		// row picks nothing.
		boolean[][] picks = { {t, t, t, t, t, f, f}, {f, f, f, f, f, t, t}, {f, t, f, f, f, f, t}, new boolean[7] };
		// Calendar counts Sunday as 1 and Monday as 2, so pick index i maps to (i + 1) % 7 + 1:
		// Tue (index 1) is 3 and Sun (index 6) is 1.
		int[][] days = { {2, 3, 4, 5, 6}, {7, 1}, {3, 1}, {} }; // Calendar days
		for (int p = 0; p < order.length; p++) {
			Message msg = new Message();
			// arg1 2 and the bundle key "2" route the message to the repeat-day branch, which sets
			// displayPattern from the picks.
			msg.arg1 = 2;
			Bundle b = new Bundle();
			b.putBooleanArray("2", picks[p]);
			msg.setData(b);
			setting.new DialogHandler().handleMessage(msg);
			assertEquals(order[p], info.displayPattern);
			// "Never repeat" schedules nothing, so its check stops at the pattern.
			if (days[p].length == 0)
				continue;
			info.alarmid = "3";
			info.isEnabled = true;
			DatabaseResource.getInstance(app).updateItem(info, app, true);
			new AlarmTrigger().setCustomPattern(app, info, false);
			assertEquals(days[p].length, scheduled().size());
			for (int d = 0; d < days[p].length; d++) {
				// Each day's request code is the negated alarm id times the Calendar day, so alarm
				// 3 uses -9 for Tuesday and -3 for Sunday, and the days never collide.
				ScheduledAlarm a = byRequestCode(-3 * days[p][d]);
				assertEquals(days[p][d], field(a.triggerAtTime, Calendar.DAY_OF_WEEK));
				assertEquals(7 * DAY, a.interval);
				// The first trigger is the next such weekday strictly after now, at most a week
				// ahead, and it repeats weekly.
				assertTrue(a.triggerAtTime > now && a.triggerAtTime <= now + 7 * DAY);
			}
			info.isEnabled = false; // switching off cancels every day through the stored ids
			DatabaseResource.getInstance(app).updateItem(info, app, true);
			assertTrue(scheduled().isEmpty());
		}
	}

	/**
	 * Matches on the PendingIntent's request code and throws so that a missing day fails with its
	 * code.
	 */
	ScheduledAlarm byRequestCode(int code) {
		for (ScheduledAlarm a : scheduled())
			if (shadowOf(a.operation).getRequestCode() == code)
				return a;
		throw new AssertionError("no alarm " + code);
	}

	/**
	 * Clearing the active network keeps AlarmWidget offline. The extras give it a fixed alarm 5
	 * with a named voice and sound, and shuffle decides whether it redraws them.
	 */
	AlarmWidget offlineAlarmScreen(boolean shuffle) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent ring = new Intent(app, AlarmWidget.class).putExtra("uniqueID", "5").putExtra("alarmid", "5")
				.putExtra("wakeupvoice", "Jim Cramer").putExtra("sound", "Bull").putExtra("shuffle", shuffle)
				.putExtra("displayPattern", "Mon").putExtra("alarm", "0");
		return Robolectric.buildActivity(AlarmWidget.class, ring).create().get();
	}

	@Test
	public void marketStateNamesTheVoiceClip() throws Exception {
		AlarmWidget w = offlineAlarmScreen(false);
		// Offline, the voice starts with the generic clip of the chosen voice.
		assertEquals(raw("jim_cramer_generic"), shadowOf(Util.wakeupPlayer).getDataSource());
		// DownloadMarketData is private and nested, so reflection reaches it. Its constructor
		// takes the enclosing AlarmWidget first, and onPostExecute is called directly, so no
		// network is touched.
		Class<?> task = Class.forName(AlarmWidget.class.getName() + "$DownloadMarketData");
		Constructor<?> make = task.getDeclaredConstructor(AlarmWidget.class, Context.class, String.class, String.class);
		Method post = task.getDeclaredMethod("onPostExecute", MarketData.class);
		make.setAccessible(true);
		post.setAccessible(true);
		// The columns are response time, percent change, trading day and the clip suffix expected.
		// At 09:30 sharp, +0.16 is still pre-open ("futures up"), and 0.15 counts as flat where
		// 0.16 does not. 16:00 is still open, 16:01 is closed, and a time without seconds and zone
		// falls back to "_generic". A weekend gets "_weekends", and a holiday gets "_generic" even
		// at midday.
		Object[][] cases = {
				{"Dec 15 09:30:00 EST", "0.16", MarketData.TRADING_DAY.TRADING_DAY, "_futures_up"},
				{"Dec 15 09:31:00 EST", "0.15", MarketData.TRADING_DAY.TRADING_DAY, "_market_open_flat"},
				{"Jun 16 09:31:00 EDT", "0.15", MarketData.TRADING_DAY.TRADING_DAY, "_market_open_flat"},
				{"Dec 15 16:00:00 EST", "-0.16", MarketData.TRADING_DAY.TRADING_DAY, "_market_open_down"},
				{"Dec 15 16:01:00 EST", "-0.15", MarketData.TRADING_DAY.TRADING_DAY, "_market_closed_flat"},
				{"Dec 15 16:01", "-0.15", MarketData.TRADING_DAY.TRADING_DAY, "_generic"},
				{"Dec 15 12:00:00 EST", "1.00", MarketData.TRADING_DAY.WEEKEND, "_weekends"},
				{"Dec 15 12:00:00 EST", "1.00", MarketData.TRADING_DAY.HOLIDAY, "_generic"},
		};
		for (Object[] c : cases) {
			MarketData md = new MarketData();
			// Wraps each case in a weekday and a year to give the full response-time shape the
			// task parses.
			md.responseTime = "Tue " + c[0] + " 2026";
			md.marketOpenTime = "09:30:00";
			md.marketCloseTime = "16:00:00";
			md.changeInPercent = (String) c[1];
			md.tradingDay = (MarketData.TRADING_DAY) c[2];
			post.invoke(make.newInstance(w, app, "jim_cramer", "bull"), md);
			// The message carries the time and the change so that a failing case names itself.
			assertEquals(c[0] + " " + c[1], raw("jim_cramer" + c[3]), shadowOf(Util.wakeupPlayer).getDataSource());
		}
	}

	@Test
	public void shuffleCanDrawTheLastVoiceAndTheLastSound() {
		AlarmWidget w = offlineAlarmScreen(true);
		String[] voices = app.getResources().getStringArray(R.array.alarm_wakeup);
		String[] sounds = app.getResources().getStringArray(R.array.alarm_sounds);
		boolean lastVoice = false, lastSound = false;
		// Each draw misses the last voice with odds 17/18, so 1000 draws all miss it with odds below 1e-24.
		for (int i = 0; i < 1000 && !(lastVoice && lastSound); i++) {
			// With shuffle on, each call redraws both voice and sound into mInfo.
			w.initAlarm();
			lastVoice |= voices[voices.length - 1].equals(w.mInfo.wakeupVoice);
			lastSound |= sounds[sounds.length - 1].equals(w.mInfo.alarmSound);
		}
		assertTrue(lastVoice);
		assertTrue(lastSound);
	}

	@Test
	public void delayedSoundsPlayOnlyAfterTheirDelayAndNotOnceStopped() {
		MediaManager.initSounds(app);
		MediaManager.loadSounds(R.raw.bull, R.raw.bear);
		// Sound 1 is the first one loaded (bull), as the played resource below shows.
		MediaManager.playSound_Delayed(1, 1000);
		// mSoundPool is a private static, read only to reach its shadow.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(MediaManager.class, "mSoundPool"));
		// At 999 ms nothing has played; the extra 1 ms reaches the delay exactly and the sound
		// plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertFalse(pool.wasResourcePlayed(R.raw.bull));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(pool.wasResourcePlayed(R.raw.bull));

		AlarmPlayer player = AlarmPlayer.getInstance();
		List<MediaPlayer> made = new ArrayList<>();
		// Records every MediaPlayer created from here on.
		ShadowMediaPlayer.setCreateListener((p, sp) -> made.add(p));
		player.playSound("bull", app);
		player.stopPlayback();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// playSound creates no player at once, and stopPlayback before the delay runs out means
		// none is ever made.
		assertTrue(made.isEmpty());
	}

	@Test
	public void alarmSetForMessageCountsDaysHoursAndMinutes() {
		long m = 60000L, h = 60 * m;
		// Under an hour the minutes round up (30 s gives 1, 2 min 30 s gives 3). Once hours show,
		// the spare seconds are dropped (1 h 1 min 30 s gives 1 Minute). With days, the hours
		// always show, even as 0. The wording and capitals are pinned exactly.
		Object[][] cases = {
				{2 * DAY + 3 * h + 4 * m + 30000, "Alarm set for 2 days, 3 hours and 4 minutes from now."},
				{DAY + 5 * m + 30000, "Alarm set for 1 day, 0 hours and 5 minutes from now."},
				{h + m + 30000, "Alarm set for 1 hours and 1 Minute from now."},
				{2 * h + 30 * m + 30000, "Alarm set for 2 hours and 30 Minutes from now."},
				{2 * m + 30000, "Alarm set for 3 Minutes from now."},
				{30000L, "Alarm set for 1 Minute from now."},
		};
		for (Object[] c : cases) {
			// The gap is passed in negated.
			new Util().showAlarmInfo(app, -(Long) c[0]);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void reRegisteringShiftsByTheZoneChangeOrSwitchesOffAPassedOneShot() {
		AlarmInfo passed = storeOneShot("4000001", now - 3600000L);
		AlarmInfo soon = storeOneShot("4000002", now + 3600000L);
		new Util().reinitializeAlarms(app);
		// The one-shot already past is switched off in the database and not registered again.
		assertFalse(stored("4000001").isEnabled);
		assertEquals(1, scheduled().size());
		// The future one-shot keeps its exact instant while the zone is unchanged.
		assertEquals(now + 3600000L, scheduled().get(0).triggerAtTime);

		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // 3.5 h east: the same wall clock is past now
		new Util().reinitializeAlarms(app);
		assertEquals(1, scheduled().size());
		// The wall-clock time is kept, so the instant moves 210 minutes earlier. now + 1 h - 3.5 h
		// is already past, so it moves one more day: now + 3,600,000 - 12,600,000 + 86,400,000.
		assertEquals(now + 3600000L - 210 * 60000L + DAY, scheduled().get(0).triggerAtTime);
		// The shifted instant is also written back to the stored row.
		assertEquals(String.valueOf(now + 3600000L - 210 * 60000L + DAY), stored("4000002").time);
	}
}
