/*
 * Keeps one process-wide wake lock in a static field: acquire drops any old lock before taking a
 * new one, and release lets it go and clears the field.
 */
package com.beldelix.cnbc.alarmutils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock from the alarm broadcast until the alarm screen stops playback. It turns the
 * screen on and keeps it on while held.
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		// A lock left from an earlier broadcast is dropped, so only one is ever held.
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The flags turn the screen on when the lock is taken, and ON_AFTER_RELEASE lets it stay
		// lit a little after release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "cnbc:WakeLocker");
		// No time-out is given, so the lock stays held until release is called.
		wakeLock.acquire();
	}

	/**
	 * Safe to call when nothing is held, and any number of times.
	 */
	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
