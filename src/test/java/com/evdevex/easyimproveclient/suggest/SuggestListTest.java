/*
 * Checks the admin's suggestion list against the seeded data: row order and fields, paging by
 * pull-to-refresh and the load-more footer, the ExpandTabView filters, and the long-press preview.
 * Every test starts from openSuggestList, which waits for the four seeded rows. Some tests first
 * add suggestions through SuggestController so that there is more than one page. Touch events go
 * straight to the XListView and layout is forced by hand, so the header's height can be read
 * without a drawn frame.
 */
package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.expandtab.ExpandTabView;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.SuggestBean;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.list.xlistview.XListView;
import org.quatetix.library.web.HttpResponse;

/** The suggestion list, its filters, the preview, refresh and load-more. */
public class SuggestListTest extends SuggestTestBase {

	/**
	 * Descriptions of the four seeded suggestions. Tests find rows and check order by these exact
	 * texts.
	 */
	private static final String K1 = "装配线A工具摆放杂乱，取用费时";
	private static final String K2 = "检验记录手工填写容易出错";
	private static final String K3 = "装配线B地面油污易滑倒";
	private static final String K4 = "物料转运路线过长";

	@Test
	public void listShowsTheSeededSuggestionsNewestFirst() {
		View root = openSuggestList().getView();
		// Newest first gives the order K3, K2, K1, K4, which is not the order of the constants'
		// numbers.
		assertEquals(Arrays.asList(K3, K2, K1, K4), column(root, R.id.show_area, R.id.tv_content));
		View row = row(root, K2);
		assertEquals("赵六", text(row, R.id.tv_title));
		assertEquals("待指派", text(row, R.id.tv_status));
		assertEquals("2", text(row, R.id.tv_good));
		assertEquals(View.GONE, row(root, K1).findViewById(R.id.ll_comment).getVisibility());
	}

	@Test
	public void pullToRefreshReloadsAndLoadMorePagesByOffset() {
		SuggestListFragment list = openSuggestList();
		View root = list.getView();
		XListView listView = (XListView) root.findViewById(R.id.mListview);
		// The eight suggestions are created on the server, but the list keeps its four loaded rows
		// until it reloads, which the next assertion checks.
		for (int i = 1; i <= 8; i++) {
			createKaizen("新建议" + i);
		}
		assertEquals(4, rows(root).size());

		// the refresh header takes no space until the list is pulled down past it
		View header = (View) root.findViewById(R.id.xlistview_header_content).getParent();
		// laidOutHeight applies the scroll step and the layout a frame would, so the header's
		// collapsed height can be read.
		waitUntil("header collapsed", () -> laidOutHeight(listView, header) == 0);
		pullDown(listView, 300);
		assertTrue(laidOutHeight(listView, header) > 0);
		assertEquals(mActivity.getString(R.string.xlistview_header_hint_loading), text(header, R.id.xlistview_header_hint_textview));
		// After the pull, 4 seeded plus 8 new suggestions give 12, yet 10 rows come back, so the
		// first page holds 10, led by the most recently created one.
		waitForRows(root, 10);
		waitUntil("header collapsed", () -> laidOutHeight(listView, header) == 0);
		assertEquals("新建议8", text(rows(root).get(0), R.id.tv_content));

		View footer = root.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		((View) footer.getParent()).performClick(); // the load-more footer
		// The load-more tap adds the remaining 2, so the list holds 12 rows and ends with K4, the
		// oldest.
		waitForRows(root, 12);
		assertEquals(K4, text(rows(root).get(11), R.id.tv_content));

		((View) footer.getParent()).performClick(); // offset 12: an empty page ends load-more
		// The footer is hidden once a page comes back empty, and the row count stays at 12.
		waitUntil("load-more off", () -> footer.getVisibility() == View.GONE);
		assertEquals(12, rows(root).size());
	}

	@Test
	public void filtersShowOnlyMatchingRowsAndTheDepartmentResetsTheArea() {
		View root = openSuggestList().getView();
		ExpandTabView tabs = (ExpandTabView) root.findViewById(R.id.expandtab_view);

		// Tabs are reached by child index: 0 status, 1 department, 2 area, 3 time, as the picks
		// below show.
		tabs.getChildAt(0).performClick();
		pickInPopup(R.id.listView, "已指派");
		waitForRows(root, 1);
		assertEquals(K3, text(rows(root).get(0), R.id.tv_content));
		assertEquals("已指派", tabs.getTitle(0));
		// Picking an entry also writes it into the tab's title and closes the dropdown.
		assertFalse(latestPopup().isShowing());
		tabs.getChildAt(0).performClick();
		pickInPopup(R.id.listView, "所有状态");
		waitForRows(root, 4);

		tabs.getChildAt(1).performClick();
		pickInPopup(R.id.listView, "生产部");
		waitForRows(root, 3);
		tabs.getChildAt(2).performClick();
		// The area list follows the picked department, so after 生产部 it offers only that
		// department's areas after 所有区域.
		assertEquals(Arrays.asList("所有区域", "装配线A", "装配线B"), popupItems(R.id.listView));
		pickInPopup(R.id.listView, "装配线A");
		waitForRows(root, 2);
		assertEquals(Arrays.asList(K1, K4), column(root, R.id.show_area, R.id.tv_content));

		tabs.getChildAt(1).performClick();
		pickInPopup(R.id.listView, "质量部");
		// Changing the department resets the area tab to 所有区域, so the new department is never
		// combined with an area of the old one.
		assertEquals("所有区域", tabs.getTitle(2));
		waitForRows(root, 1);
		assertEquals(K2, text(rows(root).get(0), R.id.tv_content));
		tabs.getChildAt(2).performClick();
		assertEquals(Arrays.asList("所有区域", "检验室"), popupItems(R.id.listView));
		// Taps the area tab again so its dropdown is left without a pick before the department tab
		// is used.
		tabs.getChildAt(2).performClick();

		tabs.getChildAt(1).performClick();
		pickInPopup(R.id.listView, "所有部门");
		waitForRows(root, 4);
		tabs.getChildAt(3).performClick();
		// The time filter has two lists: listView for the year, then listView2 for the month,
		// whose pick completes the filter.
		pickInPopup(R.id.listView, SEED_YEAR + "年");
		pickInPopup(R.id.listView2, "3月");
		waitForRows(root, 1);
		assertEquals(K1, text(rows(root).get(0), R.id.tv_content));
	}

