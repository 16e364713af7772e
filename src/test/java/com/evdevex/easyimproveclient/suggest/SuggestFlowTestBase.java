/*
 * Gives suggestion tests UI steps that drive the app as a user would: log in and wait for the
 * list, find a suggestion's row by its bean id, open its details, and change rows through the
 * pick-list and text-edit screens before submitting. Each step taps a view, waits with waitForTop
 * or waitUntil for the next fragment or its data, and calls idle so the next step sees a settled
 * screen. openList must come first, because every later step takes the SuggestListFragment it
 * returns. reopen expects a submit to have already closed the details.
 */
package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevex.easyimproveclient.AppTestBase;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.ui.EditFragment;
import com.evdevex.easyimproveclient.common.ui.ListFragment;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestDetailsFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;

import java.util.concurrent.Callable;


/** Steps shared by the suggestion tests: open the list, open a row, pick from lists, type text. */
public abstract class SuggestFlowTestBase extends AppTestBase {

	/** Logs in and waits until the suggestion list (tab 0 of the Suggest tab) shows its rows. */
	protected SuggestListFragment openList(String name, String pwd) {
		loginAs(name, pwd);
		final SuggestListFragment list = waitForTop(SuggestListFragment.class);
		// Waits for more than two adapter items, not just a non-null adapter, so callers start
		// only after data has been bound.
		waitUntil("list rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter a = listView(list).getAdapter();
				return a != null && a.getCount() > 2;
			}
		});
		return list;
	}

	/**
	 * Both the suggestion list and the ListFragment pickers use the view id mListview, so this one
	 * lookup serves both. The fragment's view must already exist.
	 */
	protected ListView listView(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.mListview);
	}

	/** The row position of this suggestion in the list, or -1. */
	protected int rowOf(SuggestListFragment list, long id) {
		ListAdapter a = listView(list).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Items that are not SuggestDetailBean are skipped, and the bean's boxed id is unboxed
			// with longValue for the compare.
			if (o instanceof SuggestDetailBean && ((SuggestDetailBean) o).id.longValue() == id) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row's show_area and waits until the details have loaded. */
	protected SuggestDetailsFragment openDetails(SuggestListFragment list, long id) {
		ListView lv = listView(list);
		int pos = rowOf(list, id);
		assertTrue("row " + id + " in the list", pos >= 0);
		// Builds the row view straight from the adapter at the found position instead of looking
		// for it among on-screen children, so the row need not be scrolled into view.
		View row = lv.getAdapter().getView(pos, null, lv);
		row.findViewById(R.id.show_area).performClick();
		final SuggestDetailsFragment details = waitForTop(SuggestDetailsFragment.class);
		// The details fragment is on top before its data arrives. A non-empty tv_id is the sign
		// that the suggestion has loaded, and idle then lets the remaining bindings finish.
		waitUntil("details of " + id, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(details.getView(), R.id.tv_id).length() > 0;
			}
		});
		idle();
		return details;
	}

	/** Taps a row of the details screen and picks the named entry in the ListFragment it opens. */
	protected void pick(Fragment host, int rowId, String title, String entry) {
		host.getView().findViewById(rowId).performClick();
		ListFragment lf = waitForTop(ListFragment.class);
		// COMEFROM tells which picker opened, so tapping the wrong row fails here instead of
		// picking from the wrong list.
		assertEquals(title, lf.getArguments().getString("COMEFROM"));
		ListView lv = listView(lf);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			TextView name = (TextView) row.findViewById(R.id.tv_name);
			// Two row layouts are handled. Rows without tv_name use the platform's text1, are
			// matched by prefix and are chosen through the ListView's item click. Rows with
			// tv_name must match exactly and are chosen by tapping their show_area.
			if (name == null) {
				name = (TextView) row.findViewById(android.R.id.text1);
				if (name.getText().toString().startsWith(entry)) {
					lv.performItemClick(row, i, a.getItemId(i));
					idle();
					return;
				}
			} else if (entry.equals(name.getText().toString())) {
				row.findViewById(R.id.show_area).performClick();
				idle();
				return;
			}
		}
		// No row matched, so the test fails and names both the entry and the picker.
		throw new AssertionError("no entry " + entry + " in " + title);
	}

	/** Taps a text row, types into the EditFragment it opens and taps 完成. */
	protected void write(Fragment host, int rowId, String title, String text) {
		host.getView().findViewById(rowId).performClick();
		EditFragment ef = waitForTop(EditFragment.class);
		assertEquals(title, ef.getArguments().getString("COMEFROM"));
		((EditText) ef.getView().findViewById(R.id.et_write)).setText(text);
		button(ef, "完成").performClick();
		idle();
	}

	/** The action-bar (or any) button with this text in the fragment's view. */
	protected Button button(Fragment f, String label) {
		Button b = findButton((ViewGroup) f.getView(), label);
		assertTrue("button " + label, b != null);
		return b;
	}

	/**
	 * Searches nested groups depth-first, and the first matching Button in child order wins. Null
	 * lets button fail its assertion.
	 */
	private Button findButton(ViewGroup g, String label) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
			if (v instanceof ViewGroup) {
				Button b = findButton((ViewGroup) v, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Taps 提交 on the details and waits for the toast; 提交成功 also closes the screen. */
	protected void submit(SuggestDetailsFragment details, String toast) {
		button(details, "提交").performClick();
		waitForToast(toast);
	}

	/** After a submit has closed the details, opens them again from the reloaded list. */
	protected SuggestDetailsFragment reopen(final SuggestListFragment list, final long id) {
		// Both conditions are needed: the details must be gone from the top, and the reloaded list
		// must hold the row again, before openDetails can build and tap it.
		waitUntil("details closed and row listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(SuggestDetailsFragment.class) == null && rowOf(list, id) >= 0;
			}
		});
		return openDetails(list, id);
	}

	protected boolean shown(Fragment f, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
		return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}
}
