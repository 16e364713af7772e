/*
 * Gives the list tests a shared setup and view lookups: log in as admin, then find rows, columns
 * and dropdown entries by walking the views. The 3000dp-tall screen qualifier makes the ListView
 * lay out every row at once, so rows(), which reads only on-screen children, sees them all.
 * Dropdowns and the preview are reached through Robolectric's latest popup window, so each lookup
 * reads the popup opened last.
 */
package com.evdevex.easyimproveclient.suggest;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdevex.easyimproveclient.AppTestBase;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Config;

/** Logs in as admin and finds the suggest tab's fragments and list rows; a tall screen shows every row. */
@Config(qualifiers = "w360dp-h3000dp")
public abstract class SuggestTestBase extends AppTestBase {

	/** Logs in as admin and waits for the suggestion list's first page. */
	protected SuggestListFragment openSuggestList() {
		loginAs("admin", "admin123");
		SuggestListFragment list = waitForTop(SuggestListFragment.class);
		// The four rows are the seeded suggestions. Waiting for them ensures the first page is
		// bound before a test starts.
		waitForRows(list.getView(), 4);
		return list;
	}

	/** The row views on screen (children holding rowId), in list order. */
	protected List<View> rows(View root, int rowId) {
		ListView list = (ListView) root.findViewById(R.id.mListview);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without rowId, such as the XListView header and footer, are left out. Only
			// laid-out children are seen, hence the tall screen.
			if (list.getChildAt(i).findViewById(rowId) != null) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}

	protected List<View> rows(View root) {
		return rows(root, R.id.show_area);
	}

	protected void waitForRows(final View root, final int count) {
		waitUntil(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for an exact count, not a minimum, so a wait for 1 row after a filter does
				// not pass while the unfiltered rows are still shown.
				return rows(root).size() == count;
			}
		});
	}

	/** The suggest_item row whose description reads description. */
	protected View row(View root, String description) {
		for (View r : rows(root)) {
			// The first row whose description is exactly equal wins; no match fails the test.
			if (description.equals(text(r, R.id.tv_content))) {
				return r;
			}
		}
		throw new AssertionError("no row " + description);
	}

	protected List<String> column(View root, int rowId, int textId) {
		List<String> out = new ArrayList<String>();
		for (View r : rows(root, rowId)) {
			out.add(text(r, textId));
		}
		return out;
	}

	/** The latest popup window the app showed (expand-tab dropdown or preview). */
	protected PopupWindow latestPopup() {
		// Reads the application-wide shadow, so a popup shown by any view counts. The last popup
		// shown is returned even after it has been dismissed.
		return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the row reading label in the list view listId of the open dropdown. */
	protected void pickInPopup(int listId, String label) {
		ListView lv = (ListView) latestPopup().getContentView().findViewById(listId);
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, lv);
			if (label.equals(firstText(item))) {
				// The click goes to the freshly built item view rather than through the ListView,
				// so the entry view's own click handling is what acts.
				item.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** The labels of the open dropdown's list listId. */
	protected List<String> popupItems(int listId) {
		ListView lv = (ListView) latestPopup().getContentView().findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(firstText(lv.getAdapter().getView(i, null, lv)));
		}
		return out;
	}

	private static String firstText(View v) {
		// Searches depth-first: the first TextView in child order gives the label, and null means
		// there is none.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String t = firstText(g.getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Pulls the list down (the call the list view makes) and waits until the reload has ended. */
	protected void refresh(org.quatetix.derive.base.PullListFragment list) {
		final org.quatetix.library.views.list.xlistview.XListView lv =
				(org.quatetix.library.views.list.xlistview.XListView) list.getView().findViewById(R.id.mListview);
		final TextView hint = (TextView) lv.findViewById(R.id.xlistview_header_hint_textview);
		// Calls onRefresh directly instead of a touch pull. The wait ends once the header hint no
		// longer reads the loading text.
		list.onRefresh(lv);
		waitUntil("refresh", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !mActivity.getString(R.string.xlistview_header_hint_loading).equals(hint.getText().toString());
			}
		});
	}

	/** The view under root showing exactly this text. */
	protected View viewWithText(View root, String text) {
		// Searches depth-first for an exact match on the whole text, returning null when no view
		// shows it.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = viewWithText(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
