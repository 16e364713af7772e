/*
 * Checks that on the suggestion details screen, which rows can be changed depends on the logged-in
 * role and the suggestion's stage, and that the choices picked before a submit decide the status
 * saved. It logs in as worker or admin and opens seeded suggestions 1 to 4 by id. Editability is
 * read from click listeners, and the optional blocks from their visibility. The last test drives
 * pick, submit and reopen from SuggestFlowTestBase, and a date dialog found through Robolectric's
 * ShadowDialog.
 */
package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.ui.SuggestFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestDetailsFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Rules of the suggestion details: rows editable by role, and the status each choice sends. */
public class SuggestRulesTest extends SuggestFlowTestBase {

	private boolean editable(SuggestDetailsFragment d, int id) {
		// A row counts as editable when it has a click listener, since a tap is how a row opens
		// its picker or editor. Looks are not checked.
		return d.getView().findViewById(id).hasOnClickListeners();
	}

	private void back() {
		pressBack();
		// Waits until the details leave the top, so the next openDetails starts from the list.
		waitUntil("details closed", () -> top(SuggestDetailsFragment.class) == null);
	}

	/** worker (role 员工: create, edit own while checking) may create and edit its own item only. */
	@Test
	public void workerRowsFollowItsRole() {
		SuggestListFragment list = openList("worker", "worker123");
		// The add icon in the parent SuggestFragment is visible for the worker, matching the
		// create right of its role.
		assertEquals(View.VISIBLE, top(SuggestFragment.class).getView().findViewById(R.id.iv_add).getVisibility());

		// Suggestion 1 is the worker's own and is being checked. Its description is editable,
		// while the validity block is shown but locked, and the reason and cancel blocks stay
		// hidden.
		SuggestDetailsFragment own = openDetails(list, 1);
		assertTrue(editable(own, R.id.tv_askdescribe));
		assertTrue(shown(own, R.id.ll_valid));
		assertFalse(editable(own, R.id.tv_valid));
		assertFalse(shown(own, R.id.ll_validreason));
		assertFalse(shown(own, R.id.ll_cance));
		back();

		SuggestDetailsFragment assigning = openDetails(list, 2); // another's, awaiting assignment
		assertFalse(editable(assigning, R.id.tv_askdescribe));
		assertFalse(editable(assigning, R.id.tv_classfy));
		back();

		SuggestDetailsFragment others = openDetails(list, 3);
		assertFalse(editable(others, R.id.tv_askdescribe));
		assertFalse(editable(others, R.id.tv_assigneeId));
		assertFalse(shown(others, R.id.ll_finishok));
		back();

		// Suggestion 4's point, excellent and finishok rows are locked for the worker, while
		// adminMayChangeEveryRow finds them editable.
		SuggestDetailsFragment over = openDetails(list, 4);
		assertFalse(editable(over, R.id.tv_point));
		assertFalse(editable(over, R.id.tv_excellent));
		assertFalse(editable(over, R.id.tv_finishok));
	}

	/** admin (all permissions) may audit, cancel, re-assign, score and rate. */
	@Test
	public void adminMayChangeEveryRow() {
		SuggestListFragment list = openList("admin", "admin123");
		SuggestDetailsFragment checking = openDetails(list, 1);
		assertTrue(editable(checking, R.id.tv_valid));
		assertTrue(shown(checking, R.id.ll_validreason));
		assertTrue(shown(checking, R.id.ll_cance));
		// Even with all permissions, admin cannot edit the description of suggestion 1.
		assertFalse(editable(checking, R.id.tv_askdescribe));
		back();

		SuggestDetailsFragment assigned = openDetails(list, 3);
		assertTrue(editable(assigned, R.id.tv_assigneeId));
		assertTrue(editable(assigned, R.id.tv_priority));
		assertFalse(shown(assigned, R.id.ll_finishok));
		back();

		SuggestDetailsFragment over = openDetails(list, 4);
		assertTrue(editable(over, R.id.tv_point));
		assertTrue(editable(over, R.id.tv_excellent));
		assertTrue(editable(over, R.id.tv_finishok));
		assertFalse(shown(over, R.id.ll_cance));
	}

	/** A pending cancel (8) wins over a picked assignee; undoing it resends the loaded status; 否 sends 9. */
	@Test
	public void statusSentFollowsThePendingChoice() {
		SuggestListFragment list = openList("admin", "admin123");
		SuggestDetailsFragment details = openDetails(list, 2);
		// Cancel is picked first, then an assignee. After the submit the status reads 已取消 and the
		// assignee is empty, so the pending cancel decided what was sent.
		pick(details, R.id.tv_cance, "是否取消", "是");
		pick(details, R.id.tv_assigneeId, "责任人", "李工");
		submit(details, "提交成功");
		View v = reopen(list, 2).getView();
		assertEquals("已取消", text(v, R.id.tv_status));
		assertEquals("", text(v, R.id.tv_assigneeId));
		back();

		details = openDetails(list, 1);
		pick(details, R.id.tv_cance, "是否取消", "是");
		// Picking 否 undoes the pending cancel. The validity 否 then decides, and the saved status
		// reads 无效.
		pick(details, R.id.tv_cance, "是否取消", "否");
		pick(details, R.id.tv_valid, "是否有效", "否");
		submit(details, "提交成功");
		assertEquals("无效", text(reopen(list, 1).getView(), R.id.tv_status));
		back();

		details = openDetails(list, 3);
		String plan = text(details.getView(), R.id.tv_planfinishtime);
		details.getView().findViewById(R.id.tv_planfinishtime).performClick();
		// Yesterday's date is set in the dialog and confirmed. The screen rejects it with a toast
		// and keeps the planned date it had loaded.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Tapping the plan row opened a DatePickerDialog, which is taken as the latest dialog
		// Robolectric recorded.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
				yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("计划完成的日期无法早于今天", latestToast());
		assertEquals(plan, text(details.getView(), R.id.tv_planfinishtime));
	}
}
