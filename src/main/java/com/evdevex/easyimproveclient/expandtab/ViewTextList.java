package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdevex.easyimproveclient.R;

/**
 * Dropdown panel for the suggestion (Kaizen) status filter; values as Constants.KaizenStatus, "-1" = all.
 */
public class Viewstatus extends RelativeLayout implements ViewBaseAction {

	private ListView mListView;
	private String[] items;
	private String[] itemsVaule;
	private OnSelectListener mOnSelectListener;
	private TextAdapter adapter;
	private String showText = "所有状态";

	public Viewstatus(Context context) {
		super(context);
		init(context);
	}

	public Viewstatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Viewstatus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Label of the current choice, "所有状态" at first.
	 */
	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		initData();
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.color.white));
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(15);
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

	private void initData() {
		items = new String[] { "所有状态", "待审核", "待指派", "已指派", "已完成", "已取消", "无效" };
		itemsVaule = new String[] { "-1", "1", "2", "3", "4", "8", "9" };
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

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
}
