/*
 * Drives RootSetting's location search screen under Robolectric. setUp opens the search screen,
 * and each test types into quick_search. One test checks rows that come from the local feed
 * server; the other checks the offline toast.
 */
package com.beldelix.cnbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The location search screen as RootSetting shows it, with its LocationData list.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {

	private RootSetting activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(RootSetting.class).setup().get();
		// The null argument stands for the clicked view. The pending fragment transaction and the
		// main looper are then run so that quick_search and listview exist before any test looks
		// them up.
		activity.addLocationSearch(null);
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(String text) {
		((EditText) activity.findViewById(R.id.quick_search)).setText(text);
	}

	@Test
	public void searchResultsShowAsRowsAndGoWhenTheTextGetsShort() throws Exception {
		StubServer.start();
		ListView list = (ListView) activity.findViewById(R.id.listview);

		type("Austin");
		// Waits up to 200 × 50 ms = 10 s for the first row. Each round runs the main looper's
		// messages so that work handed back to the main thread can land.
		for (int i = 0; i < 200 && list.getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(1, list.getCount());
		assertEquals("Austin, TX", ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());

		// Cutting the text back to three letters must clear both the adapter count and the child
		// rows on screen.
		type("Aus");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, list.getCount());
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void offlineSearchAsksForAConnection() {
		// A null active network makes the app see no connection, so typing gives the toast and
		// never fills the list.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		type("Austin");

		assertEquals("Please connect to Internet and try Again.", ShadowToast.getTextOfLatestToast());
		assertTrue(((ListView) activity.findViewById(R.id.listview)).getCount() == 0);
	}
}
