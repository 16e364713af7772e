/*
 * Drives the login screen through the base-class helpers. A good login lands on MainFragment. Each
 * blank field or a wrong password leaves only a toast, with LoginFragment still on top. A saved
 * login skips the login screen when the app is relaunched.
 */
package com.evdevex.easyimproveclient.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evdevex.easyimproveclient.MainFragment;
import com.evdevex.easyimproveclient.account.ui.LoginFragment;

import org.junit.Test;

/** Log in, its error paths, and auto-login. */
public class LoginTest extends AccountTestBase {

	@Test
	public void loginOpensTheMainScreen() {
		MainFragment main = loginAs("worker", "worker123");
		assertNotNull(main);
		assertNull(top(LoginFragment.class));
	}

	@Test
	public void emptyFieldsAndWrongPasswordStayOnTheLoginScreen() {
		skipLaunchPager();
		launch();
		// The three blank-field cases run in order: username, then password, then auth code. In
		// each, the other two fields are filled, so each toast names exactly one missing field.
		typeLogin("", "worker123", AUTH_CODE);
		waitForToast("用户名不能为空");
		typeLogin("worker", "", AUTH_CODE);
		waitForToast("密码不能为空");
		typeLogin("worker", "worker123", "");
		waitForToast("授权码不能为空");

		typeLogin("worker", "wrong", AUTH_CODE);
		waitForToast("用户名或密码错误");
		assertNotNull(top(LoginFragment.class));
		assertNull(top(MainFragment.class));
	}

	@Test
	public void relaunchAfterLoginGoesStraightToTheMainScreen() {
		loginAs("worker", "worker123");
		// After a successful login, relaunching must reach MainFragment without LoginFragment ever
		// being on top.
		relaunch();
		waitForTop(MainFragment.class);
		assertNull(top(LoginFragment.class));
	}
}
