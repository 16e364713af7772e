/*
 * Three Robolectric tests on the app's start: a first start with the welcome screen and launch
 * pager, a start with the pager already marked seen, and two back presses on the login screen.
 * Each test builds on AppTestBase's launch and waits, with a fresh StubServer.
 */
package com.evdevex.easyimproveclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdevex.easyimproveclient.account.ui.LoginFragment;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The welcome screen, the launch pager once per version, the back key. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsThePagerThenTheLoginScreen() {
		launch();
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.welcome_layout).getVisibility());
		final LaunchPager pager = (LaunchPager) mActivity.findViewById(R.id.launcher_pager);
		waitUntil("launch pager", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(top(LoginFragment.class) == null);

		// Pages outside the pager's range are held weakly: once collected, a page is inflated again
		// when it comes back, and leaving the range again removes it.
		System.gc();
		pager.setCurrentItem(2, false);
		idle();
		pager.setCurrentItem(0, false);
		idle();
		// Back at page 0, only two pages are children, so page 2 was removed after it came back.
		assertEquals(2, pager.getChildCount());

		pager.setCurrentItem(3, false);
		idle();
		// The tap on the last page's rl_welcome4 ends the pager and leads to the login screen.
		pager.findViewById(R.id.rl_welcome4).performClick();
		waitForTop(LoginFragment.class);
		assertEquals(View.GONE, pager.getVisibility());
	}

	@Test
	public void secondStartGoesStraightToTheLoginScreen() {
		skipLaunchPager();
		launch();
		waitForTop(LoginFragment.class);
		assertEquals(View.GONE, mActivity.findViewById(R.id.launcher_pager).getVisibility());
	}

	@Test
	public void backTwiceClosesTheAppOnceDoesNot() {
		skipLaunchPager();
		launch();
		waitForTop(LoginFragment.class);

		pressBack();
		// The first press only shows the toast; no clock time passes before the second press,
		// which finishes the activity.
		assertEquals(mActivity.getString(R.string.common_second_click_exit), latestToast());
		assertFalse(mActivity.isFinishing());

		pressBack();
		assertTrue(mActivity.isFinishing());
	}
}
