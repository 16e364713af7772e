package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;

import java.util.Arrays;

import org.junit.Test;

/** J10, J53: the suggestion list, pull-to-refresh and load-more. */
public class SuggestListTest extends SuggestTestBase {

	@Test
	public void listShowsTheSeededSuggestionsNewestFirst() {
		SuggestListFragment list = openSuggestList();
		View root = list.getView();
		assertEquals(Arrays.asList("装配线B地面油污易滑倒", "检验记录手工填写容易出错", "装配线A工具摆放杂乱，取用费时", "物料转运路线过长"),
				column(root, R.id.show_area, R.id.tv_content));
		View row = row(root, "检验记录手工填写容易出错");
		assertEquals("赵六", text(row, R.id.tv_title));
		assertEquals("待指派", text(row, R.id.tv_status));
		assertEquals("2", text(row, R.id.tv_good));
		assertEquals(View.GONE, row(root, "装配线A工具摆放杂乱，取用费时").findViewById(R.id.ll_comment).getVisibility());
	}
}
