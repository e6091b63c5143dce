/*
 * Runs each alarm and settings feature end to end under Robolectric at SDK 35. It clicks
 * RootSetting's settings list and alarm edit screen, answers their dialogs and sends raw touches,
 * then checks what DatabaseResource stored and what the alarm manager holds. Shared helpers open
 * the activity and keep its controller, re-fetch the current list after draining the main looper,
 * and walk the add-alarm flow. They also simulate taps and long presses. Further tests fire alarms
 * straight into AlarmReceiver and AlarmWidget, re-register alarms after boot, a new process and
 * time-zone changes, and check Home's alarm icon.
 */
package com.beldelix.cnbc.alarmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.beldelix.cnbc.HomeJobsTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beldelix.cnbc.AppBrowser;
import com.beldelix.cnbc.Home;
import com.beldelix.cnbc.R;
import com.beldelix.cnbc.RootSetting;
import com.beldelix.cnbc.StubServer;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.views.CustomListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * One test per alarm and settings job, run through the app's screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AlarmJobsTest extends AlarmTestBase {

	/**
	 * settings is the activity under test. host is its controller, kept so that later steps can
	 * run lifecycle calls and recreate the activity.
	 */
	RootSetting settings;
	org.robolectric.android.controller.ActivityController<RootSetting> host;

	/**
	 * Drains the looper first so any pending fragment transaction has run. The list is looked up
	 * anew on each call because the fragment in fragment_container changes between screens.
	 */
	ListView settingsList() {
		idle();
		return ((ListFragment) settings.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container)).getListView();
	}

	void openSettings() {
		// windowFocusChanged(true) gives the window focus after setup. Both the activity and its
		// controller are stored for later steps.
		settings = (host = Robolectric.buildActivity(RootSetting.class).setup().windowFocusChanged(true)).get();
	}

	@Test
	public void job1_settingsListShowsAlarmsWeatherAndInformation() {
		// Stored for 7:30 tomorrow, so it is still ahead and the row shows it as enabled.
		storeOneShot("1000001", today(7, 30) + DAY);
		openSettings();
		ListView lv = settingsList();
		View alarm = row(lv, 2);
		// The hour and minute text ends with a space, and AM/PM sits in its own view. The
		// indicator's enabled state is read from its tag, not from an image.
		assertEquals("7:30 ", ((TextView) alarm.findViewById(R.id.alarm_text)).getText().toString());
		assertEquals("AM", ((TextView) alarm.findViewById(R.id.tweleve_hour_format)).getText().toString());
		assertEquals("Never repeat", ((TextView) alarm.findViewById(R.id.week_day_pattern)).getText().toString());
		assertEquals("Enabled", alarm.findViewById(R.id.toggle_indicator).getTag());
		pos(lv, "Add alarm");
		pos(lv, "Add Location");
		// Back from another screen, a location broadcast still rebuilds the list.
		host.pause().stop().restart().start().resume();
		// The name is saved before the broadcast because the rebuild reads saved data. The list is
		// fetched again since the rows are rebuilt.
		Util.saveData(com.beldelix.cnbc.models.WeatherData.DISPLAYNAME, "Chicago, IL", app);
		android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("location"));
		pos(settingsList(), "Chicago, IL");

		// The feedback row starts a chooser-style intent. The real send intent travels in its
		// EXTRA_INTENT extra, which is checked for ACTION_SEND and its first recipient.
		click(lv, pos(lv, "Send Feedback"));
		Intent mail = shadowOf(settings).getNextStartedActivity();
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("feedback@support.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(lv, pos(lv, "Terms & Conditions"));
		Intent terms = shadowOf(settings).getNextStartedActivity();
		assertEquals(AppBrowser.class.getName(), terms.getComponent().getClassName());
		assertTrue(terms.getStringExtra(AppBrowser.URL_BUNDLE_TO_LOAD).contains(settings.getString(R.string.terms_and_condition)));

		click(lv, pos(lv, settings.getString(R.string.legal_info)));
		// Legal info opens a list dialog. Its second item (index 1) starts the browser with a URL
		// that contains an HTML character entity.
		ListView legal = ((AlertDialog) dialog()).getListView();
		click(legal, 1);
		Intent rights = shadowOf(settings).getNextStartedActivity();
		assertTrue(rights.getStringExtra(AppBrowser.URL_BUNDLE_TO_LOAD).contains("&#169;"));
	}

	/**
	 * The edit screen's list is a view in the activity's layout, not a ListFragment's list, so it
	 * is found by id after draining.
	 */
	ListView editList() {
		idle();
		return (ListView) settings.findViewById(R.id.add_list);
	}

	/**
	 * Presses the positive button and drains the looper so the dialog's result reaches the screen
	 * before the next check.
	 */
	static void ok(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Add alarm, then pick the time and the repeat days (0 = Mon .. 6 = Sun) in their dialogs. */
	ListView newAlarm(int h, int m, int... days) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // each new alarm takes its id from the clock
		ListView lv = settingsList();
		click(lv, pos(lv, "Add alarm"));
		ListView edit = editList();
		// In the edit list, row 2 opens the time picker and row 3 the repeat-day dialog. Each
		// click leaves a dialog that dialog() then returns.
		click(edit, 2);
		TimePickerDialog tp = (TimePickerDialog) dialog();
		tp.updateTime(h, m);
		ok(tp);
		// With no days given, the repeat dialog is never opened, so the alarm stays one-shot
		// (interval 0 in job6).
		if (days.length > 0) {
			click(edit, 3);
			AlertDialog d = (AlertDialog) dialog();
			for (int day : days)
				click(d.getListView(), day);
			ok(d);
		}
		return edit;
	}

	/**
	 * Done saves the edited alarm. Draining afterwards lets the toast, the database write and the
	 * alarm registrations settle before the asserts.
	 */
	void done() {
		settings.findViewById(R.id.done_btn).performClick();
		idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void job2_createAlarmWithAllSettingsSavesAndSchedulesIt() {
		// Records every MediaPlayer the app creates, since the preview player is made inside the
		// app and is only reachable this way.
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(p));
		openSettings();
		// 150 minutes ahead; for example, now at 10:00 gives 12:30. Days 0 and 2 in the call below
		// are Mon and Wed in newAlarm's numbering.
		long at = now + 150 * 60000L;
		ListView edit = newAlarm(field(at, Calendar.HOUR_OF_DAY), field(at, Calendar.MINUTE), 0, 2);
		assertEquals("Mon,Wed", text(row(edit, 3), R.id.week_day_pattern));
		// Row 5 edits the label and row 6 the snooze minutes, with a picker limited to 1..60.
		click(edit, 5);
		((EditText) dialog().findViewById(R.id.edit)).setText("Work");
		ok(dialog());
		assertEquals("Set alarm - Work", text(row(edit, 0), R.id.headerText));
		click(edit, 6);
		NumberPicker picker = (NumberPicker) dialog().findViewById(R.id.numberpicker);
		assertEquals(1, picker.getMinValue());
		assertEquals(60, picker.getMaxValue());
		picker.setValue(15);
		ok(dialog());
		assertEquals("15 minutes", text(row(edit, 6), R.id.week_day_pattern));
		// Row 7's check box starts ticked. One click turns vibrate off, as the saved alarm shows
		// below.
		row(edit, 7).findViewById(R.id.check_box).performClick();

		// The adapter is kept so the test can check that the sound screen's reply updated this
		// same adapter, not only a newly built one.
		android.widget.ListAdapter beforeSound = edit.getAdapter();
		// Row 4 opens a separate sound screen whose list has the id weather_location. There, row 2
		// picks the alarm sound and row 3 the wake-up voice, each through a list dialog.
		click(edit, 4);
		ListView sound = (ListView) settings.findViewById(R.id.weather_location);
		click(sound, 2);
		click(((AlertDialog) dialog()).getListView(), 5);
		// The newest recorded player is the preview for item 5. Marking it completed sets up the
		// reuse check that follows.
		MediaPlayer first = players.get(players.size() - 1);
		shadowOf(first).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED); // its preview played to the end
		click(((AlertDialog) dialog()).getListView(), 6); // "Bull", previewed on the same player
		MediaPlayer preview = players.get(players.size() - 1);
		// Picking another item after a completed preview must reuse the same player instance,
		// started again with the new raw resource.
		assertTrue(first == preview);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview).getState());
		assertEquals(raw("bull"), shadowOf(preview).getDataSource());
		ok(dialog());
		click(sound, 3);
		click(((AlertDialog) dialog()).getListView(), 8); // "Jim Cramer"
		assertEquals(raw("jim_cramer_generic"), shadowOf(players.get(players.size() - 1)).getDataSource());
		ok(dialog());
		// This Done leaves the sound screen and returns to the edit list, which must show both
		// choices joined by " | ". The later done() saves the alarm.
		settings.findViewById(R.id.done_btn).performClick();
		idle();
		assertEquals("Bull | Jim Cramer", text(row(editList(), 4), R.id.week_day_pattern));
		assertEquals("Bull | Jim Cramer", text(beforeSound.getView(4, null, edit), R.id.week_day_pattern)); // the adapter the reply updated
		done();

		// Exactly one stored alarm must carry every chosen field and a weekly interval, 7 × DAY.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));
		List<AlarmInfo> all = DatabaseResource.getInstance(app).fetchAlarmInfo(null);
		assertEquals(1, all.size());
		AlarmInfo saved = all.get(0);
		assertEquals("Work", saved.label);
		assertEquals(15, saved.snoozeTime);
		assertFalse(saved.vibrate);
		assertEquals("Bull", saved.alarmSound);
		assertEquals("Jim Cramer", saved.wakeupVoice);
		assertEquals(7 * DAY, saved.repeatInterval);
		Set<Integer> days = new HashSet<>();
		// One registration per chosen weekday, each weekly, at the chosen minute and within the
		// next 8 days. Together their weekdays must be exactly Monday and Wednesday.
		for (ScheduledAlarm a : scheduled()) {
			assertEquals(7 * DAY, a.interval);
			assertEquals(field(at, Calendar.MINUTE), field(a.triggerAtTime, Calendar.MINUTE));
			assertTrue(a.triggerAtTime > now && a.triggerAtTime < now + 8 * DAY);
			assertEquals("Work", intentOf(a).getStringExtra("label"));
			days.add(field(a.triggerAtTime, Calendar.DAY_OF_WEEK));
		}
		assertEquals(new HashSet<>(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY)), days);

		// A one-shot at 7:30 adds a third registration. A second identical 7:30 alarm is refused
		// with the duplicate dialog and is neither stored nor registered.
		newAlarm(7, 30);
		done();
		assertEquals(3, scheduled().size());
		newAlarm(7, 30);
		done();
		assertEquals(settings.getString(R.string.duplicate_alarm),
				shadowOf((AlertDialog) dialog()).getMessage().toString());
		assertEquals(3, scheduled().size());
		assertEquals(2, DatabaseResource.getInstance(app).fetchAlarmInfo(null).size());
	}

	@Test
	public void job3_editRevertAndDeleteWithConfirmation() {
		storeOneShot("1000003", today(7, 30) - 3 * DAY); // a one-shot that rang days ago
		openSettings();
		ListView lv = settingsList();
		// The stored alarm has no label of its own, so its row and header use the default text
		// "Alarm".
		click(lv, pos(lv, "Alarm"));
		ListView edit = editList();
		View revert = settings.findViewById(R.id.revert_btn);
		click(edit, 5);
		((EditText) dialog().findViewById(R.id.edit)).setText("Gym");
		ok(dialog());
		assertEquals("Set alarm - Gym", text(row(edit, 0), R.id.headerText));
		// Revert turns on once a value changes. Pressing it restores the stored label and turns
		// itself off again.
		assertTrue(revert.isEnabled());
		revert.performClick();
		idle();
		assertEquals("Set alarm - Alarm", text(row(edit, 0), R.id.headerText));
		assertFalse(revert.isEnabled());
		click(edit, 6);
		((NumberPicker) dialog().findViewById(R.id.numberpicker)).setValue(5);
		ok(dialog());
		done();

		// Saving a one-shot whose time has passed moves it to the next 7:30 after now, at most a
		// day ahead. Exactly that time is registered.
		AlarmInfo saved = stored("1000003");
		assertEquals(5, saved.snoozeTime);
		long at = Long.parseLong(saved.time);
		assertEquals(7, field(at, Calendar.HOUR_OF_DAY));
		assertTrue(at > now && at <= now + DAY);
		assertEquals(1, scheduled().size());
		assertEquals(at, scheduled().get(0).triggerAtTime);

		// Untick Enabled, then tap the row's text: Done keeps it off.
		lv = settingsList();
		click(lv, pos(lv, "Alarm"));
		row(editList(), 1).findViewById(R.id.check_box).performClick();
		click(editList(), 1);
		done();
		assertFalse(stored("1000003").isEnabled);
		assertTrue(scheduled().isEmpty());

		lv = settingsList();
		click(lv, pos(lv, "Alarm"));
		// The Monday ticked here is discarded by the delete that follows. Deletion asks for
		// confirmation, then removes both the stored row and its registration.
		click(editList(), 3);
		AlertDialog days = (AlertDialog) dialog();
		click(days.getListView(), 0); // Mon, not saved
		ok(days);
		settings.findViewById(R.id.delete_btn).performClick();
		Dialog confirm = dialog();
		assertEquals(settings.getString(R.string.delete_alarm_confirmation),
				shadowOf((AlertDialog) confirm).getMessage().toString());
		ok(confirm);
		assertEquals(null, stored("1000003"));
		assertTrue(scheduled().isEmpty());
		lv = settingsList();
		// With the only alarm gone, the Weather row takes position 2, where the alarm row was.
		assertEquals(2, pos(lv, "Weather"));
	}

	/** Holds a finger on the row past the long-press timeout, then lifts it. */
	ListView longPressMenu(ListView lv, int p) {
		// The centre is computed in the list's coordinates because the events go to the list,
		// which then finds the row under the finger.
		View r = row(lv, p);
		float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper's clock by three long-press timeouts lets the pending long-press
		// callback run before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ViewConfiguration.getLongPressTimeout()));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The long press must open a menu dialog while the settings list fragment stays in place.
		// The dialog's list_view holds the menu entries.
		assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ListFragment);
		return (ListView) dialog().findViewById(R.id.list_view);
	}

	@Test
	public void job4_turnOnAndOffWithIndicatorAndLongPressMenu() {
		// Three days in the past, so turning it on must move it forward to the next 6:00.
		storeOneShot("1000004", today(6, 0) - 3 * DAY);
		openSettings();
		ListView lv = settingsList();
		// Each tap on the icon toggles the alarm. Turning it on reschedules the one-shot to its
		// next 6:00 within a day and writes that time back to the stored row.
		View icon = row(lv, 2).findViewById(R.id.alarmicon);
		tap(icon);
		assertFalse(stored("1000004").isEnabled);
		assertTrue(scheduled().isEmpty());
		tap(icon);
		assertTrue(stored("1000004").isEnabled);
		assertEquals(1, scheduled().size());
		long next = scheduled().get(0).triggerAtTime;
		assertTrue(next > now && next <= now + DAY);
		assertEquals(6, field(next, Calendar.HOUR_OF_DAY));
		assertEquals(String.valueOf(next), stored("1000004").time);

		ListView menu = longPressMenu(lv, 2);
		// While the alarm is on, item 0 turns it off. Item 1 opens the edit fragment and item 2
		// deletes the alarm.
		assertEquals("Turn alarm off", menu.getItemAtPosition(0));
		click(menu, 0);
		assertFalse(stored("1000004").isEnabled);
		assertTrue(scheduled().isEmpty());
		click(longPressMenu(lv, 2), 0);
		assertTrue(stored("1000004").isEnabled);
		// Turning the alarm back on from the menu registers the same next time as the icon did.
		assertEquals(next, scheduled().get(0).triggerAtTime);
		click(longPressMenu(lv, 2), 1);
		assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CustomListFragment);
		settings.getSupportFragmentManager().popBackStack();
		// Turned with the menu open: the system's copy has no handler to answer, so it closes.
		longPressMenu(settingsList(), 2);
		// recreate returns a new activity, so settings is reassigned and its list fetched again.
		settings = host.recreate().get();
		assertFalse(dialog().isShowing());
		lv = settingsList();
		click(longPressMenu(lv, 2), 2);
		assertEquals(null, stored("1000004"));
		assertTrue(scheduled().isEmpty());
	}

	/**
	 * A down and an up at the view's own origin, sent straight to the view, make a tap without
	 * passing through the parent list.
	 */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** The clip suffix for the stand-in's market at t: its quotes are .SPX +0.43 % and futures -0.16 %. */
	static String marketClip(long t) throws Exception {
		// The weekday and date come from a fixed UTC-5 offset, while m counts minutes since
		// midnight under America/New_York rules. For example, a Tuesday at 10:00 New York time
		// gives m = 600. That is past 570 and not past 960, so the result is "_market_open_up".
		// Exactly 570 has its own suffix.
		ZonedDateTime ny = Instant.ofEpochMilli(t).atZone(ZoneOffset.ofHours(-5));
		String market = new String(Files.readAllBytes(Paths.get("stubs/feed_data.json")), "UTF-8");
		int m = ny.withZoneSameInstant(ZoneId.of("America/New_York")).toLocalTime().toSecondOfDay() / 60; // the app's session clock
		// Day values above 5 are Saturday and Sunday in java.time. They are checked before
		// holidays, so a weekend holiday still gives "_weekends".
		if (ny.getDayOfWeek().getValue() > 5)
			return "_weekends";
		// A holiday is found by searching for the ISO date (yyyy-MM-dd) within the JSON text of
		// the holidays array in stubs/feed_data.json.
		if (new JSONObject(market).getJSONObject("market").getJSONArray("holidays").toString()
				.contains(ny.toLocalDate().toString()))
			return "_generic";
		return m < 570 ? "_futures_down" : m == 570 ? "_futures_up" : m <= 960 ? "_market_open_up" : "_market_closed_up";
	}

	/** A one-shot alarm with Jim Cramer's voice and the sound, stored, registered and fired: the screen it starts. */
	Intent fire(String id, String sound, long t) {
		// Only scheduled alarms whose intent carries this alarmid are handed to
		// AlarmReceiver.onReceive at once rather than at their time. 200 ms of looper time then
		// lets the receiver start its activity.
		AlarmInfo info = new AlarmInfo();
		info.alarmid = id;
		info.wakeupVoice = "Jim Cramer";
		info.alarmSound = sound;
		info.time = String.valueOf(t);
		DatabaseResource.getInstance(app).updateItem(info, app, true);
		new AlarmTrigger().setNonRepeatingAlarm(app, info, false);
		for (ScheduledAlarm a : scheduled())
			if (id.equals(intentOf(a).getStringExtra("alarmid")))
				new AlarmReceiver().onReceive(app, intentOf(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void job5_firedAlarmRingsWithMarketVoiceThenDismissAndSnooze() throws Exception {
		StubServer.start();
		// t0 and t1 bracket the firing, because the voice clip and the shown hour may be chosen on
		// either side of a minute or hour boundary.
		long t0 = Calendar.getInstance().getTimeInMillis();
		Intent ring = fire("1000005", "Bull", t0);
		assertEquals(AlarmWidget.class.getName(), ring.getComponent().getClassName());

		org.robolectric.android.controller.ActivityController<AlarmWidget> screen = Robolectric.buildActivity(AlarmWidget.class, ring).setup();
		AlarmWidget w = screen.get();
		// The voice player is not ready when setup returns, so the test waits until
		// Util.wakeupPlayer is set before reading its data source.
		await(() -> Util.wakeupPlayer != null);
		long t1 = Calendar.getInstance().getTimeInMillis();
		DataSource voice = shadowOf(Util.wakeupPlayer).getDataSource();
		assertTrue(voice.equals(raw("jim_cramer" + marketClip(t0))) || voice.equals(raw("jim_cramer" + marketClip(t1))));
		assertEquals(raw("bull"), shadowOf(Util.soundPlayer).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Util.soundPlayer).getState());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		String hour = ((TextView) w.findViewById(R.id.current_time)).getText().toString();
		assertTrue(hour.equals(new SimpleDateFormat("h").format(t0)) || hour.equals(new SimpleDateFormat("h").format(t1)));

		// A second alarm while the screen shows rings with its own sound, the players failing on misuse
		// as on a device; the slide stops it.
		shadowOf(Util.wakeupPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(Util.soundPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// The new intent delivers a second alarm with another sound. The sound player must switch
		// to the birds resource and play, while the voice player stays prepared but not started.
		screen.newIntent(fire("1000015", "Birds", t0));
		await(() -> raw("birds").equals(shadowOf(Util.soundPlayer).getDataSource()));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Util.soundPlayer).getState());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(Util.wakeupPlayer).getState());

		View root = w.findViewById(R.id.waveview);
		// The wave view's parent is measured and laid out at 480 × 200 so the slide has real sizes
		// to move across.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 200);
		idle();
		View wave = w.wv;
		// The slide starts half the view's height in from the left edge and ends at the right
		// edge, with event times 0, 10 and 20 ms.
		float y = wave.getHeight() / 2f, x0 = wave.getHeight() / 2f;
		wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
		wave.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, wave.getWidth(), y, 0));
		wave.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, wave.getWidth(), y, 0));
		idle();
		assertTrue(w.isFinishing());
		// Sliding dismisses the alarm. The second one-shot is stored disabled, the sound player is
		// released to null, vibration stops and Home is started.
		assertFalse(stored("1000015").isEnabled);
		assertEquals(null, Util.soundPlayer);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(Home.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

		// A fresh screen from the first ring intent checks snooze. It must finish and register an
		// alarm for the same alarmid between 8 and 9 minutes ahead.
		w = Robolectric.buildActivity(AlarmWidget.class, ring).setup().get();
		w.findViewById(R.id.snooze).performClick();
		idle();
		assertTrue(w.isFinishing());
		ScheduledAlarm snooze = null;
		// The snooze registration is picked out by its uniqueID pattern. If several match, the
		// last one in the list wins.
		for (ScheduledAlarm a : scheduled())
			if (intentOf(a).getStringExtra("uniqueID").matches("66\\d+66"))
				snooze = a;
		long in9 = snooze.triggerAtTime - Calendar.getInstance().getTimeInMillis();
		assertTrue(in9 > 8 * 60000L && in9 <= 9 * 60000L);
		assertEquals("1000005", intentOf(snooze).getStringExtra("alarmid"));
	}

	@Test
	public void job6_rebootTimeZoneChangeAndNewProcessRegisterAlarmsAgain() {
		openSettings();
		// Three alarms are set one, two and three hours ago today: a one-shot with vibrate ticked
		// off, a daily alarm over all seven days, and a weekly alarm on Monday.
		long daily = now - 2 * 3600000L, weekly = now - 3 * 3600000L, once = now - 3600000L;
		newAlarm(field(daily, Calendar.HOUR_OF_DAY), field(daily, Calendar.MINUTE), 0, 1, 2, 3, 4, 5, 6);
		done();
		newAlarm(field(weekly, Calendar.HOUR_OF_DAY), field(weekly, Calendar.MINUTE), 0);
		done();
		ListView edit = newAlarm(field(once, Calendar.HOUR_OF_DAY), field(once, Calendar.MINUTE));
		row(edit, 7).findViewById(R.id.check_box).performClick();
		done();
		assertEquals(3, scheduled().size());
		// The array is indexed by kind, as assertRegistered computes it: 0 is the one-shot, 1 the
		// daily and 2 the weekly alarm.
		String[] wallClock = { hm(once), hm(daily), hm(weekly) };

		// The daily alarm was made three days ago and the weekly one nine.
		for (AlarmInfo info : DatabaseResource.getInstance(app).fetchAlarmInfo(null)) {
			if (info.repeatInterval > 0) {
				// Only the day moves, back 3 or 9 days by whole 24-hour steps, so the hour and
				// minute stay as set. The one-shot's stored time is left untouched.
				info.time = String.valueOf(Long.parseLong(info.time) - (info.repeatInterval == DAY ? 3 : 9) * DAY);
				DatabaseResource.getInstance(app).updateItem(info, app, false);
			}
		}
		// Every registration is cancelled so BootReceiver starts from an empty alarm manager.
		for (ScheduledAlarm a : scheduled())
			am.cancel(a.operation);
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<ScheduledAlarm> afterBoot = scheduled();
		assertRegistered(afterBoot, wallClock);

		// Running onCreate again must register exactly the same times and intervals, compared in
		// list order through describe.
		app.onCreate(); // a new process
		assertEquals(describe(afterBoot), describe(scheduled()));

		// wallClock was formatted in the old zone, while hm now formats in the new default zone.
		// The alarms must therefore keep the same local clock time after each move.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // 3.5 h east
		new TimeZoneReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertRegistered(scheduled(), wallClock);
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney")); // into summer time from October to April
		new TimeZoneReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertRegistered(scheduled(), wallClock);
	}

	static String hm(long t) {
		return new SimpleDateFormat("HH:mm").format(t);
	}

	/**
	 * All three alarms are on at their wall-clock time (one-shot, daily, weekly), each at its next
	 * time ahead of now, vibrate on only for the repeating ones.
	 */
	void assertRegistered(List<ScheduledAlarm> alarms, String[] wallClock) {
		assertEquals(3, alarms.size());
		for (ScheduledAlarm a : alarms) {
			// The interval decides the kind: 0 is a one-shot, DAY is daily and anything else is
			// weekly. The kind picks the expected clock time and whether vibrate is expected.
			int kind = a.interval == 0 ? 0 : a.interval == DAY ? 1 : 2;
			assertEquals(wallClock[kind], hm(a.triggerAtTime));
			assertEquals(kind > 0, intentOf(a).getBooleanExtra("vibrate", false));
			// This local now shadows the inherited field and is read fresh, so the bound follows
			// the clock after the receivers ran. The next time must lie within one interval, or
			// within a day for one-shots.
			long now = System.currentTimeMillis();
			assertTrue(a.triggerAtTime > now && a.triggerAtTime <= now + Math.max(a.interval, DAY));
		}
		// Re-registering must leave every stored alarm enabled, including the one-shot whose time
		// had passed.
		for (AlarmInfo info : DatabaseResource.getInstance(app).fetchAlarmInfo(null))
			assertTrue(info.isEnabled);
	}

	static String describe(List<ScheduledAlarm> alarms) {
		// Joins each alarm's trigger time and interval in list order, so two lists only match if
		// their order matches too.
		StringBuilder sb = new StringBuilder();
		for (ScheduledAlarm a : alarms)
			sb.append(a.triggerAtTime).append('/').append(a.interval).append(' ');
		return sb.toString();
	}

	@Test
	public void job7_homeAlarmIconIsBrightOnlyWhileAnAlarmIsOn() {
		// With no alarm on, the icon's image alpha is 90. Once one is stored and the screen is
		// paused and resumed, it becomes 255, fully opaque.
		StubServer.start();
		org.robolectric.android.controller.ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		android.widget.ImageView icon = (android.widget.ImageView) home.get().findViewById(R.id.alarm_setting);
		assertEquals(90, icon.getImageAlpha());
		storeOneShot("1000007", now + DAY / 2);
		home.pause().resume();
		assertEquals(255, icon.getImageAlpha());
		icon.performClick();
		assertEquals(RootSetting.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
