/*
 * Runs the two password flows reachable from the login screen. Each is proved by logging in with
 * the new password afterwards. The forgot flow reads the verification code from the server's
 * record of the last mail sent to the user, so the test never needs to know the code in advance.
 */
package com.evdevex.easyimproveclient.account;

import static org.junit.Assert.assertTrue;

import com.evdevex.easyimproveclient.MainFragment;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.ui.ChangePwdActivity;
import com.evdevex.easyimproveclient.account.ui.ForgotPwdActivity;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Forgot password (mail code, reset) and change password before login. */
public class PasswordTest extends AccountTestBase {

	@Test
	public void forgotPasswordMailsACodeThatResetsThePassword() {
		skipLaunchPager();
		launch();
		final ForgotPwdActivity forgot = openFromLogin(R.id.tv_forgot_pwd, ForgotPwdActivity.class);
		type(forgot, R.id.et_name, "worker");
		type(forgot, R.id.et_authCode, AUTH_CODE);
		type(forgot, R.id.et_email, "worker@example.com");
		forgot.findViewById(R.id.get_verify_code).performClick();
		waitForToast("邮箱已发生至您的邮箱请及时查收!");

		// The capture group takes the digits that follow the code label in the mail body; find()
		// fails the test if the mail holds no such number.
		Matcher code = Pattern.compile("验证码是 (\\d+)").matcher(mServer.lastMail("worker"));
		assertTrue(code.find());
		type(forgot, R.id.et_verifycode, code.group(1));
		type(forgot, R.id.et_pwd_new, "newpass1");
		forgot.findViewById(R.id.bt_commit).performClick();
		waitForToast("密码已修改成功!");
		// The reset screen finishes some time after its toast, so isFinishing is polled rather
		// than asserted once. Only then is the login typed on the screen underneath.
		waitUntil("the screen closes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return forgot.isFinishing();
			}
		});

		typeLogin("worker", "newpass1", AUTH_CODE);
		waitForTop(MainFragment.class);
	}

	@Test
	public void changePasswordBeforeLoginThenTheNewOneLogsIn() {
		skipLaunchPager();
		launch();
		final ChangePwdActivity change = openFromLogin(R.id.tv_change_pwd, ChangePwdActivity.class);
		type(change, R.id.et_name, "worker");
		type(change, R.id.et_authCode, AUTH_CODE);
		type(change, R.id.et_pwd_old, "worker123");
		type(change, R.id.et_pwd_new, "newpass2");
		change.findViewById(R.id.bt_commit).performClick();
		waitForToast("密码修改成功!");
		// Unlike the forgot flow, this screen is already finishing when its success toast appears,
		// so a single assertion is enough.
		assertTrue(change.isFinishing());

		typeLogin("worker", "newpass2", AUTH_CODE);
		waitForTop(MainFragment.class);
	}
}
