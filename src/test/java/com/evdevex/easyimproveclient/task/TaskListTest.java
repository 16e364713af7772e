/*
 * Covers the task list tab: the seeded order and row columns, paging with refresh and load more,
 * the four expand-tab filters, creating a task from the add button, and the per-person summary on
 * the second sub-tab. Every check reads list rows through the adapter helpers of TaskTestBase.
 * Because waitForCount compares exact row counts, each filter step waits for the reloaded page
 * before it asserts.
 */
package com.evdevex.easyimproveclient.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.task.controller.TaskController;
import com.evdevex.easyimproveclient.task.entity.TaskBean;
import com.evdevex.easyimproveclient.task.ui.addtask.AddTaskFragment;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskListFragment;
import com.evdevex.easyimproveclient.task.ui.tasksort.TaskSortFragment;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.web.HttpResponse;

/** The task list, its filters, creating a task and the per-person summary. */
public class TaskListTest extends TaskTestBase {

	@Test
	public void listShowsTheTasksNewestFirstRefreshesAndLoadsMore() {
		View list = openTaskTab("admin", "admin123").getView();
		// column joins one TextView per row with "|", so seeded order is TASK2, TASK1, TASK3,
		// newest first.
		assertEquals(TASK2 + "|" + TASK1 + "|" + TASK3, column(list, R.id.tv_content));
		assertEquals("待指派|已指派|已完成", column(list, R.id.tv_status));
		assertEquals("王管理|王管理|张主管", column(list, R.id.tv_name1));
		// The leading empty field means TASK2 has no assignee yet.
		assertEquals("|张主管|李工", column(list, R.id.tv_name2));

		// Ten more tasks make a second page.
		final AtomicInteger created = new AtomicInteger();
		for (int i = 1; i <= 10; i++) {
			TaskController.getInstance().createTask(mActivity, "Task", -1L, 1, 1, "新任务" + i,
					AccountController.getInstance().getCurrentUser(mActivity).id, new OnReceiveListener<TaskBean>() {
						@Override
						public void onSucceed(TaskBean bean, HttpResponse response) {
							created.incrementAndGet();
						}
					});
		}
		waitUntil("tasks created", () -> created.get() == 10);

		// Pull to refresh: the first page of 10, then load more brings the last 3.
		TaskListFragment fragment = top(TaskListFragment.class);
		// Calls onRefresh directly in place of a pull gesture. The first page then holds 10 of the
		// 13 tasks.
		fragment.onRefresh((org.quatetix.library.views.list.xlistview.XListView) list.findViewById(R.id.mListview));
		waitForCount(list, 10);
		// 3 seeded + 10 created = 13 rows after one load more. The seeded three come last because
		// they are the oldest.
		tapLoadMore(list);
		waitForCount(list, 13);
		assertTrue(column(list, R.id.tv_content).endsWith(TASK2 + "|" + TASK1 + "|" + TASK3));
	}

	@Test
	public void filtersByStatusDepartmentPersonAndMonth() {
		View list = openTaskTab("leader", "leader123").getView();

		// Filter tabs by index: 0 status, 1 department, 2 person, 3 month. Each is reset to its
		// "all" entry so the next check starts from all 3 rows, except department, which stays on
		// 生产部.
		pickFilter(list, 0, "已完成");
		waitForCount(list, 1);
		assertEquals(TASK3, column(list, R.id.tv_content));
		pickFilter(list, 0, "所有状态");
		waitForCount(list, 3);

		pickFilter(list, 1, "质量部");
		waitForCount(list, 0);
		// With no rows, the loading page text starts with the noMoreData string.
		assertTrue(loadingText(list).startsWith(mActivity.getString(R.string.noMoreData)));
		pickFilter(list, 1, "生产部");
		waitForCount(list, 3);

		// leader created task 3 and is the assignee of task 1
		pickFilter(list, 2, "我创建的");
		waitForCount(list, 1);
		assertEquals(TASK3, column(list, R.id.tv_content));
		pickFilter(list, 2, "指派给我的");
		waitForCount(list, 1);
		assertEquals(TASK1, column(list, R.id.tv_content));
		pickFilter(list, 2, "所有人");
		waitForCount(list, 3);

		// The month filter takes two taps in its panel: the year first, then the month.
		pickFilter(list, 3, SEED_YEAR + "年", "5月");
		waitForCount(list, 2);
		assertEquals(TASK2 + "|" + TASK1, column(list, R.id.tv_content));
		// The tab titles keep every filter still in force, including the department left on 生产部.
		assertEquals("所有状态|生产部|所有人|" + SEED_YEAR + "年5月", tabTitles(list));
	}

