/*
 * Checks which detail rows each seeded user may edit and which status a submit sends. Rows are
 * probed with TaskTestBase.editable and shown on tasks TASK1 to TASK3 in their seeded states. Most
 * steps close the details with the action icon instead of submitting, so the next open starts from
 * unchanged data; only the reject and cancel test submits.
 */
package com.evdevex.easyimproveclient.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.ui.ListFragment;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskDetailsFragment;

import org.junit.Test;

/** The rules of the task details: which detail rows each user may edit, and the status each choice sends. */
public class TaskRulesTest extends TaskTestBase {

	@Test
	public void adminMayEditWhatEachStatusAllows() {
		openTaskTab("admin", "admin123");

		// 2 待指派, created by admin: everything but the finish rows
		TaskDetailsFragment d = openDetails(TASK2);
		for (int id : new int[] {R.id.tv_department, R.id.tv_area, R.id.tv_assigneeId, R.id.tv_planfinishtime,
				R.id.tv_taskdescribe, R.id.tv_priority, R.id.tv_cance}) {
			// The resource entry name is the assertion message, so a failure names the row that
			// was wrong.
			assertTrue(d.getResources().getResourceEntryName(id), editable(d, id));
		}
		assertFalse(shown(d, R.id.ll_finishok));
		assertFalse(shown(d, R.id.bt_contact));
		// a plan date before today is refused
		pickPlanDate(d.getView(), 2025, 0, 1);
		assertEquals("计划完成的日期无法早于今天", latestToast());
		assertEquals("", text(d.getView(), R.id.tv_planfinishtime));
		close(d);

		// 1 已指派 by admin to leader: re-assign under TaskModifyAssignSiteItem, but no finish rows
		d = openDetails(TASK1);
		assertFalse(editable(d, R.id.tv_department));
		assertTrue(editable(d, R.id.tv_assigneeId));
		assertTrue(editable(d, R.id.tv_cance));
		assertFalse(shown(d, R.id.ll_finishok));
		d.getView().findViewById(R.id.tv_assigneeId).performClick();
		ListFragment picker = waitForTop(ListFragment.class);
		// The assignee picker receives its permission key in its arguments under "PERMISSION".
		assertEquals("TaskModifyAssignSiteItem", picker.getArguments().getString("PERMISSION"));
		pickFromList("张主管");
		close(d);

		// 3 已完成, assigned by leader: admin may score it, not confirm it
		d = openDetails(TASK3);
		assertTrue(editable(d, R.id.tv_point));
		assertFalse(editable(d, R.id.tv_finishok));
		// Even without confirm rights on the finish row, admin still has a shown 提交 for TASK3.
		assertTrue(clickText(d.getView(), "提交"));
	}

	@Test
	public void workerMayOnlySubmitAsIs() {
		openTaskTab("worker", "worker123");

		TaskDetailsFragment d = openDetails(TASK2);
		for (int id : new int[] {R.id.tv_department, R.id.tv_area, R.id.tv_assigneeId, R.id.tv_planfinishtime,
				R.id.tv_taskdescribe, R.id.tv_priority}) {
			assertFalse(d.getResources().getResourceEntryName(id), editable(d, id));
		}
		// worker sees the assignee row but not the cancel row on TASK2.
		assertFalse(shown(d, R.id.ll_cance));
		assertTrue(shown(d, R.id.ll_assigneeId));
		close(d);

		// someone else's task in progress: no finish rows, no after photos
		d = openDetails(TASK1);
		assertFalse(shown(d, R.id.ll_finishok));
		assertFalse(shown(d, R.id.ll_mAPhotoView));
		assertFalse(editable(d, R.id.tv_assigneeId));
		close(d);

		// worker finished task 3: neither confirm nor score is theirs
		d = openDetails(TASK3);
		// The finish row is shown on TASK3 but neither it nor the point row is editable for
		// worker.
		assertTrue(shown(d, R.id.ll_finishok));
		assertFalse(editable(d, R.id.tv_finishok));
		assertFalse(editable(d, R.id.tv_point));
	}

	@Test
	public void statusSentFollowsRejectAndCancel() {
		View list = openTaskTab("leader", "leader123").getView();

		// the assigner rejects the finished task 3: back to 已指派
		TaskDetailsFragment d = openDetails(TASK3);
		// leader assigned TASK3, so leader may confirm or reject it but not score it.
		assertTrue(editable(d, R.id.tv_finishok));
		assertFalse(editable(d, R.id.tv_point));
		d.getView().findViewById(R.id.tv_finishok).performClick();
		pickFromList("驳回");
		submit(d);
		assertEquals("已指派", text(openDetails(TASK3).getView(), R.id.tv_status));
		// The reopen on the line above leaves a details screen on top, which is closed here before
		// the next task is opened.
		close(top(TaskDetailsFragment.class));

		// cancel (department right) then pick an assignee: the cancel stands, no assignee is sent
		d = openDetails(TASK2);
		d.getView().findViewById(R.id.tv_cance).performClick();
		pickFromList("是");
		d.getView().findViewById(R.id.tv_assigneeId).performClick();
		pickFromList("李工");
		submit(d);
		View again = openDetails(TASK2).getView();
		assertEquals("已取消", text(again, R.id.tv_status));
		// After a cancel, the assignee picked later is not sent: the reopened task is 已取消 with an
		// empty assignee row.
		assertEquals("", text(again, R.id.tv_assigneeId));
	}

	/**
	 * Leaves the details through the action icon and waits until the fragment is detached. Nothing
	 * is submitted.
	 */
	private void close(TaskDetailsFragment d) {
		d.getView().findViewById(R.id.common_action_icon).performClick();
		waitGone(d);
	}
}
