/*
 * Drives Home, SplashScreen, RootSetting and the browser and video activities under Robolectric
 * the way a user would, against StubServer, and checks what the screens show, which activities
 * start and what gets saved. reset gives every test empty app singletons. await and idle advance
 * the main looper and the device clock in small steps, net switches connectivity, and home opens
 * Home once all six panels are loaded. select, tap, touch and texts work the panel gallery by slot
 * and read back the visible text, and wallClock moves the default time zone so the device clock
 * reads a chosen minute.
 */
package com.beldelix.cnbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.models.NewsData;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.util.CustomSingleton;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.LogOmniture;
import com.beldelix.cnbc.util.MyLocation;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.views.CircleGallery;
import com.beldelix.cnbc.views.PageIndicator;
import com.omniture.AppMeasurement;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test per home-screen job (issue 8), run as a user starts it, against the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/** Gallery position of panel 0, where Home starts once the guest panel makes six. */
	static final int START = 1073741820;

	Application app;
	/**
	 * Kept so tearDown can restore the default selector that job9 replaces, even when that test
	 * fails.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();

	@Before
	public void setUp() {
		app = reset();
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(proxies);
		// Cleared so the next test's getInstance creates a new database helper.
		ReflectionHelpers.setStaticField(DatabaseResource.class, "mInstance", null);
	}

	/** A fresh process: the app's singletons start empty for this test's application. */
	static Application reset() {
		StubServer.start();
		ReflectionHelpers.setStaticField(CustomSingleton.class, "customSingleton", null);
		ReflectionHelpers.setStaticField(DatabaseResource.class, "mInstance", null);
		CircleGallery.TOTAL_COUNT = 5;
		// Static Util state is cleared too, and cancelOperation drops any location request an
		// earlier test left pending.
		Util.uniqueID = null;
		Util.mHandlerData = null;
		new MyLocation().cancelOperation();
		return RuntimeEnvironment.getApplication();
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of looper work, each followed by a 50 ms sleep, give about 15 s of real
		// time for worker-thread downloads to post back; the final assert reports a time-out.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			idle(0);
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Runs the main looper for ms of device time in 16 ms frames. The gallery's scroll re-posts
	 * itself with no delay until its time is up, so each frame runs a bounded number of tasks.
	 */
	static void idle(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		while (true) {
			for (int i = 0; i < 200 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			long now = SystemClock.uptimeMillis();
			if (now >= end) {
				return;
			}
			// Example: idle(100) advances the clock six times by 16 ms and once by 4 ms, running
			// due tasks before each advance and after the last one; idle(0) only runs what is
			// already due.
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(16, end - now)));
		}
	}

	/** Sets the device online or offline and sends the (sticky) connectivity broadcast. */
	static void net(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		// Online is a connected Wi-Fi network; offline is the same network disconnected but still
		// marked available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// The broadcast is sticky, so a receiver registered after this call still gets the latest
		// state as soon as it registers.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
		idle(0);
	}

	/** Home on a connected device, with all six panels (five feeds and the guest) loaded. */
	static ActivityController<Home> home() throws InterruptedException {
		net(true);
		ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
		CustomSingleton s = CustomSingleton.getInstance(RuntimeEnvironment.getApplication());
		// The count becomes 6 when the guest panel is added, and the first six entries must all be
		// non-null before the caller goes on.
		await(() -> CircleGallery.TOTAL_COUNT == 6 && s.newsAdapterList.subList(0, 6).indexOf(null) < 0);
		// A further 100 ms of device time runs what the loading has posted.
		idle(100);
		return c;
	}

	/** The texts of all shown TextViews under the view, joined by "|". */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder all = new StringBuilder();
		// Only ViewGroups have children, so any other view adds nothing. For example, a layout
		// with visible texts "A" and "B" and a hidden "C" gives "A|B|".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return all.toString();
	}

	/** The gallery position of the slot near Home's start position. */
	static int position(int slot) {
		// START is a multiple of both 5 and 6, so for either panel count this is START + slot; for
		// example, position(3) is START + 3.
		return START - START % CircleGallery.TOTAL_COUNT + slot;
	}

	static View select(Home home, int slot) {
		home.circleGallery.setSelection(position(slot));
		idle(100);
		return home.circleGallery.getSelectedView();
	}

	static Intent tap(Home home, int slot) {
		View panel = select(home, slot);
		// The slot is passed as the id, and the intent Home started is returned, or null if none
		// was started.
		home.circleGallery.performItemClick(panel, position(slot), slot);
		return shadowOf(home).getNextStartedActivity();
	}

	static void touch(View v) {
		// A lone ACTION_DOWN at (1, 1) with no UP, which is all job7 needs to close the overlay or
		// toggle it from the help icon.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static int dotColor(Home home, int id) {
		// Reads PageIndicator's private paint, which holds the colour setIndicator last set.
		return ((android.graphics.Paint) ReflectionHelpers.getField((PageIndicator) home.findViewById(id), "mPaint")).getColor();
	}

	static String now(String pattern) {
		// Formatted in the default zone, so it follows wallClock.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	@Test
	public void job1_splashPreloadsFeedsAndItsLocationPromptOpensHome() throws Exception {
		net(true);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The granted permission and the enabled GPS provider let the splash screens show the
		// location prompt that is checked below.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Each of the two splash screens shows a prompt; the first dialog is accepted and the
		// second declined.
		SplashScreen allow = Robolectric.buildActivity(SplashScreen.class).setup().get();
		SplashScreen deny = Robolectric.buildActivity(SplashScreen.class).setup().get();
		CustomSingleton s = CustomSingleton.getInstance(app);
		// The splash screens preload all six panels before the prompts are checked.
		await(() -> s.newsAdapterList.subList(0, 6).indexOf(null) < 0);
		await(() -> ShadowDialog.getShownDialogs().size() == 2);

		AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(app.getString(R.string.weather_autofetch_desc), shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((AlertDialog) ShadowDialog.getShownDialogs().get(1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		Intent first = shadowOf(allow).getNextStartedActivity();
		Intent second = shadowOf(deny).getNextStartedActivity();
		// Which activity owns which dialog is not fixed, so the two intents are told apart by
		// their to_update extra.
		Intent yes = first.getBooleanExtra("to_update", false) ? first : second;
		Intent no = yes == first ? second : first;
		assertTrue(allow.isFinishing() && deny.isFinishing());
		// The accepted prompt has saved the uselocation flag.
		assertTrue(Util.fetchBooleanData(app, "uselocation"));
		assertTrue(yes.getBooleanExtra("to_update", false));
		assertFalse(no.getBooleanExtra("to_update", true));
		assertEquals(Home.class.getName(), no.getComponent().getClassName());

		// With the flag cleared again, the Home opened without to_update must register no location
		// listener, and the one opened with it exactly one.
		Util.updateMyLocation(false, app);
		Robolectric.buildActivity(Home.class, no).setup();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		Robolectric.buildActivity(Home.class, yes).setup();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
	}

	/** Puts the device in a zone where the wall clock reads the minute of the day, plus later ms. */
	static void wallClock(int minuteOfDay, long later) {
		long day = 86400000;
		// offset is the wanted wall time minus the UTC time of day, kept in [0, day); for example,
		// 10:00 UTC with 11:30 wanted gives 1.5 h.
		long offset = Math.floorMod(minuteOfDay * 60000L - System.currentTimeMillis(), day);
		// Offsets of half a day or more become negative, keeping the zone within 12 h of UTC:
		// 23:30 wanted at 02:00 UTC gives 21.5 h, which is used as -2.5 h. later then moves the
		// clock forward, so 3600000 adds an hour.
		TimeZone.setDefault(new SimpleTimeZone((int) ((offset >= day / 2 ? offset - day : offset) + later), "wall clock"));
	}

	@Test
	public void job2_clockShowsHourMinuteAmPmAndDateAndTicksEachMinute() throws Exception {
		// 12-hour mode, in which AM/PM is shown.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		TimeZone zone = TimeZone.getDefault();
		Home home;
		try {
			wallClock(11 * 60 + 30, 0);
			String before = now("h mm a EEEE, MMMM d, yyyy");
			home = Robolectric.buildActivity(Home.class).setup().get();
			String shown = home.mHourText.getText() + " " + home.mMinuteText.getText() + " " + home.amPmText.getText() + " "
					+ home.currentTime.getText();
			// The minute may turn between reading the clock and building Home, so either reading
			// passes.
			assertTrue(shown, shown.equals(before) || shown.equals(now("h mm a EEEE, MMMM d, yyyy")));
			assertEquals(View.VISIBLE, home.amPmText.getVisibility());

			// Left open across noon, then across midnight: the minute's tick moves AM/PM and the date.
			int[][] steps = { { 11 * 60 + 30, 1 }, { 23 * 60 + 30, 0 }, { 23 * 60 + 30, 1 } };
			// The steps set the clock to 12:30, 23:30 and 00:30, and each 61 s idle covers one
			// minute tick.
			for (int[] step : steps) {
				wallClock(step[0], step[1] * 3600000L);
				idle(61000);
				// Minutes are left out of this check because the idle has moved them on.
				assertEquals(now("h a EEEE, MMMM d, yyyy"),
						home.mHourText.getText() + " " + home.amPmText.getText() + " " + home.currentTime.getText());
			}
		} finally {
			// Restored in finally, so a failed step does not leave later tests in the shifted
			// zone.
			TimeZone.setDefault(zone);
		}

		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		// Emptied so the check shows that the next tick rewrote them in 24-hour form.
		home.mHourText.setText("");
		home.mMinuteText.setText("");
		idle(61000);
		String hour = now("HH");
		// The hour read before the idle or the one read after it may match, in case the hour
		// turned meanwhile; AM/PM must then be hidden.
		assertTrue(home.mHourText.getText().toString().matches(hour + "|" + now("HH")));
		assertEquals(2, home.mMinuteText.getText().length());
		assertEquals(View.INVISIBLE, home.amPmText.getVisibility());
	}

	@Test
	public void job3_weatherForTheSavedLocationAndItsPage() throws Exception {
		// A saved ZIP makes Home fetch that location's weather.
		Util.saveData(WeatherData.ZIP, "60601", app);
		Home home = home().get();
		View weather = home.findViewById(R.id.home_weather_control);
		await(() -> weather.getVisibility() == View.VISIBLE);

		// The current temperature may be anything from the low to the high, 22 to 31, followed by
		// the same sign as the high and the low.
		assertTrue(home.currentTemperature.getText().toString().matches("(2[2-9]|3[01])\u00ba"));
		assertEquals("31\u00ba", home.highTemperature.getText().toString());
		assertEquals("22\u00ba", home.lowTemperature.getText().toString());
		int icon = shadowOf(home.weatherRepresentation.getDrawable()).getCreatedFromResId();
		android.content.res.TypedArray icons = app.getResources().obtainTypedArray(R.array.weather_icons);
		// Either of two icons from weather_icons is accepted.
		assertTrue(icon == icons.getResourceId(14, 0) || icon == icons.getResourceId(46, 0));
		assertEquals(View.VISIBLE, home.findViewById(R.id.severe_weather_alert_notification).getVisibility());

		// A tap on the weather opens AppBrowser on StubServer's weather page for the saved ZIP.
		weather.performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(AppBrowser.class.getName(), page.getComponent().getClassName());
		assertEquals(StubServer.BASE + "/pages/weather/60601", page.getStringExtra(AppBrowser.URL_BUNDLE_TO_LOAD));
	}

	@Test
	public void job4_panelsRotateEveryFiveSecondsWithOneDotLitAndSwipe() throws Exception {
		// Setting the dialog flag to "true", as closing the overlay does in job7, keeps the help
		// overlay from covering the panels.
		Util.saveData("dialog", "true", app);
		Home home = home().get();
		String[] shown = { "S&P", "Stand-in market update: stocks edge higher", "Stand-in top story: factory orders",
				"Tom Bayer", "Stand-in video: what the jobs report", "Stand-in national story: storm season" };
		int[] dots = { R.id.first, R.id.second, R.id.three, R.id.four, R.id.five, R.id.six };
		int lit = app.getResources().getColor(R.color.white);
		idle(700);
		// Seven checks five seconds apart: the panels come in the order of shown, the seventh is
		// panel 0 again, and only the matching dot is lit each time.
		for (int slot = 0; slot <= 6; slot++) {
			String panel = texts(home.circleGallery.getSelectedView());
			assertTrue(slot + ": " + panel, panel.contains(shown[slot % 6]));
			assertFalse(panel, panel.contains("not available"));
			for (int d = 0; d < 6; d++) {
				assertEquals(d == slot % 6, dotColor(home, dots[d]) == lit);
			}
			idle(5000);
		}
		// After the loop's last 5 s idle the gallery is on panel 1, and a rightward fling from x
		// 10 to 200 steps back to panel 0.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0);
		home.circleGallery.onFling(down, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 200, 100, 0), 4000, 0);
		idle(700);
		assertTrue(texts(home.circleGallery.getSelectedView()).contains("S&P"));

		// The ad stand-in answers no ad: no ad panel is put in, and the sponsor banner comes.
		assertEquals(6, CircleGallery.TOTAL_COUNT);
		WebView banner = (WebView) home.findViewById(R.id.ad_view);
		// Waits for Home to set the banner's WebViewClient, then reports the page as loaded by
		// hand.
		await(() -> shadowOf(banner).getWebViewClient() != null);
		shadowOf(banner).getWebViewClient().onPageFinished(banner, null);
		idle(600);
		assertEquals(View.VISIBLE, home.findViewById(R.id.sponspor_layout).getVisibility());
	}

	@Test
	public void job5_tapsOpenTheNewsVideoAndMarketPages() throws Exception {
		Home home = home().get();
		String article = StubServer.BASE + "/pages/article/";
		// Slots 1, 2 and 5 open AppBrowser on their article pages, slot 4 opens the video player,
		// and slot 0 opens the market_data_panel_link address.
		assertEquals(article + "top_market/mu-201", tap(home, 1).getStringExtra(AppBrowser.URL_BUNDLE_TO_LOAD));
		assertEquals(article + "top_news/tn-101", tap(home, 2).getStringExtra(AppBrowser.URL_BUNDLE_TO_LOAD));
		Intent video = tap(home, 4);
		assertEquals(CNBCVideo.class.getName(), video.getComponent().getClassName());
		Intent nbc = tap(home, 5);
		assertEquals(article + "nbc_news/nb-401", nbc.getStringExtra(AppBrowser.URL_BUNDLE_TO_LOAD));
		Intent market = tap(home, 0);
		assertEquals(app.getString(R.string.market_data_panel_link), market.getStringExtra(AppBrowser.URL_BUNDLE_TO_LOAD));

		// The browser built from slot 5's intent loads that URL and shows the web header logo.
		AppBrowser browser = Robolectric.buildActivity(AppBrowser.class, nbc).setup().get();
		assertEquals(article + "nbc_news/nb-401", shadowOf((WebView) browser.findViewById(R.id.customwebview)).getLastLoadedUrl());
		assertEquals(R.drawable.cnbc_logo_web, shadowOf(((android.widget.ImageView) browser.findViewById(R.id.header_logo))
				.getDrawable()).getCreatedFromResId());
		// An https address opens as a page; a blank one opens the browser empty.
		Intent secure = new Intent(app, AppBrowser.class).putExtra(AppBrowser.URL_BUNDLE_TO_LOAD, "https://127.0.0.1/a");
		browser = Robolectric.buildActivity(AppBrowser.class, secure).setup().get();
		assertEquals("https://127.0.0.1/a", shadowOf((WebView) browser.findViewById(R.id.customwebview)).getLastLoadedUrl());
		// Only create is run for the blank address, and mCalled shows that onCreate called through
		// to Activity.onCreate.
		browser = Robolectric.buildActivity(AppBrowser.class, new Intent(app, AppBrowser.class).putExtra(AppBrowser.URL_BUNDLE_TO_LOAD, " ")).create().get();
		assertTrue(ReflectionHelpers.<Boolean>getField(browser, "mCalled")); // as the framework checks after onCreate
		CNBCVideo player = Robolectric.buildActivity(CNBCVideo.class, video).setup().get();
		// The player's VideoView gets the video URL taken from the feed.
		assertEquals(StubServer.BASE + "/video/tv-301.mp4",
				shadowOf((VideoView) player.findViewById(R.id.custom_video_view)).getVideoURIString());
	}

	@Test
	public void job6_guestPanelExpandsCollapsesAndAddsToTheCalendar() throws Exception {
		Util.saveData("dialog", "true", app);
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		Home home = home().get();
		View guestPanel = select(home, 3);
		// A first click on the guest panel opens the guest list, and a second click closes it.
		home.circleGallery.performItemClick(guestPanel, position(3), 3);
		idle(1000);
		assertEquals(View.VISIBLE, home.guestListViewParent.getVisibility());
		String list = texts(home.guestListView);
		assertTrue(list, list.contains("Ravi Okafor") && list.contains("Tom Bayer"));
		home.circleGallery.performItemClick(guestPanel, position(3), 3);
		idle(1000);
		assertEquals(View.INVISIBLE, home.guestListViewParent.getVisibility());

		// The panel's calendar button starts an ACTION_EDIT intent for a new event.
		guestPanel.findViewById(R.id.add_to_calendar_parent).performClick();
		Intent event = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Tom Bayer on TV", event.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(app.getString(R.string.calendar_description), event.getStringExtra(CalendarContract.Events.DESCRIPTION));
		long begin = event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
		// The event lies in the future and ends 1800000 ms, 30 minutes, after it begins.
		assertTrue(begin > System.currentTimeMillis());
		assertEquals(begin + 1800000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		// The stand-in airs Tom Bayer on the half hour; the panel, list and event keep that time.
		assertEquals(1800000, begin % 3600000);
		// For example, an airing at 2:30 reads "2:30 - 3:00" in both the panel and the list.
		String airtime = new SimpleDateFormat("h:mm").format(begin) + " - " + new SimpleDateFormat("h:mm").format(begin + 1800000);
		assertTrue(texts(guestPanel), texts(guestPanel).contains(airtime));
		assertTrue(list, list.contains(airtime));
	}

	@Test
	public void job7_helpOverlayOnFirstVisitToggledByIconClosedByTouch() throws Exception {
		// No dialog flag is saved, so this is a first visit and the overlay appears.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View overlay = home.findViewById(R.id.dummy_overlya);
		View icon = home.findViewById(R.id.help_icon_scroll);
		// Each check first waits 1.1 s of device time.
		idle(1100);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		touch(overlay);
		idle(1100);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		// Closing the overlay saves the flag that keeps it from appearing again.
		assertEquals("true", Util.fetchStringData(app, "dialog"));
		touch(icon);
		idle(1100);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		touch(icon);
		idle(1100);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	/** Opens RootSetting's weather screen and returns its rows. */
	static ListView weatherSettings(ActivityController<RootSetting> settings) {
		settings.get().addWeatherFragment();
		idle(100);
		return (ListView) settings.get().findViewById(R.id.weather_location);
	}

	@Test
	public void job8_searchedLocationIsSavedAndShownOnHome() throws Exception {
		Home home = home().get();
		ActivityController<RootSetting> settings = Robolectric.buildActivity(RootSetting.class).setup();
		ListView rows = weatherSettings(settings);
		// Row 2 opens the location search.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		idle(200);
		EditText query = (EditText) settings.get().findViewById(R.id.quick_search);
		query.setText("chicago");
		ListView results = (ListView) settings.get().findViewById(R.id.listview);
		// Typing runs the search, and the test waits for its single result.
		await(() -> results.getAdapter().getCount() == 1);
		idle(100);
		results.performItemClick(results.getChildAt(0), 0, 0);
		idle(200);
		rows = (ListView) settings.get().findViewById(R.id.weather_location);
		// The display name of the chosen location appears in the settings rows.
		assertTrue(texts(rows), texts(rows).contains("Chicago, IL"));
		settings.get().findViewById(R.id.done_btn).performClick();

		// Done saves the ZIP and the display name, and Home then shows that location's high.
		assertEquals("60601", Util.fetchStringData(app, WeatherData.ZIP));
		assertEquals("Chicago, IL", Util.fetchStringData(app, WeatherData.DISPLAYNAME));
		await(() -> "31\u00ba".equals(home.highTemperature.getText().toString()));
	}

	@Test
	public void job8_useMyLocationSavesTheNearestLocationForHome() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Home home = home().get();
		ActivityController<RootSetting> settings = Robolectric.buildActivity(RootSetting.class).setup();
		ListView rows = weatherSettings(settings);
		// Row 1's check box turns on use of the device location.
		rows.getChildAt(1).findViewById(R.id.check_box).performClick();
		settings.get().findViewById(R.id.done_btn).performClick();
		Location austin = new Location(LocationManager.GPS_PROVIDER);
		austin.setLatitude(30.3);
		austin.setLongitude(-97.7);
		// One simulated GPS fix, which the app must turn into the nearest location's ZIP and name
		// before Home's high and low refresh.
		shadowOf(lm).simulateLocation(austin);

		await(() -> "73301".equals(Util.fetchStringData(app, WeatherData.ZIP)));
		assertEquals("Austin, TX", Util.fetchStringData(app, WeatherData.DISPLAYNAME));
		await(() -> "72\u00ba".equals(home.highTemperature.getText().toString()));
		assertEquals("55\u00ba", home.lowTemperature.getText().toString());
	}

	@Test
	public void job9_offlinePanelsComeFromTheCacheAndReconnectingRefreshes() throws Exception {
		ActivityController<Home> online = home();
		net(false);
		// Going offline hides the sponsor banner.
		assertEquals(View.INVISIBLE, online.get().findViewById(R.id.sponspor_layout).getVisibility());
		// The activity is paused, stopped and destroyed without finishing, so Home has to
		// unregister its receiver on the destroy path.
		online.pause().stop().destroy();
		// Destroyed without finishing (as on a turn), Home leaves no location receiver behind.
		assertFalse(((java.util.Map<?, ?>) ReflectionHelpers.getField(android.support.v4.content.LocalBroadcastManager.getInstance(app),
				"mReceivers")).containsKey(ReflectionHelpers.getField(online.get(), "mWeatherUpdateReceiver")));

		// A new process with no network: every fetch fails and the panels are read from the cache.
		ServerSocket closed = new ServerSocket(0);
		SocketAddress nowhere = new InetSocketAddress("127.0.0.1", closed.getLocalPort());
		closed.close();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, nowhere));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// reset clears the singletons but not the cached data, which the splash screen and Home
		// then read.
		reset();
		Robolectric.buildActivity(SplashScreen.class).setup();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		CustomSingleton s = CustomSingleton.getInstance(app);
		await(() -> CircleGallery.TOTAL_COUNT == 6 && s.newsAdapterList.subList(0, 6).indexOf(null) < 0);
		for (int slot = 0; slot < 6; slot++) {
			// Every panel, read from the cache, must show content instead of the not-available
			// text.
			assertFalse(texts(select(home, slot)).contains("not available"));
		}
		assertTrue(texts(select(home, 2)).contains("Stand-in top story: factory orders"));

		// With the real proxy restored and a new ZIP saved, reconnecting must fetch the weather
		// for that ZIP.
		ProxySelector.setDefault(proxies);
		Util.saveData(WeatherData.ZIP, "10001", app);
		net(true);
		await(() -> "51\u00ba".equals(home.highTemperature.getText().toString()));
	}

	@Test
	public void job10_dailyInactiveVoiceRefreshMovesTheirAlarmsToTheDefaultVoice() throws Exception {
		DatabaseResource db = DatabaseResource.getInstance(app);
		// Two alarms an hour away: one has a voice on the inactive list, the other an active
		// voice.
		AlarmInfo gone = new AlarmInfo();
		gone.alarmid = "1";
		gone.wakeupVoice = "Herb Greenberg";
		gone.time = String.valueOf(System.currentTimeMillis() + 3600000);
		AlarmInfo kept = new AlarmInfo();
		kept.alarmid = "2";
		kept.wakeupVoice = "Jim Cramer";
		kept.time = gone.time;
		db.updateItem(gone, app, false);
		db.updateItem(kept, app, false);
		Robolectric.buildActivity(Home.class).setup();
		// A minute of device time lets Home's refresh of the inactive list run.
		idle(60000);
		// The inactive voice is replaced by the default voice, while the active one stays.
		await(() -> "Voice of CNBC".equals(db.fetchAlarmInfo("1").get(0).wakeupVoice));
		assertEquals("Jim Cramer", db.fetchAlarmInfo("2").get(0).wakeupVoice);
		// updateAnchor moves the named voice's alarms to the default voice as well.
		db.updateAnchor("Jim Cramer");
		assertEquals("Voice of CNBC", db.fetchAlarmInfo("2").get(0).wakeupVoice);
	}

	@Test
	public void job11_analyticsTrackedOnlineSavedOfflineAndReplayed() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View weather = home.findViewById(R.id.home_weather_control);
		// Cleared so that only log lines from this click are searched.
		ShadowLog.clear();
		weather.performClick();
		// The tracker's log tag shows the hit for the weather event.
		await(() -> ShadowLog.getLogsForTag("###########").stream().anyMatch(l -> l.msg.contains("events=event7")));

		net(false);
		weather.performClick();
		// Offline, the hit is stored in the database and the saved flag is set to yes.
		await(() -> "yes".equals(Util.fetchStringData(app, "isOmnitureSaved")));
		try (Cursor saved = DatabaseResource.getInstance(app).getReadableDatabase().rawQuery("SELECT Event FROM Omniture", null)) {
			assertTrue(saved.moveToLast());
			assertEquals("event7", saved.getString(0));
		}
		// Back online, the next event (as Home sends it) replays the saved link hit with its link
		// fields and the tracking server, and with nothing for the unset slots.
		net(true);
		LogOmniture online = new LogOmniture();
		online.sendOmnitureEvent(app, LogOmniture.EventType.event7_weather_clicked, null);
		// The saved flag is emptied once the stored hit has been replayed.
		await(() -> "".equals(Util.fetchStringData(app, "isOmnitureSaved")));
		AppMeasurement replayed = ReflectionHelpers.getField(ReflectionHelpers.getField(online, "logOmnitureUtils"), "mAppMeasurement");
		// The hit text from track() must carry the link fields and the tracking server, and no
		// unset slot may appear as null.
		String hit = replayed.track();
		assertTrue(hit, hit.contains("events=event7") && hit.contains("pe=lnk_o") && hit.contains("pev2=Weather+Link")
				&& hit.contains("trackingServer=nbcuniversal") && !hit.contains("Android+null"));
		assertNull(DatabaseResource.getInstance(app).getSavedOmniture());
		// Each event starts from cleared fields: an ad view sends no eVar, neither after the replay
		// of the saved weather hit nor after a news click on the same tracker.
		NewsData news = new NewsData();
		news.headline = "Story";
		for (LogOmniture.EventType type : new LogOmniture.EventType[] { LogOmniture.EventType.event5_view_ad,
				LogOmniture.EventType.event8_cnbc_news_clicked, LogOmniture.EventType.event5_view_ad }) {
			ShadowLog.clear();
			online.sendOmnitureEvent(app, type, news);
			// Example: event5_view_ad gives "events=event5".
			String events = "events=" + type.name().split("_")[0];
			await(() -> ShadowLog.getLogsForTag("###########").stream().anyMatch(l -> l.msg.contains(events)));
			// The news click may carry eVars, but neither ad view may.
			assertTrue(type.name(), events.endsWith("8") || ShadowLog.getLogsForTag("###########").stream().noneMatch(l -> l.msg.contains("eVar")));
		}
	}
}
