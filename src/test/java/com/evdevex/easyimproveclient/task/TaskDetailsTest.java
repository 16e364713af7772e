/*
 * Drives the task details screen the way a user does, through the TaskTestBase helpers. Each test
 * logs in as a seeded user, opens the task tab and opens one seeded task by its description. It
 * then changes detail rows through list pickers, the text editor or the date dialog, and submits.
 * Each change is checked by opening the same task again from the list, so the assertions read what
 * the server returned after the submit, not the edited screen. The tests rely on the seeded
 * people, statuses and plan dates, and on SEED_YEAR, which is inherited.
 */
package com.evdevex.easyimproveclient.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.ui.ListFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestDetailsFragment;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskDetailsFragment;

import java.util.Calendar;

import org.junit.Test;
import org.quatetix.derive.web.ResultCode;

/** Task details, the linked suggestion, and every change submitted from the details. */
public class TaskDetailsTest extends TaskTestBase {

	@Test
	public void detailsShowTheTaskAndItsLinkedSuggestion() {
		openTaskTab("admin", "admin123");
		// openDetails waits until the id row is filled and, when the contact button is visible,
		// until the before photos have arrived, so the photo count checked below is stable.
		TaskDetailsFragment details = openDetails(TASK1);
		View v = details.getView();
		assertEquals("1", text(v, R.id.tv_id));
		assertEquals("生产部", text(v, R.id.tv_department));
		assertEquals("装配线B", text(v, R.id.tv_area));
		assertEquals("已指派", text(v, R.id.tv_status));
		assertEquals("王管理", text(v, R.id.tv_creator));
		assertEquals("王管理", text(v, R.id.tv_designateder));
		assertEquals("张主管", text(v, R.id.tv_assigneeId));
		// Plan dates are rendered as year.MM.dd, so the seeded 30 June reads SEED_YEAR + ".06.30".
		assertEquals(SEED_YEAR + ".06.30", text(v, R.id.tv_planfinishtime));
		assertEquals(TASK1, text(v, R.id.tv_taskdescribe));
		// the suggestion's two before photos, read-only
		assertTrue(shown(details, R.id.ll_mBPhotoView));
		ViewGroup before = (ViewGroup) v.findViewById(R.id.ll_mBePhotoView);
		assertEquals(2, before.getChildCount());
		// Read-only is checked through the per-photo delete button, which stays hidden on the
		// first before photo.
		assertFalse(before.getChildAt(0).findViewById(R.id.btn_photo_delete).isShown());

		v.findViewById(R.id.bt_contact).performClick();
		SuggestDetailsFragment suggestion = waitForTop(SuggestDetailsFragment.class);
		// The suggestion screen fills its rows after its own request, so the description is polled
		// rather than asserted at once.
		waitUntil("suggestion 3", () -> "装配线B地面油污易滑倒".equals(text(suggestion.getView(), R.id.tv_askdescribe)));
	}

	@Test
	public void creatorChangesDepartmentAndArea() {
		openTaskTab("admin", "admin123");
		// The first half submits an untouched copy of the screen, so a back-out that leaked a
		// choice would show up in the reopened values below.
		TaskDetailsFragment kept = openDetails(TASK2);
		String department = text(kept.getView(), R.id.tv_department);
		String area = text(kept.getView(), R.id.tv_area);
		// backing out of the picker chooses nothing, on screen and on the server
		kept.getView().findViewById(R.id.tv_area).performClick();
		ListFragment picker = waitForTop(ListFragment.class);
		pressBack();
		waitGone(picker);
		assertEquals(area, text(kept.getView(), R.id.tv_area));
		// submit closes the details, which is why every later check opens the task again.
		submit(kept);

		TaskDetailsFragment details = openDetails(TASK2);
		View v = details.getView();
		assertEquals(department, text(v, R.id.tv_department));
		assertEquals(area, text(v, R.id.tv_area));
		v.findViewById(R.id.tv_department).performClick();
		pickFromList("质量部");
		v.findViewById(R.id.tv_area).performClick();
		pickFromList("检验室");
		submit(details);

		View again = openDetails(TASK2).getView();
		assertEquals("质量部", text(again, R.id.tv_department));
		assertEquals("检验室", text(again, R.id.tv_area));
	}

