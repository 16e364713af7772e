/*
 * Shows a one-column filter list of work centers, with an all-areas entry at position 0 whose
 * value is "-1". items holds the labels and itemsVaule the matching ids as strings, index for
 * index. initData fills both from the current metadata held by AccountController, and dataChange
 * refills them for a single department. A row click stores its label in showText and passes the
 * value and label to the OnSelectListener.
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
import com.evdevex.easyimproveclient.common.enyity.WorkCenterBean;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;

import java.util.List;

public class ViewArea extends RelativeLayout implements ViewBaseAction {
	/**
	 * These are parallel arrays: items[i] is the label shown and itemsVaule[i] the value reported
	 * for the same row. initData replaces both before any list is built from them.
	 */
	private String[] items = { "item1", "item2", "item3", "item4", "item5","item6"};
	private String[] itemsVaule = { "1", "2", "3", "4", "5", "6"};
	private ListView mListView;
	private TextAdapter adapter;
	private Context mContext;
	/**
	 * Compared against itemsVaule to preselect a row.
	 */
	private String mDistance;
	private String showText = "所有区域";

	public ViewArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ViewArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewArea(Context context) {
		super(context);
		init(context);
	}

	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		// Without metadata the panel stays empty: no layout is inflated, and mListView, adapter
		// and mContext stay unset.
		if (!initData()) {
			return;
		}

		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.color.white));

		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(15);
		// The matching row is selected without notifying, because the adapter is not yet attached
		// to the list, and its label becomes showText.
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
				// showText changes only when a listener is set, so without one a click leaves the
				// label as it was.
				if (mOnSelectListener != null) {
					showText = items[position];
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
	}

	/**
	 * A null departmentId lists every work center from the metadata; otherwise EasyImproveUtil
	 * supplies the centers of that department. When no list comes back, the arrays and the adapter
	 * stay as they were.
	 */
	public void dataChange(Integer departmentId) {
		List<WorkCenterBean> workCenterList = null;
		if(departmentId == null){
			if(AccountController.getInstance().getCurrentMeteDataBean(getContext()) != null && AccountController.getInstance().getCurrentMeteDataBean(getContext()).workCenterList != null) {
				workCenterList = AccountController.getInstance().getCurrentMeteDataBean(getContext()).workCenterList;
			}
		}else {
			workCenterList = EasyImproveUtil.getWorkCenterInDepartmenteList(mContext, departmentId);
		}

		if(workCenterList != null){
			// The arrays hold one slot more than the list, for the all-areas entry, so two centers
			// give arrays of length 3 with their ids at indexes 1 and 2.
			items = new String[workCenterList.size() + 1];
			itemsVaule = new String[workCenterList.size() + 1];
			items[0] = "所有区域";
			itemsVaule[0] = "-1";
			for(int i = 0; i < workCenterList.size(); i++) {
				WorkCenterBean workCenterBean = workCenterList.get(i);
				items[i + 1] = workCenterBean.name;
				itemsVaule[i + 1]=workCenterBean.id+"";
			}
			if (adapter != null) {
				adapter = null;
			}
			// A new adapter is built over the new labels, so the click listener has to be attached
			// again below; the old adapter's listener is dropped along with it.
			adapter = new TextAdapter(mContext, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
			adapter.setTextSize(15);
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
						showText = items[position];
						mOnSelectListener.getValue(itemsVaule[position], items[position]);
					}
				}
			});
		}

	}

	/**
	 * Returns false when there is no current metadata or it has no work center list, leaving both
	 * arrays untouched.
	 */
	public boolean initData(){
		boolean ok = false;
		if(AccountController.getInstance().getCurrentMeteDataBean(getContext()) != null && AccountController.getInstance().getCurrentMeteDataBean(getContext()).workCenterList != null) {
			List<WorkCenterBean> workCenterList = AccountController.getInstance().getCurrentMeteDataBean(getContext()).workCenterList;
			items = new String[workCenterList.size() + 1];
			itemsVaule = new String[workCenterList.size() + 1];
			items[0] = "所有区域";
			itemsVaule[0] = "-1";
			for(int i = 0; i < workCenterList.size(); i++) {
				WorkCenterBean workCenterBean = workCenterList.get(i);
				items[i + 1] = workCenterBean.name;
				itemsVaule[i + 1]=workCenterBean.id+"";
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
