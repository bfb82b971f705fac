package com.draralio.calendar.widgets;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list that its owner fills; subclasses make the rows in getView.
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
	protected List<T> dataList;

	public ListDataAdapter(List<T> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
