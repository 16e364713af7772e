package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;

import java.util.List;

/**
 * Text rows (R.layout.choose_item) for one column of a two-level menu. For the second column
 * (isChildList true) the list shows the children of group oneClassfyPos, and a row is shown
 * selected only while the group it was picked in is the one displayed.
 */
public class TextErJiCaiDanAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mItems;
	private int mSelectedBackground;
	private int mNormalBackground;
	private boolean mIsChildList;
	private int mSelectedPosition = -1;
	private int mSelectedClassfyPos;
	private float mTextSize = 15;
	private OnItemClickListener mOnItemClickListener;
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
		mContext = context;
		mItems = items;
		mSelectedBackground = selectedBackground;
		mNormalBackground = normalBackground;
		mIsChildList = isChildList;
		oneClassfyPos = classfyPos;
		mSelectedClassfyPos = classfyPos;
	}

	/** In sp. */
	public void setTextSize(float textSize) {
		mTextSize = textSize;
	}

	public void setSelectedPositionNoNotify(int position) {
		mSelectedPosition = position;
		mSelectedClassfyPos = oneClassfyPos;
	}

	public void setSelectedPosition(int position) {
		setSelectedPositionNoNotify(position);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false));
		view.setText(mItems.get(position));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		boolean selected = position == mSelectedPosition && (!mIsChildList || mSelectedClassfyPos == oneClassfyPos);
		view.setBackgroundResource(selected ? mSelectedBackground : mNormalBackground);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
