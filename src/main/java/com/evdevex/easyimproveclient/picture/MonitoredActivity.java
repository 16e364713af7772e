/*
 * Activity base class that keeps a list of lifecycle listeners for helpers such as Util's
 * background jobs. Helpers register while they run and unregister when they finish. The activity
 * subclass is expected to walk mListeners from its own teardown and call onActivityDestroyed on
 * each one.
 */
package com.evdevex.easyimproveclient.picture;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity base that keeps LifeCycleListeners. Subclasses notify onActivityDestroyed from their own
 * onDestroy (CropImageActivity does). The list tolerates a listener removing itself while notified.
 */
public class MonitoredActivity extends Activity {

	/**
	 * Iteration walks a snapshot, so a listener can unregister itself from inside
	 * onActivityDestroyed without disturbing the loop.
	 */
	protected final List<LifeCycleListener> mListeners = new CopyOnWriteArrayList<LifeCycleListener>();

	public static interface LifeCycleListener {
		public void onActivityDestroyed(MonitoredActivity activity);
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		// Duplicate registrations are ignored, so each listener is called at most once per
		// notification.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		// Removing a listener that is not registered does nothing.
		mListeners.remove(listener);
	}
}
