/*
 * Each test has the app's singleton, an activity or a task fetch one feed from StubServer, waits
 * with HomeJobsTest.await until the result lands, then checks the fields the parsers took from it.
 * setUp clears the singleton's static instance by reflection before every test, so each test's
 * downloads fill a new panel list created for that test's application.
 */
package com.beldelix.cnbc;

import static com.beldelix.cnbc.HomeJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.beldelix.cnbc.models.DownloadInactiveAnchor;
import com.beldelix.cnbc.models.HomeData;
import com.beldelix.cnbc.models.MarketData;
import com.beldelix.cnbc.models.NewsData;
import com.beldelix.cnbc.util.CustomSingleton;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.views.CircleGallery;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each feed from the running stand-in (stubs/feed_server.py), fetched from the URL strings and read
 * by the app's own downloads and parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	private Application app;
	private CustomSingleton singleton;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// A fresh singleton for this test's application, with the panel count SplashScreen sets.
		Field instance = CustomSingleton.class.getDeclaredField("customSingleton");
		instance.setAccessible(true);
		instance.set(null, null);
		// Set after the reset and before getInstance, which then has to build a new instance.
		CircleGallery.TOTAL_COUNT = 5;
		singleton = CustomSingleton.getInstance(app);
	}

	private HomeData panel(HomeData.CATEGORY category) {
		// Scans the panel list while holding the singleton's monitor and returns the first panel
		// of that category, or null while none has arrived.
		synchronized (singleton) {
			for (HomeData data : singleton.newsAdapterList) {
				if (data != null && data.category == category) {
					return data;
				}
			}
		}
		return null;
	}

	private NewsData news(String url, int slot, HomeData.CATEGORY category) throws InterruptedException {
		singleton.downloadNews(url, slot);
		await(() -> panel(category) != null);
		// Takes the second item in the panel's list, whose link and date the next two checks
		// cover.
		NewsData item = panel(category).newsData.get(1);
		assertTrue(item.link.startsWith(StubServer.BASE + "/pages/article/"));
		assertFalse("pubDate in the feed's pattern", item.convertToUserTime(category, item.lastPubDate, app).isEmpty());
		return item;
	}

	@Test
	public void marketDataFillsTheMarketPanel() throws Exception {
		singleton.downloadMarketData(app.getString(R.string.market_data));
		await(() -> singleton.newsAdapterList.get(CustomSingleton.MARKETS) != null);

		MarketData market = singleton.newsAdapterList.get(CustomSingleton.MARKETS).marketData;
		assertNotNull(market.type);
		// The panel may hold either of two quotes, so each branch checks the values of the one it
		// got.
		if (market.type.equals(".SPX")) {
			// The expected name keeps its trailing spaces, so the parsed text is compared
			// untrimmed.
			assertEquals("S&P 500  ", market.name);
			assertEquals("5912.40", market.currentValue);
			assertEquals("0.43", market.changeInPercent);
		} else {
			assertEquals("ESCV1", market.type);
			assertEquals("-9.25", market.actualChange);
		}
		assertFalse(market.regLastTime(market.time, app).isEmpty());

		// Online, a fetch that fails shows the cached quotes again.
		HomeData fetched = singleton.newsAdapterList.get(CustomSingleton.MARKETS);
		// No server is expected to answer on port 1 of the loopback address, so this fetch fails.
		singleton.downloadMarketData("http://127.0.0.1:1/");
		// Waits for a new panel object rather than a changed value, because the fallback shows the
		// same quote type again.
		await(() -> singleton.newsAdapterList.get(CustomSingleton.MARKETS) != fetched);
		assertEquals(market.type, singleton.newsAdapterList.get(CustomSingleton.MARKETS).marketData.type);
	}

	@Test
	public void topNewsFillsItsPanel() throws Exception {
		NewsData item = news(app.getString(R.string.top_news), CustomSingleton.CNBC_TOP_NEWS_PANEL, HomeData.CATEGORY.US_HEADLINE);
		assertEquals("Stand-in top story: factory orders rise for a third month", item.headline);
	}

	@Test
	public void marketUpdateFillsItsPanel() throws Exception {
		NewsData item = news(app.getString(R.string.top_market), CustomSingleton.CNBC_MARKET_UPDATE_PANEL, HomeData.CATEGORY.MARKET_NEWS);
		assertEquals("Stand-in market update: stocks edge higher as yields ease", item.headline);
	}

	@Test
	public void topVideoFillsItsPanelWithTheVideoUrl() throws Exception {
		// Spaces in the resource's URL are percent-encoded before the download.
		NewsData item = news(app.getString(R.string.top_video).replace(" ", "%20"), CustomSingleton.CNBC_TOP_VIDEO_PANEL,
				HomeData.CATEGORY.VIDEO_NEWS);
		assertEquals("Stand-in video: what the jobs report means for rates ", item.headline);
		assertEquals(StubServer.BASE + "/video/tv-301.mp4", item.videoUrl);
	}

	@Test
	public void nbcNewsFillsItsPanel() throws Exception {
		NewsData item = news(app.getString(R.string.nbc_news), CustomSingleton.NBC_NEWS_TOP_STORY_PANEL, HomeData.CATEGORY.NBC_NEWS);
		assertEquals("Stand-in national story: storm season outlook released", item.headline);
	}

	@Test
	public void guestScheduleFillsTheGuestPanel() throws Exception {
		singleton.downloadGuest(app.getString(R.string.guest_api));
		await(() -> panel(HomeData.CATEGORY.GUEST_PANEL) != null);

		// The guest an hour ago is gone; of the four to come the top priority is featured.
		HomeData guests = panel(HomeData.CATEGORY.GUEST_PANEL);
		assertEquals("Tom Bayer", guests.guestData.guestName);
		assertEquals("Strategist of Crestline Advisors", guests.guestData.guestTitle);
		assertEquals("Afternoon Trade", guests.guestData.showName);
		assertEquals(4, guests.guestData.count);
	}

	@Test
	public void inactiveAnchorsLeaveOnlyTheActiveVoices() throws Exception {
		// get blocks for up to ten seconds, so the task has saved its list before the check.
		new DownloadInactiveAnchor(app).execute(app.getString(R.string.inactive_anchors)).get(10, TimeUnit.SECONDS);

		List<String> expected = new ArrayList<String>(Arrays.asList(app.getResources().getStringArray(R.array.alarm_wakeup)));
		// remove returning true shows that each inactive voice was in the full list; what remains,
		// in order, is what the task must save.
		assertTrue(expected.remove("Herb Greenberg"));
		assertTrue(expected.remove("Maria Bartiromo"));
		assertEquals(expected, Util.fetchData("inactive", app));
	}

	@Test
	public void bannerAdShowsTheLinkWithoutTheTrackingPixel() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		WebView ad = (WebView) home.findViewById(R.id.ad_view);
		// Waits for Home's first loadData call on the ad WebView.
		await(() -> shadowOf(ad).getLastLoadData() != null);

		String html = shadowOf(ad).getLastLoadData().data;
		assertTrue(html, html.contains("<a href=\"" + StubServer.BASE + "/pages/ad/"));
		// The HTML must end right after the link's closing tag with the script's end, so nothing
		// is added after the link.
		assertTrue(html, html.endsWith("</a>');\n</script>"));
		assertFalse(html, html.contains("pixel"));
	}
}
