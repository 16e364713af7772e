/*
 * Shared driver for the task tests, built on AppTestBase. It logs in, opens the task tab and waits
 * for the list. Lists are read by building row views straight from their adapters, so rows need
 * not be laid out on screen. Pickers, the editor, the date dialog and expand-tab filters are
 * operated by clicks, followed by waiting for the screen to settle. Most helpers assume a
 * particular screen is on top: openDetails needs the task list, pickFromList an open ListFragment,
 * and typeInEditor an open EditFragment. Each helper waits for the next screen before returning,
 * so the calls chain in the order a user would act.
 */
package com.evdevex.easyimproveclient.task;

import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevex.easyimproveclient.AppTestBase;
import com.evdevex.easyimproveclient.MainFragment;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.ui.EditFragment;
import com.evdevex.easyimproveclient.common.ui.ListFragment;
import com.evdevex.easyimproveclient.expandtab.ExpandTabView;
import com.evdevex.easyimproveclient.tabs.FragmentPagerTabGroup;
import com.evdevex.easyimproveclient.task.ui.TaskFragment;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskDetailsFragment;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskListFragment;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;


/** Opens the task tab and drives its lists, pickers and detail screen the way a user does. */
public abstract class TaskTestBase extends AppTestBase {

	/** Seeded task descriptions. */
	protected static final String TASK1 = "装配线B地面油污易滑倒";
	protected static final String TASK2 = "更换车间照明灯管";
	protected static final String TASK3 = "清理装配线A废料区";

	/** Logs in and taps the task tab of the main screen; returns the task list once loaded. */
	protected TaskListFragment openTaskTab(String name, String pwd) {
		MainFragment main = loginAs(name, pwd);
		ViewGroup bar = (ViewGroup) main.getView().findViewById(R.id.tab_group);
		bar.getChildAt(1).performClick();
		waitForTop(TaskFragment.class);
		TaskListFragment list = waitForTop(TaskListFragment.class);
		waitForRows(list.getView());
		return list;
	}

	protected TaskFragment taskFragment() {
		return top(TaskFragment.class);
	}

	/** Taps a sub-tab of the task screen (0 list, 1 summary). */
	protected void tapSubTab(int index) {
		// Index 0 is the list and 1 the summary. idle lets the pager switch before the caller
		// looks for the new fragment.
		FragmentPagerTabGroup group = (FragmentPagerTabGroup) taskFragment().getView().findViewById(R.id.tabgroup);
		group.getTabWidgetBar().getChildAt(index).performClick();
		idle();
	}

	// ------------------------------------------------------------ fragments in any manager

