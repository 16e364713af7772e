/*
 * Posts runnables to the main thread through one Handler bound to the main looper. The Handler is
 * created lazily on first use, and both postMain variants share it.
 */
package com.evdevex.easyimproveclient.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class Worker {

	private static Handler sMainHandler;

	/**
	 * Synchronized so two threads calling at the same time cannot create two handlers.
	 */
	private static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	public static void postMain(Runnable runnable) {
		getMainHandler().post(runnable);
	}

	public static void postMain(Runnable runnable, long delayMillis) {
		// The delay is counted from when this call is made.
		getMainHandler().postDelayed(runnable, delayMillis);
	}
}
