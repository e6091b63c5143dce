package com.beldelix.cnbc.alarmutils;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityEvent;

import java.util.Collections;
import java.util.List;

/**
 * Shared instance that always reports accessibility as off, sends nothing and lists no services,
 * so callers can skip accessibility work.
 */
public final class AccessibilityManager {

	private static AccessibilityManager sInstance = new AccessibilityManager();

	private AccessibilityManager() {
	}

	/**
	 * Get the shared AccessibilityManager instance.
	 */
	public static AccessibilityManager getInstance(Context context) {

		return sInstance;
	}

	/**
	 * Returns if the accessibility in the system is enabled.
	 * 
	 * @return Always false.
	 */
	public boolean isEnabled() {

		return false;
	}

	/**
	 * Sends an {@link AccessibilityEvent}. This implementation does nothing.
	 * 
	 * @param event
	 *            The event to send.
	 * 
	 * @see #isEnabled()
	 */
	public void sendAccessibilityEvent(AccessibilityEvent event) {

	}

	/**
	 * Does nothing.
	 */
	public void interrupt() {
	}

	/**
	 * Returns the list of installed accessibility services.
	 * 
	 * @return An unmodifiable, empty list of {@link ServiceInfo}s.
	 * 
	 */
	public List<ServiceInfo> getAccessibilityServiceList() {

		// Empty on every call, so a loop over the result never runs.
		List<ServiceInfo> services = Collections.emptyList();

		return Collections.unmodifiableList(services);
	}

}
