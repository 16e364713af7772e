/*
 * Opens suggestion 2 as admin and checks the details screen field by field, including which
 * optional sections are shown for its awaiting-assignment status. It also checks the likes and
 * comments tabs: each button shows its count, and tapping one shows its list and hides the other.
 */
package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestDetailsFragment;

import org.junit.Test;

/** A row opens the details with its fields; the likes and comments tabs switch lists. */
public class SuggestDetailsTest extends SuggestFlowTestBase {

	@Test
	public void rowOpensDetailsWithFieldsLikesAndComments() {
		SuggestDetailsFragment details = openDetails(openList("admin", "admin123"), 2);
		View v = details.getView();
		assertEquals("2", text(v, R.id.tv_id));
		assertEquals("质量部", text(v, R.id.tv_department));
		assertEquals("检验室", text(v, R.id.tv_area));
		assertEquals("质量", text(v, R.id.tv_classfy));
		assertEquals("待指派", text(v, R.id.tv_status));
		assertEquals("赵六", text(v, R.id.tv_creator));
		assertEquals("检验记录手工填写容易出错", text(v, R.id.tv_askdescribe));
		assertEquals("改用电子表单", text(v, R.id.tv_asksuggest));
		assertEquals("王管理", text(v, R.id.tv_auditor));
		assertEquals("是", text(v, R.id.tv_valid));
		assertEquals("有效", text(v, R.id.tv_validreason));
		assertEquals("普通", text(v, R.id.tv_priority));
		// For this status the assignee section is shown, the completion section is hidden, and
		// submit is available.
		assertTrue(shown(details, R.id.ll_assigneeId));
		assertFalse(shown(details, R.id.ll_finishok));
		assertTrue(button(details, "提交").getVisibility() == View.VISIBLE);

		assertTrue(shown(details, R.id.ll_comment));
		// Labels put the count after three spaces and must match the 2 likes and 1 comment in the
		// lists below.
		assertEquals("赞   2", text(v, R.id.bt_zan));
		assertEquals("评论   1", text(v, R.id.bt_comment));
		ListView zan = (ListView) v.findViewById(R.id.lv_zan);
		ListView comments = (ListView) v.findViewById(R.id.lv_comment);
		assertEquals(2, zan.getAdapter().getCount());
		assertEquals(1, comments.getAdapter().getCount());

		v.findViewById(R.id.bt_comment).performClick();
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals(View.GONE, zan.getVisibility());
		// getView builds row 0 straight from the adapter, so its content can be read without the
		// list being laid out.
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("好建议，尽快落实", text(row, R.id.tv_content));
		assertEquals("王管理", text(row, R.id.tv_name));

		v.findViewById(R.id.bt_zan).performClick();
		assertEquals(View.VISIBLE, zan.getVisibility());
		assertEquals(View.GONE, comments.getVisibility());
	}
}
