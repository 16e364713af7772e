/*
 * Runs one background job per execute call. onPreExecute runs synchronously on whichever thread
 * calls execute, doInBackground runs on a daemon thread from a pool shared by all instances, and
 * onPostExecute is posted to the main looper with the result and the taskId. No per-run state is
 * kept, so overlapping runs of one instance share only whatever fields a subclass adds.
 */
package org.quatetix.library.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * AsyncTask-like helper: doInBackground runs on a worker thread, progress and the result are
 * delivered on the main looper. One instance may be executed any number of times; each run is
 * told apart by its taskId, which is handed back to onPostExecute.
 */
public abstract class PlusAsyncTask {

	/**
	 * One pool serves every instance; a cached pool reuses idle threads and creates new ones on
	 * demand, with no cap on concurrent runs.
	 */
	private static final Executor sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		// Counts threads for their names; newThread is synchronized because the pool may create
		// threads from several callers at once.
		private int mCount;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "PlusAsyncTask #" + (++mCount));
			// Daemon threads do not keep the process from exiting while a run is still busy.
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 主线程执行，doInBackground之前
	 */
	public void onPreExecute() {
	}

	/**
	 * 子线程执行
	 */
	public abstract Object doInBackground(Object... params);

	/**
	 * 主线程执行，publishProgress的结果
	 */
	public void onProgressUpdate(Object... values) {
	}

	/**
	 * 主线程执行，doInBackground的结果
	 */
	public void onPostExecute(Object result, String taskId) {
	}

	/**
	 * 在子线程中调用，values在主线程交给onProgressUpdate
	 */
	protected void publishProgress(final Object... values) {
		// Progress goes to the same main looper as the result, so values published inside
		// doInBackground reach onProgressUpdate before onPostExecute.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	/**
	 * 执行任务
	 * 
	 * @param taskId
	 *            任务标识，原样传给onPostExecute
	 * @param params
	 *            传给doInBackground的参数
	 */
	public void execute(final String taskId, final Object... params) {
		onPreExecute();
		final Handler handler = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// If doInBackground throws, nothing is posted, so onPostExecute is never called
				// for that run.
				final Object result = doInBackground(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result, taskId);
					}
				});
			}
		});
	}
}
