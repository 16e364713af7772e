/*
 * Walks the new-suggestion form as admin. The department is prefilled; the three pick-lists and
 * two text fields are then set. The first submit is refused for lack of a photo. After a photo is
 * added, the suggestion is created, appears in the list as id 5, and its details show the entered
 * values with the awaiting-audit status.
 */
package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.ui.SuggestFragment;
import com.evdevex.easyimproveclient.suggest.ui.addsuggest.AddSuggestFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestDetailsFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Create a suggestion from the + button; no photo is refused, with one it is created. */
public class AddSuggestTest extends SuggestFlowTestBase {

	@Test
	public void createWithPickedValuesAndAPhotoShowsInTheList() throws Exception {
		final SuggestListFragment list = openList("admin", "admin123");
		View add = top(SuggestFragment.class).getView().findViewById(R.id.iv_add);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		AddSuggestFragment form = waitForTop(AddSuggestFragment.class);
		// The department field is filled before anything is picked.
		assertEquals("生产部", text(form.getView(), R.id.tv_department));

		pick(form, R.id.tv_department, "选择部门", "质量部");
		pick(form, R.id.tv_area, "选择区域", "检验室");
		pick(form, R.id.tv_classfy, "选择分类", "效率");
		write(form, R.id.tv_problem, "问题描述", "检验台照明不足");
		write(form, R.id.tv_idea, "建议", "加装LED台灯");
		assertEquals("质量部", text(form.getView(), R.id.tv_department));
		assertEquals("检验台照明不足", text(form.getView(), R.id.tv_problem));

		button(form, "提交").performClick();
		assertEquals("请完善照片信息", latestToast());

		// the in-app gallery hands its selection to the form like this (ImageGridFragment "完成")
		form.update(new ArrayList<String>(), new ArrayList<String>(Arrays.asList(photo("lamp.png"))));
		// update received an empty first list and one path in the second, and getPhotos must now
		// report that single path; the gallery screens are never opened.
		assertEquals(1, form.getPhotos().size());
		button(form, "提交").performClick();
		waitForToast("创建成功");
		// Polls until the form is gone and rowOf finds id 5 at a non-negative index in the list.
		waitUntil("form closed and new row listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(AddSuggestFragment.class) == null && rowOf(list, 5) >= 0;
			}
		});
		assertNull(top(AddSuggestFragment.class));

		SuggestDetailsFragment details = openDetails(list, 5);
		View v = details.getView();
		assertEquals("质量部", text(v, R.id.tv_department));
		assertEquals("检验室", text(v, R.id.tv_area));
		assertEquals("效率", text(v, R.id.tv_classfy));
		assertEquals("待审核", text(v, R.id.tv_status));
		assertEquals("王管理", text(v, R.id.tv_creator));
		assertEquals("加装LED台灯", text(v, R.id.tv_asksuggest));
		// The photo container holds one child more than its photos, so a single photo gives a
		// child count of two.
		assertEquals(1, ((android.view.ViewGroup) v.findViewById(R.id.ll_mBePhotoView)).getChildCount() - 1);
	}
}
