/*
 * Checks the user-centre lists of the logged-in worker: my suggestions with load more, a like that
 * persists on rebind and the status filter, and my tasks by status. It uses the helpers of
 * UserCenterTestBase, where rows returns a count and pickFilter selects by position. The local
 * waitForRows waits for an exact count on top of them.
 */
package com.evdevex.easyimproveclient.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.usercenter.ui.MySuggestFragment;
import com.evdevex.easyimproveclient.usercenter.ui.MyTaskFragment;

import java.util.concurrent.Callable;

import org.junit.Test;

/** My suggestions and my tasks, with the status filter and load more. */
public class MyListsTest extends UserCenterTestBase {

	@Test
	public void mySuggestionsFilterByStatusAndLoadMore() {
		openUserCenter("worker", "worker123").getView().findViewById(R.id.tv_user_suggest).performClick();
		final View v = waitForTop(MySuggestFragment.class).getView();
		// Only kaizens 1 and 3 belong to the worker, so the first page holds both.
		waitForRows(v, 2); // kaizens 1 and 3 are the worker's

		loadMoreFooter(v).performClick(); // the next page is empty: load more turns off
		waitUntil("load more off", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Once a load more returns an empty page, the footer drops its click listener, and
				// that is what is polled.
				return !loadMoreFooter(v).hasOnClickListeners();
			}
		});
		assertEquals(2, rows(v));

		// a like on kaizen 3 (已指派, so its row shows the like bar) stays when the row is bound again
		final ListView lv = (ListView) v.findViewById(R.id.mListview);
		final ListAdapter items = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Row order is not fixed, so the position of kaizen 3 is found from the item's id.
		final int k3 = ((SuggestDetailBean) items.getItem(0)).id == 3 ? 0 : 1;
		final View row = items.getView(k3, null, lv);
		assertEquals("0", text(row, R.id.tv_good));
		row.findViewById(R.id.ll_goodarea).performClick();
		waitUntil("liked", () -> "1".equals(text(row, R.id.tv_good)));
		// Binding the row again from the adapter must still show 1 and a disabled like area, so
		// the like is held in the item, not only in the clicked view.
		View again = items.getView(k3, null, lv);
		assertEquals("1", text(again, R.id.tv_good));
		assertFalse(again.findViewById(R.id.ll_goodarea).isEnabled());

		// Position 1 of the status dropdown; the tab title then shows its label.
		pickFilter(v, 0, 1); // 待审核
		assertEquals("待审核", ((TextView) ((ViewGroup) v.findViewById(R.id.expandtab_view)).getChildAt(0)).getText().toString());
		waitForRows(v, 1);
	}

	@Test
	public void myTasksShowWhatIsAssignedToMeByStatus() {
		openUserCenter("worker", "worker123").getView().findViewById(R.id.tv_user_task).performClick();
		View v = waitForTop(MyTaskFragment.class).getView();
		// The worker's only assigned task is task 3, already finished, so the 已指派 filter yields 0
		// rows.
		waitForRows(v, 1); // task 3, finished

		pickFilter(v, 0, 2); // 已指派
		waitForRows(v, 0);

		pickFilter(v, 0, 3); // 已完成
		waitForRows(v, 1);
	}

	/**
	 * Unlike the task helpers, this compares the row count exactly, with no extra idling.
	 */
	private void waitForRows(final View v, final int count) {
		waitUntil(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(v) == count;
			}
		});
	}
}
