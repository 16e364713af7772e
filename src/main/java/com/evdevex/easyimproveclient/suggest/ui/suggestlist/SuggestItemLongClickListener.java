/*
 * Callback for a long press on one suggestion, given its SuggestDetailBean.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;

public interface SuggestItemLongClickListener {

	public abstract void onItemLongClick(SuggestDetailBean bean);

}