	@Test
	public void createATaskWithDepartmentAreaAndDescription() {
		View list = openTaskTab("worker", "worker123").getView();
		View add = taskFragment().getView().findViewById(R.id.iv_add);
		// The add button must be visible for worker before it is tapped.
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		AddTaskFragment addTask = waitForTop(AddTaskFragment.class);
		View form = addTask.getView();
		// The form starts with the worker's own department and area.
		assertEquals("生产部", text(form, R.id.tv_department));
		assertEquals("装配线A", text(form, R.id.tv_area));

		assertTrue(clickText(form, "提交"));
		// Submitting with an empty description is refused with this toast and the form stays open.
		assertEquals("任务描述不能为空", latestToast());

		form.findViewById(R.id.tv_department).performClick();
		pickFromList("质量部");
		form.findViewById(R.id.tv_area).performClick();
		pickFromList("检验室");
		form.findViewById(R.id.tv_taskdescribe).performClick();
		typeInEditor("检验室温湿度计需要校准");
		assertEquals("质量部", text(form, R.id.tv_department));
		assertEquals("检验室", text(form, R.id.tv_area));
		// The description row truncates long text: the 11-character description shows its first 9
		// characters plus "...".
		assertEquals("检验室温湿度计需要...", text(form, R.id.tv_taskdescribe));

		assertTrue(clickText(form, "提交"));
		waitForToast("创建成功");
		waitGone(addTask);
		// 3 seeded tasks + the new one = 4 rows, and the new one sits at row 0.
		waitForCount(list, 4);
		assertEquals("检验室温湿度计需要校准", text(row(list, 0), R.id.tv_content));
		assertEquals("待指派", text(row(list, 0), R.id.tv_status));
		// tv_name1 is the creator column, here the worker's display name 李工.
		assertEquals("李工", text(row(list, 0), R.id.tv_name1));
		openDetails("检验室温湿度计需要校准");
		assertEquals("检验室", text(top(com.evdevex.easyimproveclient.task.ui.tasklist.TaskDetailsFragment.class).getView(), R.id.tv_area));
	}

	@Test
	public void summaryCountsEachAssigneeAndFiltersByDepartmentAndMonth() {
		openTaskTab("admin", "admin123");
		tapSubTab(1);
		TaskSortFragment sort = waitForTop(TaskSortFragment.class);
		View list = sort.getView();
		// The summary loads after its own request, so rows are awaited before any column is read.
		waitForRows(list);
		// worker finished task 3; leader's task 1 is past its plan date
		assertEquals("1|2", column(list, R.id.tv_num));
		assertEquals("worker|leader", column(list, R.id.tv_name));
		// One row per assignee. worker has 1 task with 1 completed, leader has 1 task with 0
		// completed, and tv_percentage reads 0 and 1.
		assertEquals("1|1", column(list, R.id.tv_amount));
		assertEquals("1|0", column(list, R.id.tv_completed));
		assertEquals("0|1", column(list, R.id.tv_percentage));
		// Accepts 100% or 0% with any number of trailing zero decimals, such as 100.00%.
		assertTrue(column(list, R.id.tv_average).matches("100(\\.0+)?%\\|0(\\.0+)?%"));

		pickFilter(list, 0, "质量部");
		waitForCount(list, 0);
		pickFilter(list, 0, "所有部门");
		waitForCount(list, 2);
		pickFilter(list, 1, SEED_YEAR + "年", "4月");
		waitForCount(list, 1);
		// In April only worker has a task, so one row remains.
		assertEquals("worker", column(list, R.id.tv_name));
	}
}
