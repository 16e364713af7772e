/*
 * Extends TextAdapter so that a selection remembers which group was shown when it was made. A
 * caller changes oneClassfyPos when the first column changes and swaps the item list. isSelected
 * then highlights the stored index only while the displayed group matches the recorded one.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;

import java.util.List;

/**
 * Text rows (R.layout.choose_item) for one column of a two-level menu. For the second column
 * (isChildList true) the list shows the children of group oneClassfyPos, and a row is shown
 * selected only while the group it was picked in is the one displayed.
 */
public class TextErJiCaiDanAdapter extends TextAdapter {

	private boolean mIsChildList;
	/**
	 * Group that was shown when the current selection was made.
	 */
	private int mSelectedClassfyPos;
	/** Group whose children the list shows now (second column only). */
	public int oneClassfyPos;

	/**
	 * @param selectedBackground drawable or colour resource of the selected row
	 * @param normalBackground drawable (selector) resource of the other rows
	 * @param isChildList true for the second column
	 * @param classfyPos the group shown first (second column only)
	 */
	public TextErJiCaiDanAdapter(Context context, List<String> items, int selectedBackground, int normalBackground,
			boolean isChildList, int classfyPos) {
		super(context, items, selectedBackground, normalBackground);
		mIsChildList = isChildList;
		oneClassfyPos = classfyPos;
		mSelectedClassfyPos = classfyPos;
	}

	@Override
	public void setSelectedPositionNoNotify(int position) {
		super.setSelectedPositionNoNotify(position);
		// TextAdapter's row tap also calls this override, so taps record the group as well.
		mSelectedClassfyPos = oneClassfyPos;
	}

	public void setSelectedPosition(int position) {
		setSelectedPositionNoNotify(position);
		notifyDataSetChanged();
	}

	@Override
	protected boolean isSelected(int position) {
		// E.g. row 2 is picked in group 1 and the column then shows group 3: 3 differs from 1, so
		// row 2 is not highlighted. The first column uses the plain index check only.
		return super.isSelected(position) && (!mIsChildList || mSelectedClassfyPos == oneClassfyPos);
	}
}