	@Test
	public void assignWithPlanDateAndPriority() {
		View list = openTaskTab("admin", "admin123").getView();
		TaskDetailsFragment details = openDetails(TASK2);
		View v = details.getView();
		v.findViewById(R.id.tv_assigneeId).performClick();
		pickFromList("李工");
		assertEquals("李工", text(v, R.id.tv_assigneeId));
		// Next year keeps the plan date after today, because the details refuse an earlier date
		// with a toast (see TaskRulesTest).
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// The month is zero-based as in Calendar, so (next, 0, 20) is shown as next + ".01.20".
		pickPlanDate(v, next, 0, 20);
		assertEquals(next + ".01.20", text(v, R.id.tv_planfinishtime));
		v.findViewById(R.id.tv_priority).performClick();
		pickFromList("紧急");
		assertEquals("紧急", text(v, R.id.tv_priority));
		submit(details);

		View again = openDetails(TASK2).getView();
		assertEquals("已指派", text(again, R.id.tv_status));
		assertEquals("李工", text(again, R.id.tv_assigneeId));
		assertEquals("王管理", text(again, R.id.tv_designateder));
		assertEquals(next + ".01.20", text(again, R.id.tv_planfinishtime));
		assertTrue(text(again, R.id.tv_designatedertime).length() > 0);
		// The list view was taken before the details opened and is reloaded after the submit. Row
		// 0 is TASK2 because the list is newest first, and tv_name2 is the assignee column.
		assertEquals("已指派", text(row(list, 0), R.id.tv_status));
		assertEquals("李工", text(row(list, 0), R.id.tv_name2));
	}

	@Test
	public void cancelATask() {
		View list = openTaskTab("admin", "admin123").getView();
		TaskDetailsFragment details = openDetails(TASK2);
		details.getView().findViewById(R.id.tv_cance).performClick();
		pickFromList("是");
		assertEquals("是", text(details.getView(), R.id.tv_cance));
		submit(details);

		// The list reload after a cancel arrives asynchronously, so row 0 is polled until its
		// status changes.
		waitUntil("list reloaded", () -> "已取消".equals(text(row(list, 0), R.id.tv_status)));
		TaskDetailsFragment again = openDetails(TASK2);
		assertEquals("已取消", text(again.getView(), R.id.tv_status));
		assertEquals("是", text(again.getView(), R.id.tv_cance));
		// clickText returns false when no shown view reads 提交, so a cancelled task offers no
		// submit action.
		assertFalse(clickText(again.getView(), "提交"));
	}

	@Test
	public void assigneeReportsCompletion() throws Exception {
		// leader is the assignee of TASK1, which is what makes the after-photo row editable here.
		openTaskTab("leader", "leader123");
		TaskDetailsFragment details = openDetails(TASK1);
		View v = details.getView();
		// the linked suggestion's after photos are editable for the assignee
		assertTrue(shown(details, R.id.ll_mAPhotoView));
		ViewGroup after = (ViewGroup) v.findViewById(R.id.ll_mAfPhotoView);
		assertEquals(1, after.getChildCount());
		// Backing out of the camera must leave the after-photo row unchanged, still one child.
		cancelCamera(after.getChildAt(0).findViewById(R.id.iv_pic));
		assertEquals(1, after.getChildCount());
		addPhoto(details, R.id.ll_mAfPhotoView, photo("after.png"));
		v.findViewById(R.id.tv_finishok).performClick();
		pickFromList("完成");
		v.findViewById(R.id.tv_finishsituation).performClick();
		typeInEditor("已加装接油盘");
		// offline the submit fails; the retry sends the new photo once
		network(false);
		assertTrue(clickText(v, "提交"));
		// The failed submit keeps the details open, so submit below can click 提交 on the same
		// fragment again.
		waitForToast(ResultCode.NET_DISCONNECTED.errorMsg);
		network(true);
		submit(details);

		View again = openDetails(TASK1).getView();
		// After reopening there is still exactly one after photo, so the retry did not add the new
		// picture twice.
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.ll_mAfPhotoView)).getChildCount());
		assertEquals("已完成", text(again, R.id.tv_status));
		assertEquals("是", text(again, R.id.tv_finishok));
		assertEquals("已加装接油盘", text(again, R.id.tv_finishsituation));
		assertTrue(text(again, R.id.tv_actualfinishtime).length() > 0);
	}

	@Test
	public void adminScoresAFinishedTask() {
		openTaskTab("admin", "admin123");
		TaskDetailsFragment details = openDetails(TASK3);
		// TASK3 is seeded with 5 points. Scoring it to 9 below must leave its 已完成 status as it
		// was.
		assertEquals("5", text(details.getView(), R.id.tv_point));
		details.getView().findViewById(R.id.tv_point).performClick();
		pickFromList("9");
		submit(details);

		View again = openDetails(TASK3).getView();
		assertEquals("9", text(again, R.id.tv_point));
		assertEquals("已完成", text(again, R.id.tv_status));
	}
}
