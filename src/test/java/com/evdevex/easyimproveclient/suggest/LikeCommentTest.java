/*
 * Exercises the like and comment controls of list rows, found by their problem text K2 and K3.
 * Each change is checked again after a refresh, so the value shown must come from the server.
 * assertLiked defines a liked row: its like area is disabled and its icon was created from the
 * liked drawable.
 */
package com.evdevex.easyimproveclient.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.CommentFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;

import org.junit.Test;

/** Like and comment from a list row. */
public class LikeCommentTest extends SuggestTestBase {

	/**
	 * Rows are looked up by these problem texts, not by position.
	 */
	private static final String K2 = "检验记录手工填写容易出错";
	private static final String K3 = "装配线B地面油污易滑倒";

	@Test
	public void likeCountsOnceAndTheServerKeepsIt() {
		SuggestListFragment list = openSuggestList();
		final View root = list.getView();
		// The row starts at zero likes, so a single tap must make it exactly 1.
		assertEquals("0", text(row(root, K3), R.id.tv_good));

		row(root, K3).findViewById(R.id.ll_goodarea).performClick();
		// row is looked up afresh on every poll, so a rebuilt row view is still found once the
		// count changes.
		waitUntil("like", () -> "1".equals(text(row(root, K3), R.id.tv_good)));
		assertLiked(row(root, K3));

		refresh(list);
		assertEquals("1", text(row(root, K3), R.id.tv_good));
		assertLiked(row(root, K3));
	}

	@Test
	public void commentAddsOneToTheRowAndEmptyTextIsRefused() {
		SuggestListFragment list = openSuggestList();
		final View root = list.getView();
		row(root, K3).findViewById(R.id.ll_commentarea).performClick();
		CommentFragment comment = waitForTop(CommentFragment.class);
		assertNotNull(viewWithText(comment.getView(), "评论"));
		View submit = viewWithText(comment.getView(), "提交");

		// An empty comment is refused with a toast, and the comment fragment stays added.
		submit.performClick();
		assertEquals("评论内容不能为空", latestToast());
		assertTrue(comment.isAdded());

		((EditText) comment.getView().findViewById(R.id.et_write)).setText("建议每周检查一次");
		submit.performClick();
		// The comment screen must close first; then the row's comment count must reach 1.
		waitUntil("comment screen closed", () -> top(CommentFragment.class) == null);
		waitUntil("comment count", () -> "1".equals(text(row(root, K3), R.id.tv_comment)));

		refresh(list);
		assertEquals("1", text(row(root, K3), R.id.tv_comment));
	}

	@Test
	public void alreadyLikedRowsCannotBeLikedAndServerErrorsKeepTheCommentScreen() {
		SuggestListFragment list = openSuggestList();
		final View root = list.getView();
		// admin is already in the likes of suggestion 2
		assertLiked(row(root, K2));
		// The row shows 2 likes, and its like control is already disabled, so it cannot be liked a
		// second time.
		assertEquals("2", text(row(root, K2), R.id.tv_good));

		// the client sends whitespace; the server refuses it and the screen stays open
		row(root, K2).findViewById(R.id.ll_commentarea).performClick();
		CommentFragment comment = waitForTop(CommentFragment.class);
		((EditText) comment.getView().findViewById(R.id.et_write)).setText("   ");
		viewWithText(comment.getView(), "提交").performClick();
		waitForToast("评论内容不能为空");
		assertTrue(top(CommentFragment.class) != null);
	}

	private void assertLiked(View row) {
		assertFalse(row.findViewById(R.id.ll_goodarea).isEnabled());
		ImageView icon = (ImageView) row.findViewById(R.id.iv_good);
		// getCreatedFromResId checks which resource the drawable was loaded from, not its pixels.
		assertEquals(R.drawable.icon_gooded, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
