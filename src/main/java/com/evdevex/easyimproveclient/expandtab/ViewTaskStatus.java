/*
 * Shows a white panel holding a list of five task-status choices, built through a TextAdapter.
 * initData fills two parallel arrays, one of labels and one of values. A tap sends the value and
 * label at that position to the registered OnSelectListener and keeps the label for getShowText.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdevex.easyimproveclient.R;

public class ViewTaskStatus extends RelativeLayout implements ViewBaseAction
{
	private ListView mListView;
	/**
	 * These are only defaults: init calls initData first, which replaces both arrays with
	 * five-entry ones before the adapter reads them.
	 */
	private String items[] = { "item111", "item2", "item3", "item4", "item5", "item6" };
	private String itemsVaule[] = { "1", "2", "3", "4", "5", "6" };
	private OnSelectListener mOnSelectListener;
	private TextAdapter adapter;
	private String mDistance;
	private Context mContext;
	/**
	 * This is the label before any selection. A tap made while a listener is set overwrites it
	 * with the chosen label.
	 */
	private String showText = "所有状态";
	
	public String getShowText()
	{
		return showText;
	}

	public ViewTaskStatus(Context context)
	{
		super(context);
		init(context);
	}

	public ViewTaskStatus(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context);
	}

	public ViewTaskStatus(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.init(context);
	}

	private void init(Context context)
	{
		// Must run before the adapter below is created, because the adapter takes the items array
		// that initData builds.
		initData();
		this.mContext = context;
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.color.white));
		mListView = (ListView) findViewById(R.id.listView);
		
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(15);
		// When mDistance equals an entry of itemsVaule, that row is preselected without notifying
		// and its label becomes showText. With no match, no row is preselected.
		if (mDistance != null)
		{
			for (int i = 0; i < itemsVaule.length; i++)
			{
				if (itemsVaule[i].equals(mDistance))
				{
					adapter.setSelectedPositionNoNotify(i);
					showText = items[i];
					break;
				}
			}
		} 
		mListView.setAdapter(adapter);
		//点击监听器  
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// showText changes only when a listener is registered, so taps before
				// setOnSelectListener do nothing. For example, tapping position 1 reports value
				// "2" together with its label.
				if (mOnSelectListener != null)
				{
					showText = items[position];
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
		
	}

	//初始化状态项（所有状态， 待指派， 已指派， 已完成， 已取消）
	public void initData()
	{
		// Index i of items and index i of itemsVaule describe the same choice, so both arrays must
		// keep the same length and order.
		items = new String[5];
		itemsVaule = new String[5];
		
		items[0] = "所有状态";
		itemsVaule[0] = "-1";
		
		items[1] = "待指派";
		itemsVaule[1] = "2";
		
		items[2] = "已指派";
		itemsVaule[2] = "3";
		
		items[3] = "已完成";
		itemsVaule[3] = "4";
		
		items[4] = "已取消";
		itemsVaule[4] = "8";
	}

	public void setOnSelectListener(OnSelectListener onSelectListener)
	{
		this.mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener
	{
		public void getValue(String distance ,String showText);
	}


	/**
	 * Both ViewBaseAction callbacks are empty for this view.
	 */
	@Override
	public void show()
	{
	}

	@Override
	public void hide()
	{
	}
}
