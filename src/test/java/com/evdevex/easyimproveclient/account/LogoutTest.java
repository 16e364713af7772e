/*
 * Checks both ways back to the login screen: the user centre exit button with its confirm dialog,
 * and a request made after the server restarts. The relaunch after exiting shows that the logout
 * also cleared the stored login, not just the screen.
 */
package com.evdevex.easyimproveclient.account;

import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evdevex.easyimproveclient.MainFragment;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.ui.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log out from the user centre, and the forced logout on an expired token. */
public class LogoutTest extends AccountTestBase {

	@Test
	public void exitFromTheUserCentreShowsLoginAndForgetsTheLogin() {
		loginAs("worker", "worker123");
		mActivity.findViewById(R.id.tab_usercenter).performClick();
		idle();
		mActivity.findViewById(R.id.bt_exit).performClick();
		// The exit button only opens a confirm dialog; the logout happens when its positive button
		// is pressed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForTop(LoginFragment.class);
		assertNull(top(MainFragment.class));

		relaunch();
		waitForTop(LoginFragment.class);
		assertNull(top(MainFragment.class));
	}

	@Test
	public void anExpiredTokenBringsBackTheLoginScreen() throws Exception {
		loginAs("worker", "worker123");
		// After the restart the token issued at login is no longer accepted, so the next request
		// from the task tab must send the app back to LoginFragment.
		restartServer();
		mActivity.findViewById(R.id.tab_task).performClick();
		waitForTop(LoginFragment.class);
		assertNull(top(MainFragment.class));
	}
}
