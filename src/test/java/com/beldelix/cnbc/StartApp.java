/*
 * Runs the app's start as one ordered test, each step waiting for the previous one. The helper
 * idle alternates real 50 ms sleeps, so the app's own threads progress, with main-looper drains,
 * so their posted results are shown. The helper save renders a laid-out view into an ARGB bitmap
 * and writes it as a PNG. The helper print walks the visible view tree recursively. Location
 * permissions and an enabled GPS provider are set before SplashScreen is built, because the
 * splash's prompt and Home's location use depend on them.
 */
package com.beldelix.cnbc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host, Robolectric: run with `mvn -B test -Dtest=StartApp`. With the feed
 * stand-in running, the launcher activity SplashScreen starts in CnbcApplication, its timer fires,
 * the location prompt is answered with OK and Home opens from the intent the splash sends. Each
 * screen is saved as a PNG under target/screens/ and what Home shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// The device: location on and permitted, at a position (a device is not rebuilt here).
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// The position is built here but is only simulated after Home exists, so it reaches a
		// running Home screen.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.75);
		here.setLongitude(-73.99);
		here.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		save(splash.getWindow().getDecorView(), "1-splash");
		AlertDialog prompt = null;
		// Polls up to 100 rounds of 100 ms for the prompt. If none ever shows, prompt stays null
		// and the save below throws a NullPointerException.
		for (int i = 0; i < 100 && prompt == null; i++) {
			idle(100);
			prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		save(prompt.getWindow().getDecorView(), "2-location-prompt");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// getNextStartedActivity hands back the intent the splash passed to startActivity, so Home
		// starts with whatever extras the splash set.
		Activity home = Robolectric.buildActivity(Home.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		shadowOf(locationManager).simulateLocation(here);
		// Gives the app's threads 8 s, in 160 steps of 50 ms, before Home is drawn and printed.
		idle(8000);
		save(home.getWindow().getDecorView(), "3-home");
		System.out.println("Home shows:");
		print(home.getWindow().getDecorView());
	}

	/** Lets the app's threads work for the given time while the main looper runs its messages. */
	private static void idle(long millis) throws InterruptedException {
		// millis is rounded up to a multiple of 50. For example, 120 runs the loop for waited = 0,
		// 50 and 100, so three sleeps and three drains.
		for (long waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void save(View view, String name) throws Exception {
		// Uses the view's current laid-out size. A view with width or height 0 makes createBitmap
		// throw, so save is only called on views that have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs returning false because the directory already exists is ignored. A file of the
		// same name is overwritten on each run.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Prints each shown text of the view tree, with its view id. */
	private static void print(View view) {
		// An invisible or gone view returns before its children are visited, so hidden subtrees
		// print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts with an id are printed, because the id's resource entry name labels
		// each line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getId() != View.NO_ID) {
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
