/*
 * Base adapter that owns a private list of rows. Every method that changes rows calls
 * notifyDataSetChanged so the attached list view redraws. Subclasses only supply getView.
 */
package org.quatetix.derive.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over its own list of items. Subclasses write getView and read rows with getItem.
 * setData/changeData replace the rows with a copy of the given list, append adds rows, clear
 * empties; each of them notifies the list view.
 */
public abstract class SimpleDataAdapter<T> extends BaseAdapter {
	protected List<T> mData = new ArrayList<T>();

	/** 用list的拷贝替换数据，null为空 */
	public void setData(List<T> data) {
		// Copying means later changes to the caller's list do not reach the adapter without
		// another call.
		mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
		notifyDataSetChanged();
	}

	/** 同setData，list可以是getData()返回的列表 */
	public void changeData(List<T> data) {
		// Safe to pass getData()'s own list, because setData copies it before replacing the field.
		setData(data);
	}

	/** 追加数据，null忽略 */
	public void append(List<T> data) {
		if (data != null && !data.isEmpty()) {
			mData.addAll(data);
		}
		// The list view is notified even when nothing was appended.
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	/** 当前数据列表（本适配器自己的列表） */
	public List<T> getData() {
		// This is the live list: changes made through it need a notifyDataSetChanged to show.
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes when rows before it are added or removed.
		return position;
	}
}
