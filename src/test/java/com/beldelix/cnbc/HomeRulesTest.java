/*
 * Robolectric tests that fix the rules of the home screen from the outside: which quote the feed
 * yields, how the market panel draws it, how trade and news times read, which guest is featured,
 * how the weather, splash, guest list, ad panel and location search behave. Each test builds its
 * own data or activity and drives it with the HomeJobsTest helpers. setUp forces a 12-hour clock
 * before any test runs. tearDown puts back the JVM time zone and locale that tests change, and
 * drops the static DatabaseResource instance.
 */
package com.beldelix.cnbc;

import static com.beldelix.cnbc.HomeJobsTest.await;
import static com.beldelix.cnbc.HomeJobsTest.idle;
import static com.beldelix.cnbc.HomeJobsTest.select;
import static com.beldelix.cnbc.HomeJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelix.cnbc.adapter.WeatherAdapter;
import com.beldelix.cnbc.models.DownloadMarketData;
import com.beldelix.cnbc.models.Guest;
import com.beldelix.cnbc.models.HomeData;
import com.beldelix.cnbc.models.MarketData;
import com.beldelix.cnbc.models.NewsData;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.util.CustomSingleton;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.ServerResource;
import com.beldelix.cnbc.views.CircleGallery;
import com.beldelix.cnbc.views.CustomTextView1;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the home-screen jobs rest on: which quote and how it shows, the last-trade and news
 * times, the featured guest, the weather faces, the splash gate, the guest list gate, the panel ad
 * and the location search.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	/**
	 * Captured when the test object is built, before a test switches to New York or Germany, so
	 * tearDown can restore them; otherwise one test's defaults would leak into later tests in the
	 * same JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private Application app;

	@Before
	public void setUp() {
		app = HomeJobsTest.reset();
		// Every expected time string carries AM or PM, so the system clock preference is pinned to
		// 12-hour rather than left to the device default.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
		// Nulling the static instance by reflection makes the next test build a new
		// DatabaseResource instead of reusing one tied to this test's Application.
		ReflectionHelpers.setStaticField(DatabaseResource.class, "mInstance", null);
	}

	/** The quote feed's shape: .SPX with its last trade at 12:15, and the futures. */
	static String quotes(String dayType, String responseTime) {
		// Two FastQuote entries. Only .SPX carries the trading day type, the 09:30–16:00 regular
		// hours and the response time, so the choice between index and futures can only come from
		// it. dayType and responseTime are spliced in raw and must not contain a double quote.
		return "{\"FastQuoteResult\":{\"FastQuote\":[{\"symbol\":\".SPX\",\"shortName\":\"S&P 500\",\"last\":1845.73,"
				+ "\"change\":-3.12,\"change_pct\":-0.17,\"last_time\":\"2014-03-03T12:15:00.000-0500\","
				+ "\"trading_day_type\":\"" + dayType + "\",\"reg_market_open\":\"09:30:00\",\"reg_market_close\":\"16:00:00\","
				+ "\"responseTime\":\"" + responseTime + "\"},{\"symbol\":\"ESCV1\",\"shortName\":\"S&P Fut\",\"last\":1850.25,"
				+ "\"change\":2.5,\"change_pct\":0.14,\"last_time\":\"2014-03-03T09:29:00.000-0500\"}]}}";
	}

	static MarketData quote(String dayType, String responseTime) throws Exception {
		return new MarketData().deserialize(quotes(dayType, responseTime));
	}

	@Test
	public void futuresUntilTheOpenMinuteOfATradingDayIndexOtherwise() throws Exception {
		// On a trading day, responses at 08:00 and 09:29:59 come before the 09:30 open, so the
		// futures win and currentValue is the futures' last, 1850.25. At 09:30:00 exactly the
		// index wins, so the open minute itself counts as open. A WEEKEND day gives the index even
		// at 08:00, and an EDT response is judged the same way as an EST one.
		assertEquals("ESCV1", quote("TRADING_DAY", "Mon Mar 03 08:00:00 EST 2014").type);
		MarketData beforeOpen = quote("TRADING_DAY", "Mon Mar 03 09:29:59 EST 2014");
		assertEquals("ESCV1", beforeOpen.type);
		assertEquals("1850.25", beforeOpen.currentValue);
		assertEquals(".SPX", quote("TRADING_DAY", "Mon Mar 03 09:30:00 EST 2014").type);
		assertEquals(".SPX", quote("TRADING_DAY", "Mon Mar 03 14:00:00 EST 2014").type);
		assertEquals(".SPX", quote("WEEKEND", "Sat Mar 01 08:00:00 EST 2014").type);
		assertEquals("ESCV1", quote("TRADING_DAY", "Mon Jun 16 08:00:00 EDT 2014").type);
		// Under a German default locale, decimals would normally print with a comma. The asserted
		// "0.14" shows the percentage keeps its point form whatever the locale.
		Locale.setDefault(Locale.GERMANY);
		MarketData german = quote("TRADING_DAY", "Mon Mar 03 08:00:00 EST 2014");
		assertEquals("ESCV1", german.type);
		assertEquals("0.14", german.changeInPercent);
	}

	@Test
	public void marketPanelArrowFollowsTheChangeSignAndFuturesCarryTheCaution() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CircleGallery gallery = new CircleGallery(activity);
		ArrayList<HomeData> panels = new ArrayList<HomeData>();
		panels.add(new HomeData());
		// CustomAdapter is an inner class, so it is created through the gallery instance; it
		// renders panel 0 from the shared list.
		CircleGallery.CustomAdapter adapter = gallery.new CustomAdapter(panels);

		// The 08:00 response picks the futures (+2.5, +0.14%), giving a green arrow, signed
		// two-decimal figures and a visible caution.
		panels.get(0).marketData = quote("TRADING_DAY", "Mon Mar 03 08:00:00 EST 2014");
		View futures = adapter.getView(0, null, gallery);
		assertEquals(R.drawable.green_arrow, arrow(futures));
		assertTrue(texts(futures), texts(futures).contains("|+2.50|+0.14%|"));
		assertEquals(View.VISIBLE, futures.findViewById(R.id.caution_text).getVisibility());

		// The 10:00 response picks the index (-3.12, -0.17%), giving the down arrow and no
		// caution.
		panels.get(0).marketData = quote("TRADING_DAY", "Mon Mar 03 10:00:00 EST 2014");
		View index = adapter.getView(0, null, gallery);
		assertEquals(R.drawable.down_arrow, arrow(index));
		assertTrue(texts(index), texts(index).contains("|-3.12|-0.17%|"));
		assertEquals(View.GONE, index.findViewById(R.id.caution_text).getVisibility());

		// A change of exactly "0.00" draws no arrow. A null change drops the change figure,
		// leaving only the percentage.
		panels.get(0).marketData.actualChange = "0.00";
		assertEquals(0, arrow(adapter.getView(0, null, gallery)));
		panels.get(0).marketData.actualChange = null;
		assertTrue(texts(adapter.getView(0, null, gallery)).contains("|-0.17%|"));
	}

	@Test
	public void textView1ScalesItsSizeOnceHoweverOftenItIsLaidOut() {
		CustomTextView1 text = new CustomTextView1(app);
		float size = text.getTextSize();
		for (int i = 0; i < 3; i++) { // three layouts, as any change of its text asks for
			text.requestLayout();
			text.measure(0, 0);
			text.layout(0, 0, 100, 40);
		}
		// Three layouts still end at 0.95 of the starting size; scaling on every pass would give
		// 0.95³ ≈ 0.857 instead.
		assertEquals(size * 0.95f, text.getTextSize(), 0.01f);
	}

	/** The drawable of the arrow on the market name, or 0 without one. */
	private static int arrow(View panel) {
		// The cast to Spanned requires the adapter to have set styled text on market_text.
		CharSequence name = ((TextView) panel.findViewById(R.id.market_text)).getText();
		ImageSpan[] spans = ((Spanned) name).getSpans(0, name.length(), ImageSpan.class);
		// ImageSpan keeps its drawable id in the private mResourceId field, read here by
		// reflection; with no span the result is 0.
		return spans.length == 0 ? 0 : (Integer) ReflectionHelpers.getField(spans[0], "mResourceId");
	}

	@Test
	public void lastTradeAndNewsTimesShowTheEasternClockOnThePanelsAndInTheCachedDownload() throws Exception {
		// Times are formatted on the Eastern clock, so the default zone is set to New York before
		// parsing.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		MarketData index = quote("TRADING_DAY", "Mon Mar 03 14:00:00 EST 2014");
		// The 12:15 last trade reads as month/day, a 12-hour time with seconds and "ET". A -0400
		// summer timestamp at 16:00 reads "4:00:00 PM".
		assertEquals("03/03 12:15:00 PM ET", index.regLastTime(index.time, app));
		assertEquals("07/01 4:00:00 PM ET", index.regLastTime("2014-07-01T16:00:00.000-0400", app));
		Locale.setDefault(Locale.GERMANY);
		// News times under a German locale still use AM/PM and drop the seconds.
		assertEquals("07/01 4:00 PM ET", new NewsData().convertToUserTime(HomeData.CATEGORY.US_HEADLINE, "Tue, 01 Jul 2014 16:00 -0400", app));

		// The alarm's download reads the cached quotes while offline.
		ServerResource.writeToFile(app, "MarketData", quotes("TRADING_DAY", "Mon Mar 03 14:00:00 EST 2014"));
		// With no active network the download falls back to the file written just above.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// get() blocks until the AsyncTask finishes. The cached path keeps the zone as "EST", not
		// the "ET" that regLastTime gives.
		MarketData cached = new DownloadMarketData(app).execute(app.getString(R.string.market_data)).get();
		assertEquals("03/03 12:15:00 PM EST", cached.time);
		// An empty cache gives no quotes.
		app.openFileOutput("MarketData.txt", Context.MODE_PRIVATE).close();
		// A zero-length cache file yields null; the timeout keeps a hung task from stalling the
		// suite.
		assertNull(new DownloadMarketData(app).execute(app.getString(R.string.market_data)).get(5, TimeUnit.SECONDS));
		// A last trade without the fraction shows its date alone.
		ServerResource.writeToFile(app, "MarketData", quotes("TRADING_DAY", "Mon Mar 03 14:00:00 EST 2014").replace("12:15:00.000", "12:15:00"));
		// Without the millisecond fraction the last-trade time is not recognised, so only
		// month/day and the zone remain.
		assertEquals("03/03 EST", new DownloadMarketData(app).execute(app.getString(R.string.market_data)).get().time);
	}

	/** The featured guest of a schedule given as priority and minutes from now, in pairs. */
	private static Guest featured(Object... priorityAndMinutes) throws Exception {
		// The airtime pattern writes a numeric offset, so each appearance parses back to the same
		// instant whatever the default zone.
		SimpleDateFormat airtime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		StringBuilder xml = new StringBuilder("<cnbc-guest-schedule>");
		for (int i = 0; i < priorityAndMinutes.length; i += 2) {
			// Airtimes are offsets from the real clock at run time, so the windows under test are
			// relative to now. Guest i is named G<i> L with show S<i>.
			Date at = new Date(System.currentTimeMillis() + 60000L * (Integer) priorityAndMinutes[i + 1]);
			xml.append("<guest-appearance><firstName>G").append(i / 2).append("</firstName><lastName>L</lastName>")
					.append("<showName>S").append(i / 2).append("</showName><priority>").append(priorityAndMinutes[i])
					.append("</priority><airtime>").append(airtime.format(at)).append("</airtime></guest-appearance>");
		}
		Guest parser = new Guest();
		ArrayList<Guest> guests = parser.deserializeToArray(new ByteArrayInputStream(xml.append("</cnbc-guest-schedule>")
				.toString().getBytes("UTF-8")));
		Guest pick = parser.deductFeatueredGuest(guests);
		return pick;
	}

	@Test
	public void featuredGuestIsTheTopPriorityInsideItsWindowEarliestOnATie() throws Exception {
		// Medium at 60 minutes loses to High at 300. Medium at 250 with High at 420 gives no
		// guest. Two High guests at 200 and 100 minutes give G1, the earlier. ExtremelyHigh at 660
		// beats High at 60.
		assertEquals("G1 L", featured("Medium", 60, "High", 300).guestName);
		assertNull(featured("Medium", 250, "High", 420));
		assertEquals("G1 L", featured("High", 200, "High", 100).guestName);
		assertEquals("G0 L", featured("ExtremelyHigh", 660, "High", 60).guestName);
	}

	@Test
	public void weatherFacesForPartialAnswers() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		WeatherData lowOnly = new WeatherData();
		lowOnly.minTemp = "40";
		lowOnly.iconnumber = 48;
		// With only a low temperature, the current reading shows "N/A", the not-available notice
		// shows, the range line reads "Low 40º", icon 48 loads the twentyfive drawable and the
		// severe alert stays hidden.
		home.new DownloadWeatherData().onPostExecute(lowOnly);
		assertEquals("N/A", home.currentTemperature.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.info_not_available_weather).getVisibility());
		assertEquals("Low 40\u00ba", ((TextView) home.findViewById(R.id.avail_temperature)).getText().toString());
		assertEquals(R.drawable.twentyfive, shadowOf(home.weatherRepresentation.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.severe_weather_alert_notification).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_weather_control).getVisibility());

		WeatherData highOnly = new WeatherData();
		highOnly.maxTemp = "50";
		home.new DownloadWeatherData().onPostExecute(highOnly);
		assertEquals("High 50\u00ba", ((TextView) home.findViewById(R.id.avail_temperature)).getText().toString());
		// A null answer hides the whole weather control.
		home.new DownloadWeatherData().onPostExecute(null);
		assertEquals(View.GONE, home.findViewById(R.id.home_weather_control).getVisibility());
	}

	@Test
	public void splashGoesStraightHomeWithoutPromptOnceTheHelpWasClosed() throws Exception {
		// With "dialog" saved as "true", the splash must finish, open Home with to_update false
		// and show no dialog.
		com.beldelix.cnbc.util.Util.saveData("dialog", "true", app);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The hand-off to Home is not immediate, so the test polls until the splash is finishing.
		await(splash::isFinishing);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// The default of true means a missing extra fails the check; the extra must be present and
		// false.
		assertEquals(false, home.getBooleanExtra("to_update", true));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void guestListOpensOnlyForMoreThanOneGuest() throws Exception {
		Home home = HomeJobsTest.home().get();
		// Panel 3's guest count is cut to 1, and updateviews rebinds the gallery to it.
		CustomSingleton.getInstance(app).newsAdapterList.get(3).guestData.count = 1;
		home.updateviews();
		View panel = select(home, 3);
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.expand_text).getVisibility());
		// The click goes through HomeJobsTest.position to map page 3 onto the gallery position.
		// idle(1000) lets any opening animation run, yet the guest list stays invisible.
		home.circleGallery.performItemClick(panel, HomeJobsTest.position(3), 3);
		idle(1000);
		assertEquals(View.INVISIBLE, home.guestListViewParent.getVisibility());
	}

	@Test
	public void panelAdPageHidesBannerAndDotsShiftPastIt() throws Exception {
		Home home = HomeJobsTest.home().get();
		HomeData ad = new HomeData();
		ad.category = HomeData.CATEGORY.AD_PANEL;
		// The ad page reuses Home's own private panelAd, read by reflection.
		ad.panelAd = ReflectionHelpers.getField(home, "panelAd");
		CustomSingleton.getInstance(app).addorRemoveToArray(CustomSingleton.AD, ad, false);
		home.updateviews();
		// Adding the ad entry raises the page count to 7, one above the 6 the gallery falls back
		// to below.
		assertEquals(7, CircleGallery.TOTAL_COUNT);
		select(home, 5);
		assertTrue(texts(home.circleGallery.getSelectedView()).contains("Stand-in video"));
		// On the ad page the fifth dot turns white.
		assertEquals(app.getResources().getColor(R.color.white), HomeJobsTest.dotColor(home, R.id.five));

		home.circleGallery.setSelection(HomeJobsTest.position(2));
		// Straight after the selection moves, the sponsor banner and the page dots are still
		// hidden.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.sponspor_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.page_indication_layout).getVisibility());
		// After its fade the page asks the ad stand-in, which has no ad: the ad panel goes.
		idle(600);
		assertEquals(6, CircleGallery.TOTAL_COUNT);
	}

	@Test
	public void locationSearchSendsDigitsAsAZip() throws Exception {
		HomeJobsTest.net(true);
		// The settings activity is built after the network is reported as up, so the search below
		// can run.
		RootSetting settings = Robolectric.buildActivity(RootSetting.class).setup().get();
		// A custom location row past the third binds, also in a recycled view, and opens the search.
		ArrayList<WeatherData> rows = new ArrayList<WeatherData>();
		for (String name : new String[] { "Weather Settings", null, "Austin, TX", "Chicago, IL" }) {
			rows.add(new WeatherData());
			rows.get(rows.size() - 1).displayname = name;
		}
		WeatherAdapter weather = new WeatherAdapter(settings, rows);
		ListView parent = new ListView(settings);
		assertEquals("Chicago, IL|", texts(weather.getView(3, null, parent).findViewById(R.id.week_day_pattern)));
		// Passing row 2's view as the convert view checks that a recycled header view is rebound
		// as a location row.
		View recycled = weather.getView(3, weather.getView(2, null, parent), parent);
		assertEquals("Chicago, IL|", texts(recycled.findViewById(R.id.week_day_pattern)));
		weather.onItemClick(parent, recycled, 3, 3);
		idle(200);
		EditText query = (EditText) settings.findViewById(R.id.quick_search);
		assertEquals("Chicago, IL", query.getText().toString());
		ListView results = (ListView) settings.findViewById(R.id.listview);
		// An all-digit query is searched as a zip. The test waits for a single result, then idles
		// so the list can show it.
		query.setText("6060");
		await(() -> results.getAdapter().getCount() == 1);
		idle(100);
		assertTrue(texts(results), texts(results).contains("Chicago, IL"));
	}
}
