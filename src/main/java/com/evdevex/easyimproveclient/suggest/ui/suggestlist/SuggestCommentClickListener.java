/*
 * Callback for a comment click, given the kaizenId, row position and count TextView.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import android.widget.TextView;

public interface SuggestCommentClickListener {

	public abstract void onItemClick(Long kaizenId, int position, TextView tv_comment_count);

}
