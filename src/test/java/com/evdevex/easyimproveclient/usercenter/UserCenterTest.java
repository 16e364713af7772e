/*
 * Tests the user-centre tab of the seeded worker. It covers the profile summary, the account
 * screen's email, watchword and password edits, and the version row of the messages screen. Edits
 * go through the shared edit fragment, and each change is confirmed both on screen and after a
 * fresh login or from stored preferences.
 */
package com.evdevex.easyimproveclient.usercenter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.entity.AccountInfoBean;
import com.evdevex.easyimproveclient.usercenter.ui.MessageFragment;
import com.evdevex.easyimproveclient.usercenter.ui.MyAccountFragment;
import com.evdevex.easyimproveclient.usercenter.ui.UserCenterFragment;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.quatetix.library.persistance.SharePreferencePersistance;
import org.quatetix.library.util.AppUtil;

/** The user-centre tab, the account screen and the messages screen. */
public class UserCenterTest extends UserCenterTestBase {

	@Test
	public void profileSummaryShowsTheLoggedInUser() {
		View v = openUserCenter("worker", "worker123").getView();
		assertEquals("李工", text(v, R.id.tv_user_name));
		assertEquals("E002", text(v, R.id.tv_user_id));
		assertEquals("安全第一", text(v, R.id.tv_user_watchword));
		// Department and site are only required to be non-empty.
		assertEquals(false, text(v, R.id.tv_user_department).isEmpty());
		assertEquals(false, text(v, R.id.tv_user_site).isEmpty());
	}

	@Test
	public void editedWatchwordIsSavedAndShown() {
		final UserCenterFragment uc = openUserCenter("worker", "worker123");
		uc.getView().findViewById(R.id.iv_head).performClick();
		MyAccountFragment account = waitForTop(MyAccountFragment.class);
		assertEquals("安全第一", text(account.getView(), R.id.tv_watchword));

		account.getView().findViewById(R.id.tv_email).performClick();
		typeInEditFragment("not-an-email");
		// An invalid email is refused with a toast and the old address stays on screen.
		assertEquals("邮箱填写错误!", latestToast());
		assertEquals("worker@example.com", text(account.getView(), R.id.tv_email));

		account.getView().findViewById(R.id.tv_watchword).performClick();
		typeInEditFragment("零缺陷");
		assertEquals("零缺陷", text(account.getView(), R.id.tv_watchword));

		// 完成 saves the account screen and closes it, after which the summary shows the new
		// watchword.
		tapButton(account.getView(), "完成");
		waitForScreenClosed(MyAccountFragment.class);
		assertEquals("零缺陷", text(uc.getView(), R.id.tv_user_watchword));

		// The server kept it: the next login shows it too.
		assertEquals("零缺陷", text(logOutAndIn(uc, "worker", "worker123").getView(), R.id.tv_user_watchword));
	}

	@Test
	public void changedPasswordLogsIn() {
		UserCenterFragment uc = openUserCenter("worker", "worker123");
		uc.getView().findViewById(R.id.iv_head).performClick();
		MyAccountFragment account = waitForTop(MyAccountFragment.class);
		account.getView().findViewById(R.id.tv_change_user_pwd).performClick();
		typeInEditFragment("newpass1");
		// the user leaves the screen before the replies come: the new password is still kept
		CountDownLatch hold = holdServer();
		tapButton(account.getView(), "完成");
		pressBack();
		waitForScreenClosed(MyAccountFragment.class);
		hold.countDown();
		waitForToast("密码修改成功!");
		// The new password is stored in shared preferences under the account_info key even though
		// its screen was already closed.
		assertEquals("newpass1", new SharePreferencePersistance().restoreBean(mActivity,
				"com.evdevex.easyimproveclient.account_info", AccountInfoBean.class).pwd);

		// Logging in with the new password proves the server accepted it as well.
		logOutAndIn(uc, "worker", "newpass1");
	}

	@Test
	public void messagesScreenShowsTheAppVersion() {
		openUserCenter("worker", "worker123").getView().findViewById(R.id.tv_user_message).performClick();
		MessageFragment message = waitForTop(MessageFragment.class);
		// The version row must match the app's own version name as read by AppUtil.
		assertEquals(AppUtil.getAppVersionName(mActivity), text(message.getView(), R.id.tv_version));
	}
}
