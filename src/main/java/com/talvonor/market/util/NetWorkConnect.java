/*
 * Asks ConnectivityManager for the active network and reduces it to its type. isMobileConnected
 * compares that type with TYPE_MOBILE, so having no connection (-1) counts as not mobile.
 */
package com.talvonor.market.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's current network.
 */
public class NetWorkConnect {

	/**
	 * ConnectivityManager.TYPE_WIFI, TYPE_MOBILE and so on, or -1 without a connection.
	 */
	public static int getConnectedType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected is treated the same as no network.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	public static boolean isMobileConnected(Context context) {
		return getConnectedType(context) == ConnectivityManager.TYPE_MOBILE;
	}
}