	protected void waitGone(final Fragment fragment) {
		// A fragment counts as gone once isAdded is false, whether it was popped by back, submit
		// or the action icon.
		waitUntil(fragment.getClass().getSimpleName() + " closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !fragment.isAdded();
			}
		});
	}

	// ------------------------------------------------------------ lists

	protected static Adapter rows(View root) {
		// A ListView with a header or footer wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping means counts and positions cover only the data rows, not the load-more
		// footer.
		ListAdapter a = ((ListView) root.findViewById(R.id.mListview)).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected static View row(View root, int position) {
		ListView lv = (ListView) root.findViewById(R.id.mListview);
		// Builds a fresh row with no convertView, so the texts read reflect what the adapter binds
		// at the time of the call.
		return rows(root).getView(position, null, lv);
	}

	protected void waitForRows(final View root) {
		waitUntil("list rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter can still be null before the first answer, hence the null check
				// before getCount.
				return rows(root) != null && rows(root).getCount() > 0;
			}
		});
	}

	/** Waits until the list holds exactly this many rows (0 when it shows "no more data"). */
	protected void waitForCount(final View root, final int count) {
		waitUntil(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A count of 0 also matches, which the filter tests use for "no more data".
				return rows(root).getCount() == count
						&& noRequestRunning(root, count);
			}
		});
	}

	private boolean noRequestRunning(View root, int count) {
		// A refresh keeps its old rows until the answer arrives: idle a little more so a reload in flight lands.
		idleFor(300);
		// If the row count is still the expected one after 300 ms of idling, the match was not a
		// stale page about to be replaced.
		return rows(root).getCount() == count;
	}

	/** The row texts of one TextView id, in list order. */
	protected static String column(View root, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(root).getCount(); i++) {
			// Empty texts give empty fields, so rows with no text, x, y join to "|x|y".
			sb.append(i == 0 ? "" : "|").append(((TextView) row(root, i).findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** Taps the load-more footer of the list. */
	protected static void tapLoadMore(View root) {
		ListView lv = (ListView) root.findViewById(R.id.mListview);
		// Uses the wrapped adapter on purpose, so the last position is the footer rather than a
		// data row. The click only takes effect if the footer view carries its own listener.
		ListAdapter a = lv.getAdapter();
		a.getView(a.getCount() - 1, null, lv).performClick();
	}

	/** Opens a dropdown of an expand-tab bar and taps the row with this label. */
	protected void pickFilter(View root, int tab, String... labels) {
		ExpandTabView bar = (ExpandTabView) root.findViewById(R.id.expandtab_view);
		// Opens the tab's dropdown. Each label is then clicked inside that tab's panel, idling
		// between clicks so a second level, such as the month after the year, is built.
		bar.getChildAt(tab).performClick();
		idle();
		for (String label : labels) {
			assertTrue(label, clickText(rootOfPopup(bar, tab), label));
			idle();
		}
	}

	protected static String tabTitles(View root) {
		ExpandTabView bar = (ExpandTabView) root.findViewById(R.id.expandtab_view);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			sb.append(i == 0 ? "" : "|").append(bar.getTitle(i));
		}
		return sb.toString();
	}

	/** The message the list's loading page shows. */
	protected static String loadingText(View root) {
		StringBuilder sb = new StringBuilder();
		collectTexts(root.findViewById(R.id.loading_page), sb);
		return sb.toString();
	}

	private static void collectTexts(View v, StringBuilder sb) {
		// Invisible subtrees are skipped entirely, so hidden loading states add nothing.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && !(v instanceof android.widget.Button) && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText());
		}
		// ListView children are not walked because they are adapter rows, not the loading message.
		if (v instanceof ViewGroup && !(v instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static View rootOfPopup(ExpandTabView bar, int tab) {
		// The dropdown panel holds the tab's view; the lists inside are built by adapters.
		return (View) getPanelView(bar, tab);
	}

	private static Object getPanelView(ExpandTabView bar, int tab) {
		try {
			java.lang.reflect.Field f = ExpandTabView.class.getDeclaredField("mViews");
			f.setAccessible(true);
			return ((List<?>) f.get(bar)).get(tab);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks the first view showing exactly this text, searching list rows built by adapters as well. */
	protected static boolean clickText(View v, String label) {
		// Depth-first: a shown TextView with exactly this text wins, and true is returned whether
		// or not a listener handled the click.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v.performClick() || true;
		}
		// Lists are searched through their adapter because rows may not exist as children yet.
		// Only rows whose root is a TextView can match, and the shown check is skipped for them.
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			ListAdapter a = lv.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				View item = a.getView(i, null, lv);
				if (item instanceof TextView && label.equals(((TextView) item).getText().toString())) {
					// When the row has no listener of its own, the click goes through the list as
					// an item click.
					if (!item.performClick()) {
						lv.performItemClick(item, i, a.getItemId(i));
					}
					return true;
				}
			}
			return false;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (clickText(g.getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------ pickers and edits

	/** In the open ListFragment, taps the row whose name starts with this text. */
	protected void pickFromList(String name) {
		// Rows match by prefix on tv_name, or on android.R.id.text1 when that id is absent. A row
		// with a show_area is clicked there, otherwise as a list item. No match throws an
		// AssertionError naming the text.
		ListFragment list = waitForTop(ListFragment.class);
		ListView lv = (ListView) list.getView().findViewById(R.id.mListview);
		Adapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View item = a.getView(i, null, lv);
			TextView label = item.findViewById(R.id.tv_name) != null ? (TextView) item.findViewById(R.id.tv_name)
					: (TextView) item.findViewById(android.R.id.text1);
			if (label.getText().toString().startsWith(name)) {
				View area = item.findViewById(R.id.show_area);
				if (area != null) {
					area.performClick();
				} else {
					lv.performItemClick(item, i, a.getItemId(i));
				}
				// Waiting for the picker to close means the caller's next step sees the chosen
				// value.
				waitGone(list);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** In the open EditFragment, types the text and taps 完成. */
	protected void typeInEditor(String text) {
		EditFragment edit = waitForTop(EditFragment.class);
		((EditText) edit.getView().findViewById(R.id.et_write)).setText(text);
		// The 完成 button must exist and be shown, otherwise the assertion fails before the wait.
		assertTrue(clickText(edit.getView(), "完成"));
		waitGone(edit);
	}

	// ------------------------------------------------------------ task details

	/** Taps the list row with this description and waits for the details, linked suggestion included. */
	protected TaskDetailsFragment openDetails(String description) {
		final TaskListFragment list = top(TaskListFragment.class);
		waitForRows(list.getView());
		View root = list.getView();
		// The match is on the full tv_content text, so only a row whose description is exactly
		// this string is opened.
		for (int i = 0; i < rows(root).getCount(); i++) {
			View item = row(root, i);
			if (description.equals(text(item, R.id.tv_content))) {
				item.findViewById(R.id.show_area).performClick();
				return waitForDetails();
			}
		}
		throw new AssertionError("no task row " + description);
	}

	protected TaskDetailsFragment waitForDetails() {
		waitUntil("task details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TaskDetailsFragment d = top(TaskDetailsFragment.class);
				if (d == null) {
					return false;
				}
				View v = d.getView();
				// Ready means the id is filled and either there is no linked suggestion, because
				// the contact button is not visible, or its before photos have arrived.
				return text(v, R.id.tv_id).length() > 0 && (v.findViewById(R.id.bt_contact).getVisibility() != View.VISIBLE
						|| ((ViewGroup) v.findViewById(R.id.ll_mBePhotoView)).getChildCount() > 0);
			}
		});
		return top(TaskDetailsFragment.class);
	}

	/** Taps the action-bar 提交 of the details and waits for 提交成功 and the return to the list. */
	protected void submit(TaskDetailsFragment details) {
		assertTrue(clickText(details.getView(), "提交"));
		// On a failed submit the success toast never comes and the wait fails, so tests that
		// expect a failure click 提交 themselves.
		waitForToast("提交成功");
		waitGone(details);
	}

	protected boolean editable(TaskDetailsFragment details, int id) {
		TextView tv = (TextView) details.getView().findViewById(id);
		// A row counts as editable only if it is shown, has a click listener and has a right-hand
		// compound drawable (index 2 of left, top, right, bottom). Any one of these missing reads
		// as read-only.
		return tv.isShown() && tv.hasOnClickListeners() && tv.getCompoundDrawables()[2] != null;
	}

	protected boolean shown(Fragment f, int id) {
		return f.getView().findViewById(id).isShown();
	}

	/** Taps the plan date row and sets this day in the date picker. */
	protected void pickPlanDate(View details, int year, int month, int day) {
		details.findViewById(R.id.tv_planfinishtime).performClick();
		// The tap opens a DatePickerDialog, which Robolectric records as the latest dialog. The
		// month is zero-based.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
