/*
 * Inflates R.layout.view_distance and fills its ListView with a TextAdapter over the labels, with
 * row 0 selected at first. A row tap stores that label as showText and passes the value and label
 * at the same index to the OnSelectListener.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdevex.easyimproveclient.R;

/**
 * Dropdown panel of fixed text rows, each with its value; the first row is the "all" choice.
 */
public abstract class ViewTextList extends RelativeLayout implements ViewBaseAction {

	private ListView mListView;
	private String[] items;
	/**
	 * Paired by index with items; it must be at least as long, or a tap on a later row throws.
	 */
	private String[] itemsVaule;
	private OnSelectListener mOnSelectListener;
	private TextAdapter adapter;
	private String showText;

	protected ViewTextList(Context context, String[] items, String[] itemsVaule) {
		super(context);
		this.items = items;
		this.itemsVaule = itemsVaule;
		// items must have at least one entry, or this throws.
		showText = items[0];
		init(context);
	}

	/**
	 * Label of the current choice, the first row's at first.
	 */
	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.color.white));
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(15);
		// Row 0 starts highlighted, matching the initial showText.
		adapter.setSelectedPositionNoNotify(0);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				showText = items[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		/**
		 * The value of the tapped row ("-1" for all) and its label.
		 */
		void getValue(String distance, String showText);
	}

	/**
	 * Empty: ExpandTabView calls show and hide as the dropdown opens and closes, and this panel
	 * keeps its state across both.
	 */
	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
}
