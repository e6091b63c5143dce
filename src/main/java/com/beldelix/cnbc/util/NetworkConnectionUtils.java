/*
 * Answers whether the device is online by checking the active NetworkInfo from
 * ConnectivityManager.
 */
package com.beldelix.cnbc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionUtils {

	/**
	 * True when there is an active network and it is connected. Safe to call from worker threads.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, and that counts as
		// offline.
		return info != null && info.isConnected();
	}
}
