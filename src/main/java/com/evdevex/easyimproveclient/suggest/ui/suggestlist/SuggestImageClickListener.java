/*
 * Callback for an image click, given a picture list and a position.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import java.util.ArrayList;

public interface SuggestImageClickListener {

	public abstract void onItemClick(ArrayList<String> pics, int position);

}
