/*
 * Each test opens a suggestion's details as the user whose role lets them change it, edits fields
 * through pick and write, and submits. It then reopens the same suggestion to prove the server
 * stored the changes and moved the status along. submit is given the toast expected for that
 * attempt, so a refused submit can be checked with the details still on screen. backOutOfPicker
 * shows that leaving a picker with BACK changes nothing.
 */
package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.ui.ListFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestDetailsFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.quatetix.derive.web.ResultCode;
import org.robolectric.shadows.ShadowDialog;

/** The changes made on the details screen, each submitted and seen again on reopening. */
public class SuggestEditTest extends SuggestFlowTestBase {

	/** Its creator edits content and category of a suggestion awaiting assignment (the category list answers code 8). */
	@Test
	public void editContentAndCategory() throws Exception {
		SuggestListFragment list = openList("zhaoliu", "zhaoliu123");
		SuggestDetailsFragment details = openDetails(list, 2);
		// Backing out of the category picker first proves that cancelling leaves the field as it
		// was before a real pick.
		backOutOfPicker(details, R.id.tv_classfy);
		pick(details, R.id.tv_classfy, "选择分类", "安全");
		write(details, R.id.tv_askdescribe, "问题描述", "检验记录手写易错且难追溯");
		write(details, R.id.tv_asksuggest, "建议", "上线电子表单并扫码录入");
		assertEquals("安全", text(details.getView(), R.id.tv_classfy));
		// Editing the other fields must not touch the validity reason.
		assertEquals("有效", text(details.getView(), R.id.tv_validreason));
		// The photo count is taken before adding, so the later check is relative to it.
		int beforeCells = ((ViewGroup) details.getView().findViewById(R.id.ll_mBePhotoView)).getChildCount();
		addPhoto(details, R.id.ll_mBePhotoView, photo("before.png"));
		// offline the submit fails; the retry sends the new photo once
		network(false);
		// The expected text is the client library's own message for a lost connection.
		submit(details, ResultCode.NET_DISCONNECTED.errorMsg);
		network(true);
		submit(details, "提交成功");

		View v = reopen(list, 2).getView();
		assertEquals(beforeCells + 1, ((ViewGroup) v.findViewById(R.id.ll_mBePhotoView)).getChildCount());
		assertEquals("安全", text(v, R.id.tv_classfy));
		assertEquals("检验记录手写易错且难追溯", text(v, R.id.tv_askdescribe));
		assertEquals("上线电子表单并扫码录入", text(v, R.id.tv_asksuggest));
		assertEquals("有效", text(v, R.id.tv_validreason));
		// Editing content leaves the status at awaiting assignment.
		assertEquals("待指派", text(v, R.id.tv_status));
	}

	/** Audit 否 with a reason makes it 无效; a re-audit 是 makes it 待指派. */
	@Test
	public void auditInvalidThenReAuditValid() {
		SuggestListFragment list = openList("admin", "admin123");
		SuggestDetailsFragment details = openDetails(list, 1);
		// Suggestion 1 starts awaiting audit.
		assertEquals("待审核", text(details.getView(), R.id.tv_status));
		pick(details, R.id.tv_valid, "是否有效", "否");
		write(details, R.id.tv_validreason, "有效/无效理由", "已有同类改善");
		submit(details, "提交成功");

		details = reopen(list, 1);
		View v = details.getView();
		assertEquals("无效", text(v, R.id.tv_status));
		assertEquals("否", text(v, R.id.tv_valid));
		assertEquals("已有同类改善", text(v, R.id.tv_validreason));
		// After the audit the auditor section is shown with the admin's name.
		assertTrue(shown(details, R.id.ll_auditor));
		assertEquals("王管理", text(v, R.id.tv_auditor));

		pick(details, R.id.tv_valid, "是否有效", "是");
		submit(details, "提交成功");
		v = reopen(list, 1).getView();
		assertEquals("待指派", text(v, R.id.tv_status));
		assertEquals("是", text(v, R.id.tv_valid));
	}

