/*
 * getLocation keeps the callback in static fields, registers the single static listener with each
 * enabled provider on the main looper and posts mTimeout. Whichever comes first, a fix or the
 * time-out, calls deliver, which cancels everything before calling back. Because cancelOperation
 * clears the listener, the timer and the callback, a late fix finds no callback, and each request
 * is answered at most once.
 */
package com.beldelix.cnbc.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the enabled providers (GPS, network) for one fix. The first fix, or after TIMEOUT the newest
 * last known location (possibly null), goes to the callback once, on the main thread. The pending
 * request is static, so cancelOperation on any instance stops it.
 */
public class MyLocation {

	/**
	 * 20 s, in ms.
	 */
	private static final long TIMEOUT = 20000;

	private static LocationManager mManager;

	private static LocationResult mResult;

	private static Handler mTimer;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private static final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private static final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			Location last = null;
			try {
				for (String provider : mManager.getProviders(true)) {
					Location location = mManager.getLastKnownLocation(provider);
					// Keeps the newest fix by its time across the enabled providers, so the answer
					// is null only when none of them has one.
					if (location != null && (last == null || location.getTime() > last.getTime())) {
						last = location;
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			deliver(last);
		}
	};

	/**
	 * Returns whether GPS or network location is enabled. With a non-null result it also starts a
	 * request, replacing any pending one; with null it only answers the question.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			return false;
		}
		if (result != null) {
			// Cancelling first removes an earlier request's listener and time-out, so a replaced
			// callback is never answered.
			cancelOperation();
			mManager = manager;
			mResult = result;
			// Without the location permission a request throws; the time-out still answers.
			try {
				if (gpsEnabled) {
					// Zero minimum time and distance ask for a fix as soon as possible, and
					// passing the main looper makes the listener run on the main thread.
					manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			try {
				if (networkEnabled) {
					manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			mTimer = new Handler(Looper.getMainLooper());
			mTimer.postDelayed(mTimeout, TIMEOUT);
		}
		return true;
	}

	public void cancelOperation() {
		if (mTimer != null) {
			mTimer.removeCallbacks(mTimeout);
			mTimer = null;
		}
		if (mManager != null) {
			mManager.removeUpdates(mListener);
			mManager = null;
		}
		mResult = null;
	}

	private static void deliver(Location location) {
		LocationResult result = mResult;
		// cancelOperation touches only static state, so any instance will do. It runs before the
		// callback, so a callback that calls getLocation again starts a request that this call
		// does not then tear down.
		new MyLocation().cancelOperation();
		if (result != null) {
			result.gotLocation(location);
		}
	}
}
