/*
 * Forwards to android.util.Log only when BuildConfig.DEBUG is true. The Context variant uses the
 * caller's simple class name as the tag, and "CrmLog" when the context is null.
 */
package com.talvonor.market.util;

import android.content.Context;
import android.util.Log;

import com.talvonor.market.BuildConfig;

/**
 * Logging that only speaks in debug builds.
 */
public class CrmLog {

	public static void LOG(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void LOG(Context context, String msg) {
		LOG(context == null ? "CrmLog" : context.getClass().getSimpleName(), msg);
	}

	public static void LOG_I(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
