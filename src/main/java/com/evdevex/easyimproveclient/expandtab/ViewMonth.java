/*
 * Shows a two-column month picker. The left list holds groups: an all entry, the current year and
 * the year before. The right list holds the months of the selected group. children maps each group
 * index to its months, and childrenItem is the one list behind the right adapter, refilled in
 * place whenever the group changes. Picking a month builds a display text and a
 * year-plus-two-digit-month value for the OnSelectListener, and updateShowText restores a
 * selection from saved labels.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdevex.easyimproveclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

public class ViewMonth extends LinearLayout implements ViewBaseAction {

	private ListView regionListView;
	private ListView plateListView;
	private ArrayList<String> groups = new ArrayList<>();
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * Keys run from 0 to 2, one per group, and are contiguous from 0, so size() also bounds the
	 * valid group indexes.
	 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private TextErJiCaiDanAdapter earaListViewAdapter;
	private TextErJiCaiDanAdapter plateListViewAdapter;
	/**
	 * Indexes of the selected group and month; both start at the first row.
	 */
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	private String showString="不限";

	public ViewMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewMonth(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Returns at once if either label is null. If showArea matches no group, the right list keeps
	 * its current months and only the month match below is tried.
	 */
	public void updateShowText(String showArea,String showBlock){
		if (showArea==null||showBlock==null){
			return;
		}
		for (int i=0;i<groups.size();i++){
			if (groups.get(i).equals(showArea)){
				earaListViewAdapter.setSelectedPosition(i);
				childrenItem.clear();
				if(i < children.size()){
					childrenItem.addAll( children.get(i));
				}
				// childrenItem was changed in place behind the right adapter.
				plateListViewAdapter.notifyDataSetChanged();
				tEaraPosition = i;
				break;
			}
		}

		for (int i=0;i<childrenItem.size();i++){
			// "不限" is removed from each month label before it is compared with the trimmed
			// showBlock.
			if (childrenItem.get(i).replace("不限","").equals(showBlock.trim())){
				plateListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}
		}
	   setDefaultSelect();
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);

		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(R.color.white));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int mMonth = Calendar.getInstance().get(Calendar.MONTH)+1;

		// Group 0 is the all entry with a single child. Group 1 is the current year with months up
		// to the current one, so five months when Calendar.MONTH is 4. Group 2 is the year before,
		// with all twelve months.
		for(int i = 0; i < 3; i++){
			if(i == 0) {
				groups.add("所有");
			}else {
				// For i = 1 this is the current year and for i = 2 the year before, each with the
				// 年 suffix that the month click handler later strips.
				groups.add((year - i + 1) + "年");
			}
			LinkedList<String> tItem = new LinkedList<String>();
			if(i == 0){
				tItem.add("所有月份");
			}
			else if (i==1){
				for(int j = 0; j < mMonth; j++){
					tItem.add((j + 1) + "月");
				}
			} else {
				for(int j = 0; j < 12; j++){
					tItem.add((j + 1) + "月");
				}
			}
			children.put(i, tItem);
		}

		earaListViewAdapter = new TextErJiCaiDanAdapter(context, groups, R.color.choose_eara_item_press_color, R.drawable.choose_eara_item_selector,false,0);
		earaListViewAdapter.setTextSize(15);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		// This handler uses plateListViewAdapter, which is created further down; clicks arrive
		// only after init has finished, so the adapter is set by then.
		earaListViewAdapter.setOnItemClickListener(new TextErJiCaiDanAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (position < children.size()) {
					childrenItem.clear();
					childrenItem.addAll( children.get(position));
					plateListViewAdapter.notifyDataSetChanged();
					plateListViewAdapter.oneClassfyPos = position;
					tEaraPosition = position;
				}
			}
		});

		if (tEaraPosition < children.size()) {
			childrenItem.addAll( children.get(tEaraPosition));
		}
		plateListViewAdapter = new TextErJiCaiDanAdapter(context, childrenItem,R.drawable.choose_item_right, R.drawable.choose_plate_item_selector, true,0);
		plateListViewAdapter.setTextSize(14);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(new TextErJiCaiDanAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Month labels end in 月, so dropping the last character leaves the month number.
				showString=childrenItem.get(position);
				tBlockPosition = position;
				String month=null;
				if (mOnSelectListener != null) {
					// Group 0 means no month filter: the listener receives the all-months label
					// and a null value.
					if (tEaraPosition == 0) {
						showString="所有月份";
					}else {
						// year followed by a two-digit month, e.g. "201703"
						month=groups.get(tEaraPosition).substring(0,groups.get(tEaraPosition).length()-1);
						String tem=showString.substring(0,showString.length()-1);
						// A one-digit month gets a leading zero, so month 3 appends "03" and month
						// 11 appends "11". With a four-digit year this keeps the value six
						// characters long.
						if (tem.length() < 2){
						month=month+"0"+tem;
						}else{
						month=month+tem;
						}
						// The display text joins the group and month labels, i.e. the year label
						// followed by "3月".
						showString=groups.get(tEaraPosition)+showString;
					}
					mOnSelectListener.getValue(showString,month);
				}
			}
		});

		// The first display text is the preselected month label, with any 不限 marker removed.
		if(tBlockPosition < childrenItem.size())
			showString=childrenItem.get(tBlockPosition);
		if (showString.contains("不限")){
			showString=showString.replace("不限","");
		}
		setDefaultSelect();
	}
	/**
	 * Moves both ListViews to the stored indexes with setSelection; row highlighting is kept
	 * separately by the adapters' selected positions.
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}
	public String getShowText() {
		return showString;
	}
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		public void getValue(String showString,String data);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}
}
