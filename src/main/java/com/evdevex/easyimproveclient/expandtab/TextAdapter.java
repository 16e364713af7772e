/*
 * List adapter that binds each string to a TextView inflated from R.layout.choose_item, reusing
 * convertView when one is given. The selection is a single index in mSelectedPosition. For each
 * row, getView asks isSelected to choose between the two background resources, so a subclass can
 * change the rule by overriding it. A row tap stores the index, refreshes all rows, then calls the
 * listener.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;

import java.util.Arrays;
import java.util.List;

/**
 * Rows of plain text (R.layout.choose_item) for a dropdown panel. The selected row gets the
 * selected background, the others the normal one; tapping a row selects it and tells the
 * OnItemClickListener.
 */
public class TextAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mItems;
	private int mSelectedBackground;
	private int mNormalBackground;
	/**
	 * -1 means no row is selected; any index outside the list likewise highlights nothing.
	 */
	private int mSelectedPosition = -1;
	private float mTextSize = 15;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * @param selectedBackground drawable or colour resource of the selected row
	 * @param normalBackground drawable (selector) resource of the other rows
	 */
	public TextAdapter(Context context, String[] items, int selectedBackground, int normalBackground) {
		// A null array becomes a null list, which getCount reports as zero rows.
		this(context, items == null ? null : Arrays.asList(items), selectedBackground, normalBackground);
	}

	protected TextAdapter(Context context, List<String> items, int selectedBackground, int normalBackground) {
		mContext = context;
		mItems = items;
		mSelectedBackground = selectedBackground;
		mNormalBackground = normalBackground;
	}

	/** In sp. */
	public void setTextSize(float textSize) {
		mTextSize = textSize;
	}

	/**
	 * Only stores the index; rows change on the next getView pass, e.g. after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPositionNoNotify(int position) {
		mSelectedPosition = position;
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

	/** Whether the row at position shows the selected background. */
	protected boolean isSelected(int position) {
		return position == mSelectedPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text, size, background and listener, so all four are set
		// again on every call.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false));
		view.setText(mItems.get(position));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		view.setBackgroundResource(isSelected(position) ? mSelectedBackground : mNormalBackground);
		// The listener captures this call's position, and rebinding a recycled view replaces it,
		// so a tap never reports a stale row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedPositionNoNotify(position);
				// Redraws first, so the previously selected row has lost its highlight by the time
				// the listener runs.
				notifyDataSetChanged();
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
