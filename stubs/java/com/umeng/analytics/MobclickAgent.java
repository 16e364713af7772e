/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). It only has the
 * members this app calls and records nothing; each call is written to the log.
 */
package com.umeng.analytics;

import org.quatetix.library.log.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onPageStart(String pageName) {
		Log.d(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(String pageName) {
		Log.d(TAG, "onPageEnd " + pageName);
	}
}