	/** Assignee from 责任人, plan date from the date picker, description and priority. */
	@Test
	public void assignResponsiblePersonWithPlanDate() {
		SuggestListFragment list = openList("admin", "admin123");
		SuggestDetailsFragment details = openDetails(list, 2);
		pick(details, R.id.tv_assigneeId, "责任人", "李工");
		assertEquals("李工", text(details.getView(), R.id.tv_assigneeId));

		Calendar plan = Calendar.getInstance();
		plan.add(Calendar.DAY_OF_MONTH, 10);
		// The plan date is 10 days ahead, formatted as the field shows it (yyyy.MM.dd), so the
		// expected text matches whatever day the test runs.
		String planText = new SimpleDateFormat("yyyy.MM.dd").format(plan.getTime());
		details.getView().findViewById(R.id.tv_planfinishtime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, which Calendar.MONTH already is, so no adjustment
		// is needed.
		picker.updateDate(plan.get(Calendar.YEAR), plan.get(Calendar.MONTH), plan.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date callback write the field before it is read.
		idle();
		assertEquals(planText, text(details.getView(), R.id.tv_planfinishtime));

		write(details, R.id.tv_designatederdescribe, "指派描述", "本周内完成");
		backOutOfPicker(details, R.id.tv_priority);
		pick(details, R.id.tv_priority, "是否紧急", "紧急");
		submit(details, "提交成功");

		details = reopen(list, 2);
		View v = details.getView();
		assertEquals("已指派", text(v, R.id.tv_status));
		assertEquals("李工", text(v, R.id.tv_assigneeId));
		assertEquals("王管理", text(v, R.id.tv_designateder));
		// Only the presence of the assignment time is checked, since its value depends on when the
		// test runs.
		assertTrue(text(v, R.id.tv_designatedertime).length() > 0);
		assertEquals(planText, text(v, R.id.tv_planfinishtime));
		assertEquals("本周内完成", text(v, R.id.tv_designatederdescribe));
	}

	/** 是否取消 是 cancels; the cancelled item is read-only. */
	@Test
	public void cancelSuggestion() {
		SuggestListFragment list = openList("admin", "admin123");
		SuggestDetailsFragment details = openDetails(list, 3);
		pick(details, R.id.tv_cance, "是否取消", "是");
		submit(details, "提交成功");

		details = reopen(list, 3);
		View v = details.getView();
		assertEquals("已取消", text(v, R.id.tv_status));
		assertEquals("是", text(v, R.id.tv_cance));
		// A cancelled item hides submit, and its cancel field has no click listener left, so it
		// cannot be changed back.
		assertEquals(View.GONE, button(details, "提交").getVisibility());
		assertFalse(v.findViewById(R.id.tv_cance).hasOnClickListeners());
	}

	/** The assignee reports completion; without an after photo it is refused. */
	@Test
	public void assigneeReportsCompletionWithAfterPhoto() throws Exception {
		SuggestListFragment list = openList("leader", "leader123");
		SuggestDetailsFragment details = openDetails(list, 3);
		pick(details, R.id.tv_finishok, "完成提交", "完成");
		write(details, R.id.tv_finishsituation, "完成情况", "已加装接油盘");
		// Completion without an after photo is refused, and the same details fragment stays on
		// top.
		submit(details, "请完善照片信息");
		assertTrue(top(SuggestDetailsFragment.class) == details);

		addPhoto(details, R.id.ll_mAfPhotoView, photo("after.png"));
		submit(details, "提交成功");

		details = reopen(list, 3);
		View v = details.getView();
		assertEquals("已完成", text(v, R.id.tv_status));
		assertEquals("已加装接油盘", text(v, R.id.tv_finishsituation));
		// The actual finish time is set by the submit, so only its presence is checked.
		assertTrue(text(v, R.id.tv_actualfinishtime).length() > 0);
		assertEquals(1, ((ViewGroup) v.findViewById(R.id.ll_mAfPhotoView)).getChildCount());
	}

	/** On a finished item the assigner scores and rates; it is saved and stays 已完成. */
	@Test
	public void scoreAndRateFinishedSuggestion() {
		SuggestListFragment list = openList("admin", "admin123");
		SuggestDetailsFragment details = openDetails(list, 4);
		// Suggestion 4 starts scored 8 and marked excellent; both are changed, to 10 and ordinary.
		assertEquals("8", text(details.getView(), R.id.tv_point));
		assertEquals("优秀", text(details.getView(), R.id.tv_excellent));
		pick(details, R.id.tv_point, "评分", "10");
		pick(details, R.id.tv_excellent, "是否优秀", "普通");
		submit(details, "提交成功");

		View v = reopen(list, 4).getView();
		assertEquals("已完成", text(v, R.id.tv_status));
		assertEquals("10", text(v, R.id.tv_point));
		assertEquals("普通", text(v, R.id.tv_excellent));
	}

	/** Long-press on one's own comment, confirm 删除; the count drops and stays dropped. */
	@Test
	public void deleteOwnComment() {
		SuggestListFragment list = openList("admin", "admin123");
		SuggestDetailsFragment details = openDetails(list, 2);
		View v = details.getView();
		v.findViewById(R.id.bt_comment).performClick();
		ListView comments = (ListView) v.findViewById(R.id.lv_comment);
		idle();
		// The long press goes to show_area in the first comment row. The idle above lets the list
		// attach its child views, since getChildAt sees only attached children.
		comments.getChildAt(0).findViewById(R.id.show_area).performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The label must drop to zero once the delete succeeds, and the adapter must be empty.
		waitUntil("comment deleted", () -> "评论   0".equals(text(v, R.id.bt_comment)));
		assertEquals(0, comments.getAdapter().getCount());

		// Closing and reopening the details loads them again, showing the delete was kept and the
		// like count was untouched.
		pressBack();
		waitUntil("details closed", () -> top(SuggestDetailsFragment.class) == null);
		View again = openDetails(list, 2).getView();
		assertEquals("评论   0", text(again, R.id.bt_comment));
		assertEquals("赞   2", text(again, R.id.bt_zan));
	}

	/** Opens the row's picker and leaves it with BACK: nothing is chosen, the row keeps its text. */
	private void backOutOfPicker(SuggestDetailsFragment details, int rowId) {
		// Waiting for ListFragment before BACK makes sure BACK closes the picker and not the
		// details screen.
		String before = text(details.getView(), rowId);
		details.getView().findViewById(rowId).performClick();
		waitForTop(ListFragment.class);
		pressBack();
		waitUntil("picker closed", () -> top(ListFragment.class) == null);
		assertEquals(before, text(details.getView(), rowId));
	}
}
