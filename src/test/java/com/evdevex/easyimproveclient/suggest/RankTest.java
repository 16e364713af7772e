/*
 * Checks the two ranking sub-tabs of the suggest screen, plus one teardown race. The department
 * table must show rank, name and value columns in descending order for whichever of its four sort
 * buttons is selected, with only that button drawn focused. The employee tab must do the same for
 * points and for suggestion counts. The last test holds the server at login, closes the app while
 * the ranking request waits, then releases the reply after teardown.
 */
package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.account.controller.AccountStatus;
import com.evdevex.easyimproveclient.account.controller.AccountStatusChangedListener;
import com.evdevex.easyimproveclient.suggest.ui.SuggestFragment;
import com.evdevex.easyimproveclient.suggest.ui.department.DepartmentFragment;
import com.evdevex.easyimproveclient.suggest.ui.employee.EmployeeFragment;
import com.evdevex.easyimproveclient.suggest.ui.employee.EmployeeIntegralFragment;
import com.evdevex.easyimproveclient.suggest.ui.employee.EmployeeSuggestFragment;
import com.evdevex.easyimproveclient.tabs.FragmentPagerTabGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** Department and employee rankings. */
public class RankTest extends SuggestTestBase {

	@Test
	public void departmentRankingSortsDescendingByEachButton() {
		openSuggestList();
		subTab(1);
		DepartmentFragment dep = waitForTop(DepartmentFragment.class);
		final View root = dep.getView();
		// Two department rows are expected. The first sort is by amount: 3 over 1, ranks 1 and 2.
		waitUntil("department rows", () -> rows(root, R.id.tv_amount).size() == 2);
		assertEquals(Arrays.asList("1", "2"), column(root, R.id.tv_amount, R.id.tv_num));
		assertEquals(Arrays.asList("生产部", "质量部"), column(root, R.id.tv_amount, R.id.tv_name));
		assertEquals(Arrays.asList("3", "1"), column(root, R.id.tv_amount, R.id.tv_amount));
		assertSelected(root, R.id.bt_amount);

		// Each pair is a sort button and the column it sorts. Amount comes last, so the loop also
		// checks switching back to the first sort.
		int[][] buttons = { { R.id.bt_completed, R.id.tv_completed }, { R.id.bt_percentage, R.id.tv_percentage },
				{ R.id.bt_average, R.id.tv_average }, { R.id.bt_amount, R.id.tv_amount } };
		for (int[] b : buttons) {
			root.findViewById(b[0]).performClick();
			idle();
			assertSelected(root, b[0]);
			// Columns may hold percentages; assertDescending strips the % sign before comparing.
			assertDescending(column(root, R.id.tv_amount, b[1]));
		}
	}

	@Test
	public void employeeRankingByPointsAndByCount() {
		openSuggestList();
		subTab(2);
		EmployeeFragment employees = waitForTop(EmployeeFragment.class);
		final View points = waitForTop(EmployeeIntegralFragment.class).getView();
		waitUntil("point rows", () -> rows(points, R.id.tv_score).size() == 4);
		assertEquals(Arrays.asList("1", "2", "3", "4"), column(points, R.id.tv_score, R.id.tv_num));
		assertEquals("张主管", column(points, R.id.tv_score, R.id.tv_name).get(0));
		assertDescending(column(points, R.id.tv_score, R.id.tv_score));

		// The employee tab bar is the first child of its own tabgroup. Its child 1 switches from
		// the points list to the counts list.
		ViewGroup bar = (ViewGroup) ((ViewGroup) employees.getView().findViewById(R.id.tabgroup)).getChildAt(0);
		bar.getChildAt(1).performClick();
		final View counts = waitForTop(EmployeeSuggestFragment.class).getView();
		waitUntil("count rows", () -> rows(counts, R.id.tv_score).size() == 4);
		// The top of the count ranking must be that employee, with 2 suggestions.
		assertEquals(Arrays.asList("李工", "2"), Arrays.asList(column(counts, R.id.tv_score, R.id.tv_name).get(0),
				column(counts, R.id.tv_score, R.id.tv_score).get(0)));
		assertDescending(column(counts, R.id.tv_score, R.id.tv_score));
	}

	/** The app closes while the ranking, asked for as the main screen opens, is loading: its reply is dropped. */
	@Test
	public void departmentRankingReplyAfterTheAppClosedIsDropped() {
		// A one-element array lets the lambda set the latch, because a lambda may only capture
		// effectively final locals.
		final CountDownLatch[] hold = new CountDownLatch[1];
		skipLaunchPager();
		launch();
		AccountStatusChangedListener holdOnLogin = (status, account) -> {
			// Holds the server only on the first LOGINED event, so the ranking requested as the
			// main screen opens stays unanswered.
			if (status == AccountStatus.LOGINED && hold[0] == null) {
				hold[0] = holdServer();
			}
		};
		AccountController.getInstance().addAccountStatusChangeListener(holdOnLogin);
		typeLogin("admin", "admin123", AUTH_CODE);
		waitForTop(DepartmentFragment.class);
		// The listener is removed before teardown so it does not stay registered with the
		// controller.
		AccountController.getInstance().removeAccountStatusChangeListener(holdOnLogin);
		// mController is set to null after destroy, marking the activity as gone.
		mController.pause().stop().destroy();
		mController = null;
		hold[0].countDown();
		// Releases the held reply, then idles so it is processed. The test has no assertion; it
		// fails only if handling that late reply throws.
		idleFor(1500);
	}

	/** Taps the suggest tab's sub-tab button at this position. */
	private void subTab(int position) {
		// The sub-tab buttons are the children of getTabWidgetBar by position; these tests use 1
		// for departments and 2 for employees.
		FragmentPagerTabGroup tabs = (FragmentPagerTabGroup) top(SuggestFragment.class).getView().findViewById(R.id.tabgroup);
		tabs.getTabWidgetBar().getChildAt(position).performClick();
		idle();
	}

	private void assertSelected(View root, int buttonId) {
		for (int id : new int[] { R.id.bt_amount, R.id.bt_completed, R.id.bt_percentage, R.id.bt_average }) {
			// Exactly one button must carry the focused background, and the other three the normal
			// one.
			int expected = id == buttonId ? R.drawable.shape_common_top_tab_focus_s : R.drawable.shape_common_top_tab_focus_n;
			assertEquals(expected, shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * Parses each text after removing %, for example 75% and 50% become 75.0 and 50.0. A copy
	 * sorted from high to low must equal the original list. Equal neighbours pass; a text that is
	 * not a number throws NumberFormatException.
	 */
	private static void assertDescending(List<String> texts) {
		List<Double> values = new ArrayList<Double>();
		for (String t : texts) {
			values.add(Double.parseDouble(t.replace("%", "")));
		}
		List<Double> sorted = new ArrayList<Double>(values);
		Collections.sort(sorted, Collections.reverseOrder());
		assertEquals(sorted, values);
	}
}
