/*
 * Runs slow work off the UI thread while a blocking progress dialog is shown. startBackgroundJob
 * shows the dialog and starts a thread running a BackgroundJob. BackgroundJob registers itself as
 * a lifecycle listener of the activity, runs the job, then posts cleanup to the given handler.
 * Cleanup unregisters the listener and dismisses the dialog. If the activity is destroyed first,
 * cleanup runs at once instead, so the dialog is never left attached to a dead window.
 */
package com.evdevex.easyimproveclient.picture;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Helpers for CropImageActivity.
 */
public class Util {

	private Util() {
	}

	/**
	 * Shows a progress dialog (not cancelable) and runs job on a new thread. When the job ends, the
	 * dialog is dismissed on handler's thread. If the activity is destroyed first, the dialog is
	 * dismissed at once.
	 */
	public static void startBackgroundJob(MonitoredActivity activity, String title, String message, Runnable job,
			Handler handler) {
		// The two booleans make the dialog indeterminate and not cancelable, so the user cannot
		// dismiss it while the job runs.
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		// BackgroundJob registers with the activity in its constructor, which runs here on the
		// calling thread before the new thread starts. A destroy during the job is therefore
		// always seen.
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	private static class BackgroundJob implements Runnable, MonitoredActivity.LifeCycleListener {
		private final MonitoredActivity mActivity;
		private final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;
		/**
		 * One shared runnable, so the pending post can be removed by identity in
		 * onActivityDestroyed.
		 */
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				// Dismissing only a dialog that still has a window and is showing makes a second
				// cleanup run a no-op.
				if (mDialog.getWindow() != null && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// The window is already gone with its activity.
					}
				}
			}
		};

		private BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mHandler = handler;
			mActivity.addLifeCycleListener(this);
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				// Posting from finally guarantees the dialog is dismissed even when the job
				// throws; the exception itself still ends the thread.
				mHandler.post(mCleanupRunner);
			}
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// Cleanup runs right away on the notifying thread. The job itself keeps running,
			// because nothing stops it.
			mCleanupRunner.run();
			// Drops a cleanup already queued by a finished job, so it does not run again after the
			// activity is gone.
			mHandler.removeCallbacks(mCleanupRunner);
		}
	}
}
