/*
 * Extends AppTestBase for the account tests with helpers that start activities linked from the
 * login screen, restart the app or StubServer, and type into fields.
 */
package com.evdevex.easyimproveclient.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.evdevex.easyimproveclient.AppTestBase;
import com.evdevex.easyimproveclient.MainActivity;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.ui.LoginFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Helpers for the account screens. */
public abstract class AccountTestBase extends AppTestBase {

	/** Taps a link on the login screen and starts the activity it asked for. */
	protected <A extends Activity> A openFromLogin(int linkId, Class<A> type) {
		LoginFragment login = waitForTop(LoginFragment.class);
		login.getView().findViewById(linkId).performClick();
		// The started intent is taken off the queue and checked against the expected class before
		// the activity is built.
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The new activity runs under its own controller, not mController.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Closes the app and starts it again. */
	protected MainActivity relaunch() {
		mController.pause().stop().destroy();
		idle();
		// launch replaces mController and mActivity; stored preferences stay.
		return launch();
	}

	/** Stops the server stand-in and starts a fresh one: every token it gave out is now unknown. */
	protected void restartServer() throws Exception {
		// The old server stops first so the new one can bind the same port.
		mServer.stop();
		mServer = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication()
				.getString(R.string.SERVER_URL)).getPort());
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
