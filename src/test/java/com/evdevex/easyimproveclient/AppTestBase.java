/*
 * Shared JUnit base for the app's Robolectric tests: each test gets a fresh StubServer on
 * SERVER_URL's port, which is stopped after the activity is closed. Tests call launch or loginAs,
 * then drive the UI and wait with waitUntil, which advances the main looper while the app's
 * background threads answer. Helpers find fragments by type across nested fragment managers, read
 * toasts, pause the server with holdServer, fake camera and crop results, and switch the network
 * state. launch must come before any helper that reads mActivity.
 */
package com.evdevex.easyimproveclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.evdevex.easyimproveclient.account.ui.LoginFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.quatetix.derive.MicorApplication;
import org.quatetix.library.persistance.SharePreferencePersistance;
import org.quatetix.library.util.AppUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the server stand-in on the port SERVER_URL names, launches MainActivity the way the
 * launcher does, and waits on the main looper while the app's background requests run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Typed into the login screen's et_register field by loginAs.
	 */
	protected static final String AUTH_CODE = "EASY2024";
	/** The server stand-in keeps its seeded items in last year. */
	protected static final String SEED_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);

	protected StubServer mServer;
	protected ActivityController<MainActivity> mController;
	protected MainActivity mActivity;

	@Before
	public void startServer() throws Exception {
		// Each Robolectric test has a new Application in the same process: let the library's
		// one-time init run again for it.
		Field inited = MicorApplication.class.getDeclaredField("isInited");
		// The flag is private, so it is reached by reflection and cleared on the current instance.
		inited.setAccessible(true);
		inited.setBoolean(MicorApplication.getInstance(), false);
		// The process-wide ImageLoader is destroyed so the new Application starts from an
		// uninitialized loader.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// The port comes from the SERVER_URL resource; a URL without an explicit port would give
		// -1.
		mServer = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication()
				.getString(R.string.SERVER_URL)).getPort());
	}

	@After
	public void tearDown() {
		try {
			if (mController != null) {
				// Drives the activity to its end and runs what it posted, before the server goes
				// away.
				mController.pause().stop().destroy();
				idle();
			}
		} finally {
			// Stopped even when closing the activity fails, so the next test can bind the port.
			if (mServer != null) {
				mServer.stop();
			}
		}
	}

	protected MainActivity launch() {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		return mActivity;
	}

	/** Marks the launch pager as seen for this version, as MainActivity does after it. */
	protected void skipLaunchPager() {
		new SharePreferencePersistance().write(RuntimeEnvironment.getApplication(),
				"com.evdevex.easyimproveclient.launchpage",
				AppUtil.getAppVersionName(RuntimeEnvironment.getApplication()));
	}

	protected void idle() {
		// Runs the tasks already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, with its clock, until the condition holds or 20 s have passed. */
	protected void waitUntil(String what, Callable<Boolean> condition) {
		// The deadline is wall-clock time, so it holds however far the looper clock moves: each
		// round moves that clock 50 ms and sleeps 10 ms for the background threads, so a 20 s wait
		// can advance it by up to about 100 s.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// assertTrue(false) throws AssertionError, which the first catch passes on
					// unwrapped.
					assertTrue("timed out waiting for " + what, false);
				}
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			// Checked exceptions from the condition or the sleep become RuntimeException, so
			// callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** The newest shown fragment of this type in the activity, nested ones included, or null. */
	protected <F extends Fragment> F top(Class<F> type) {
		return top(mActivity.getSupportFragmentManager(), type);
	}

	/**
	 * Walks the list in order and then each fragment's child manager, so the last match wins and a
	 * nested match overrides its parent; a match must be added, have a view and not be removing.
	 */
	private <F extends Fragment> F top(FragmentManager fm, Class<F> type) {
		// A null list means this manager holds no fragments.
		if (fm.getFragments() == null) {
			return null;
		}
		F found = null;
		for (Fragment f : fm.getFragments()) {
			// The list can hold null slots, which are skipped.
			if (f == null || !f.isAdded()) {
				continue;
			}
			if (type.isInstance(f) && f.getView() != null && !f.isRemoving()) {
				found = type.cast(f);
			}
			F inner = top(f.getChildFragmentManager(), type);
			if (inner != null) {
				found = inner;
			}
		}
		return found;
	}

	protected <F extends Fragment> F waitForTop(final Class<F> type) {
		waitUntil(type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(type) != null;
			}
		});
		return top(type);
	}

	protected void waitForToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(latestToast());
			}
		});
	}

	/** The text of the last toast, which Toaster shows in its own common_toast view. */
	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// A toast with its own view has its text read from that view's message TextView; otherwise
		// ShadowToast's text is used.
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types into the login screen and taps 登录. */
	protected void typeLogin(String name, String pwd, String authCode) {
		LoginFragment login = waitForTop(LoginFragment.class);
		View v = login.getView();
		((EditText) v.findViewById(R.id.et_name)).setText(name);
		((EditText) v.findViewById(R.id.et_pwd)).setText(pwd);
		((EditText) v.findViewById(R.id.et_register)).setText(authCode);
		// This only taps; callers wait for the outcome, such as a toast or MainFragment.
		v.findViewById(R.id.bt_login).performClick();
	}

	/** Starts the app past the pager, logs in and waits for the main screen. */
	protected MainFragment loginAs(String name, String pwd) {
		// The preference is written before launch, so the first start already skips the pager.
		skipLaunchPager();
		launch();
		typeLogin(name, pwd, AUTH_CODE);
		return waitForTop(MainFragment.class);
	}

	/**
	 * Makes the server stand-in answer nothing until the returned latch is counted down: requests
	 * sent meanwhile stay in flight, and their replies come afterwards.
	 */
	protected CountDownLatch holdServer() {
		try {
			// The store object is private, so it is read by reflection in order to lock on it.
			Field field = StubServer.class.getDeclaredField("mStore");
			field.setAccessible(true);
			final Object store = field.get(mServer);
			final CountDownLatch held = new CountDownLatch(1);
			final CountDownLatch release = new CountDownLatch(1);
			// The helper thread takes the store's monitor and keeps it until release is counted
			// down.
			new Thread(() -> {
				synchronized (store) { // the stand-in answers each call while holding its store
					held.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}).start();
			// Returning only after the lock is held means no reply can go out after holdServer
			// returns.
			held.await();
			return release;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper, with its clock, for this long, so that replies still on their way land. */
	protected void idleFor(long millis) {
		final long end = System.currentTimeMillis() + millis;
		// The wait ends once wall-clock time reaches end; at 50 ms per round, idleFor(1000) moves
		// the looper clock by at most about 5 s.
		waitUntil("the replies on their way", () -> System.currentTimeMillis() >= end);
	}

	/**
	 * Taps the photo-add cell, takes 相机 in the chooser it opens and leaves the camera without a
	 * photo: no crop follows.
	 */
	protected void cancelCamera(View addCell) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addCell.performClick();
		idle();
		// Item index 1 is the chooser's second list entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// Takes the queued camera intent off the activity, so the check at the end sees only later
		// starts.
		ShadowActivity.IntentForResult camera = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Delivers a cancel with no data, as leaving the camera does.
		shadowOf(mActivity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
	}

	/** The device loses (false) or regains (true) its network. */
	protected void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	/** A real image file in the app's files dir (a copy of a seed photo), as the crop step leaves one. */
	protected String photo(String name) throws Exception {
		File dst = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.copy(new File("stubs/server/photos/before1.png").toPath(), dst.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return dst.getAbsolutePath();
	}

	/**
	 * Taps the empty cell of a details screen's before (ll_mBePhotoView) or after (ll_mAfPhotoView)
	 * photos, then hands in a cropped file as CropImageActivity does.
	 */
	protected void addPhoto(Fragment details, int cellsId, String path) {
		ViewGroup cells = (ViewGroup) details.getView().findViewById(cellsId);
		// The last child of the photo row is its empty cell.
		View cell = cells.getChildAt(cells.getChildCount() - 1);
		cell.findViewById(R.id.iv_pic).performClick();
		idle();
		// the chooser (图册/相机) is open; the camera and crop run outside the app, so close it
		// and hand in the crop result
		ShadowDialog.getLatestDialog().dismiss();
		// The result goes straight to the fragment, with the path in the data extra.
		details.onActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("data", path));
		idle();
	}

	/** The hardware back key: down, then up. */
	protected void pressBack() {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
