/*
 * Callback for a click on one suggestion, given its SuggestDetailBean.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;

public interface SuggestItemClickListener {

	public abstract void onItemClick(SuggestDetailBean bean);

}
