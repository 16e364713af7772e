/*
 * Static toast helper. init stores the application context, layout, TextView id and a main-looper
 * Handler; toast shows at once on the main thread and posts through that Handler from other
 * threads. show runs under the class lock, cancels the previous toast and builds a new one from
 * the layout, or a plain text toast when the layout or TextView is missing. destory cancels the
 * current toast and drops queued posts.
 */
package org.quatetix.library.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.quatetix.library.log.Log;

/**
 * Shows short toasts with a custom layout from any thread. init gives the layout and the id of
 * the TextView in it; toast posts to the main looper and replaces the toast still on screen.
 */
public class Toaster {
	private static final String TAG = "Toaster";
	private static Context sContext;
	private static int sLayoutRes;
	private static int sTextViewId;
	private static Handler sHandler;
	private static Toast sToast;

	public static synchronized void init(Context context, int layoutRes, int textViewId) {
		// The application context lives as long as the process, so the static field does not hold
		// the Activity passed in.
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sLayoutRes = layoutRes;
		sTextViewId = textViewId;
		sHandler = new Handler(Looper.getMainLooper());
	}

	public static void toast(int resId) {
		Context context = sContext;
		if (context == null) {
			Log.w(TAG, "toast before init: " + resId);
			return;
		}
		toast(context.getText(resId));
	}

	public static void toast(final CharSequence text) {
		Handler handler = sHandler;
		if (handler == null) {
			Log.w(TAG, "toast before init: " + text);
			return;
		}
		// Comparing loopers tells whether the caller is on the main thread, the only thread where
		// show may run directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(text);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					show(text);
				}
			});
		}
	}

	private static synchronized void show(CharSequence text) {
		Context context = sContext;
		if (context == null) {
			return;
		}
		if (sToast != null) {
			// Cancelling first means a new call replaces the toast on screen at once instead of
			// queueing behind it.
			sToast.cancel();
		}
		Toast toast = new Toast(context);
		View view = null;
		try {
			view = LayoutInflater.from(context).inflate(sLayoutRes, null);
		} catch (Exception e) {
			Log.w(TAG, "toast layout: " + e);
		}
		// If inflation failed or the id is not in the layout, the branch below falls back to a
		// standard text toast.
		TextView textView = view == null ? null : (TextView) view.findViewById(sTextViewId);
		if (textView != null) {
			textView.setText(text);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		// Kept so the next show or destory can cancel it.
		sToast = toast;
		toast.show();
	}

	/**
	 * Cancels the toast on screen and the pending ones. The settings from init stay, because
	 * MicorApplication initialises only once per process.
	 */
	public static synchronized void destory() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
		if (sHandler != null) {
			// A null token removes every pending show posted by toast.
			sHandler.removeCallbacksAndMessages(null);
		}
	}
}
