/*
 * Shows the departments from the current metadata as a one-column filter list, headed by an
 * all-departments entry whose value is "-1". initData builds the label array items and the
 * parallel id array itemsVaule, and init attaches them to a TextAdapter. A row click stores its
 * label in showText and hands the value and label to the OnSelectListener. Unlike the area panel,
 * this list is built once, at construction.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.common.enyity.DepartmentBean;

import java.util.List;

public class ViewDepartment extends RelativeLayout implements ViewBaseAction {
	private String[] items;
	private String[] itemsVaule ;
	private ListView mListView;
	private TextAdapter adapter;
	private Context mContext;
	private String mDistance;
	private String showText = "所有部门";

	public ViewDepartment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ViewDepartment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewDepartment(Context context) {
		super(context);
		init(context);
	}

	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		// Without metadata or a department list, init returns before inflating, so the panel has
		// no list and mContext stays null.
		if (!initData(context)) {
			return;
		}

		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.color.white));

		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(15);
		// Preselects the row whose value equals mDistance without notifying the adapter, and shows
		// that row's label.
		if (mDistance != null) {
			for (int i = 0; i < itemsVaule.length; i++) {
				if (itemsVaule[i].equals(mDistance)) {
					adapter.setSelectedPositionNoNotify(i);
					showText = items[i];
					break;
				}
			}
		}

		mListView.setAdapter(adapter);

		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					// Labels and values are read by position at click time, so position 2 reports
					// the second department's id and name.
					showText = items[position];
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
	}

	public boolean initData(Context context){
		boolean ok = false;
		// The metadata is fetched through the passed context. A null result or a null list returns
		// false and leaves items and itemsVaule unset.
		if(AccountController.getInstance().getCurrentMeteDataBean(context) != null && AccountController.getInstance().getCurrentMeteDataBean(context).departmentList!= null) {
			List<DepartmentBean> departmentList = AccountController.getInstance().getCurrentMeteDataBean(context).departmentList;
			// Index 0 holds the all-departments entry, so department k of the list lands at index
			// k + 1.
			items = new String[departmentList.size() + 1];
			itemsVaule = new String[departmentList.size() + 1];
			items[0] = "所有部门";
			itemsVaule[0] = "-1";
			for(int i = 0; i < departmentList.size(); i++) {
				DepartmentBean departmentBean = departmentList.get(i);
				items[i + 1] = departmentBean.name;
				itemsVaule[i + 1]=departmentBean.id+"";
			}
			ok = true;
		}
		return ok;
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		public void getValue(String distance, String showText);
	}

}
