/*
 * MyLocation's callback is driven through the shadow LocationManager with only GPS enabled, and
 * virtual time is advanced on the main looper. The tests cover a first fix, the fallback after the
 * timeout, cancelling from another instance and the null-callback probe. A cancel after each test
 * clears any request still pending.
 */
package com.beldelix.cnbc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * MyLocation as CustomSingleton.fetchLocation, the settings screens and WeatherFragment use it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

	private Application context;
	private ShadowLocationManager locationManager;
	private final ArrayList<Location> got = new ArrayList<Location>();
	private final MyLocation.LocationResult result = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			got.add(location);
		}
	};

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Without these grants the location requests would be refused.
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Only GPS is on, so every request and last-known fix goes through that provider.
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	@After
	public void tearDown() {
		// Cancelling through a fresh instance clears a request left by any test, as the cancel
		// test below shows.
		new MyLocation().cancelOperation();
	}

	private static Location fix(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(-74.0);
		// Given the current time, so the fix is not treated as stale.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void onlyTheFirstFixGoesToTheCallback() {
		// true means a provider was on and the request was made.
		assertTrue(new MyLocation().getLocation(context, result));

		locationManager.simulateLocation(fix(40.7));
		locationManager.simulateLocation(fix(41.0));
		// The minute runs well past the timeout, so a late second callback would show up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

		assertEquals(1, got.size());
		assertEquals(40.7, got.get(0).getLatitude(), 0);
	}

	@Test
	public void withoutAFixTheLastKnownLocationComesAfterTheTimeOut() {
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.3));
		new MyLocation().getLocation(context, result);

		// After 5 s nothing has arrived; by 35 s the timeout has fired and delivered the last
		// known GPS fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		assertEquals(1, got.size());
		assertEquals(30.3, got.get(0).getLatitude(), 0);
	}

	@Test
	public void cancelOnANewInstanceStopsThePendingRequest() {
		new MyLocation().getLocation(context, result);

		// A different instance stops the pending request, so that request is not kept per
		// instance.
		new MyLocation().cancelOperation();
		locationManager.simulateLocation(fix(40.7));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

		assertTrue(got.isEmpty());
	}

	@Test
	public void nullCallbackOnlyAnswersWhetherAProviderIsOn() {
		assertTrue(new MyLocation().getLocation(context, null));
		// With no callback, only the provider state is answered and no listener is registered.
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(new MyLocation().getLocation(context, null));
	}
}