	@Test
	public void longPressShowsThePreviewWithCreatorAndTime() {
		View root = openSuggestList().getView();
		row(root, K4).findViewById(R.id.show_area).performLongClick();
		// idle lets the long-press preview popup show before it is read.
		idle();
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		View preview = popup.getContentView();
		assertEquals("生产部 张主管", text(preview, R.id.tv_user_improve));
		assertEquals("精益求精", text(preview, R.id.tv_watchword));
		assertEquals("改善时间:" + SEED_YEAR + ".02.05~" + SEED_YEAR + ".02.20", text(preview, R.id.tv_improve_time));
		// While the preview shows, the activity window is dimmed to alpha 0.3. Dismissing it
		// restores 1.
		assertEquals(0.3f, mActivity.getWindow().getAttributes().alpha, 0.001f);

		popup.dismiss();
		assertEquals(1f, mActivity.getWindow().getAttributes().alpha, 0.001f);

		// an unfinished suggestion's range stays open
		row(root, K2).findViewById(R.id.show_area).performLongClick();
		idle();
		// K2's range has only a start, so the text ends at the tilde.
		assertEquals("改善时间:" + SEED_YEAR + ".04.15~", text(latestPopup().getContentView(), R.id.tv_improve_time));
	}

	@Test
	public void aFilterReloadsFromOffsetZeroAndBackClosesTheDropdown() {
		SuggestListFragment list = openSuggestList();
		View root = list.getView();
		for (int i = 1; i <= 8; i++) {
			createKaizen("新建议" + i);
		}
		// The refresh loads 10 of the 12 suggestions, and one footer tap brings the last 2.
		refresh(list);
		View footer = root.findViewById(R.id.xlistview_footer_content);
		((View) footer.getParent()).performClick();
		waitForRows(root, 12);

		// 9 suggestions wait for audit; had the filter kept offset 12 it would show none
		ExpandTabView tabs = (ExpandTabView) root.findViewById(R.id.expandtab_view);
		tabs.getChildAt(0).performClick();
		pickInPopup(R.id.listView, "待审核");
		waitForRows(root, 9);
		// The newest created suggestion comes first, which shows the filtered load started from
		// offset zero.
		assertEquals("新建议8", text(rows(root).get(0), R.id.tv_content));

		tabs.getChildAt(1).performClick();
		assertTrue(latestPopup().isShowing());
		// Back with a dropdown open only closes the dropdown: the activity keeps running and the 9
		// filtered rows stay.
		pressBack();
		assertFalse(latestPopup().isShowing());
		assertFalse(mActivity.isFinishing());
		assertEquals(9, rows(root).size());
	}

	/** Adds a suggestion on the server the way the create screen does, without photos. */
	/** A finger drags the list down by dy pixels and lets go. */
	private static void pullDown(XListView listView, int dy) {
		// All events share the down time t. Ten moves 10 ms apart each add dy/10, then the up
		// lands at dy; with dy 300 the moves reach y 40, 70, and so on up to 310.
		long t = android.os.SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int step = 1; step <= 10; step++) {
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 10, 10 + dy * step / 10, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/** The height the list gives this child in a frame: the scroll step its draw takes, then a layout pass. */
	private static int laidOutHeight(XListView listView, View child) {
		listView.computeScroll();
		// Measuring EXACTLY at the list's own size keeps its bounds fixed, so only its children's
		// layout changes, including the header's height.
		listView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(listView.getHeight(), View.MeasureSpec.EXACTLY));
		listView.layout(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());
		return child.getHeight();
	}

	private void createKaizen(String description) {
		// done stays 0 until a callback runs: 1 on success, 2 on error. The wait ends on either,
		// and the assertion then requires success.
		final AtomicInteger done = new AtomicInteger();
		Long me = AccountController.getInstance().getCurrentUser(mActivity).id;
		// The photo file and path lists are empty, and the creator is the logged-in user's id from
		// AccountController.
		SuggestController.getInstance().createKaizen(mActivity, "Kaizen", -1L, 1, 1, 1, description, "建议", 1, me,
				new ArrayList<File>(), new ArrayList<String>(), null, new OnReceiveListener<SuggestBean>() {
					@Override
					public void onSucceed(SuggestBean entity, HttpResponse response) {
						done.set(1);
					}

					@Override
					public void onError(SuggestBean entity, String errorMsg) {
						done.set(2);
					}
				});
		waitUntil("kaizen created", () -> done.get() != 0);
		assertEquals(1, done.get());
	}
}
