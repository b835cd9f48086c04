// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a List<T>. A row is the view from getCustomerView(), or else the inflated
 * getLayoutResource(); its BaseHolder from getHolder() is kept in the row's tag and reused when
 * the row is recycled. Every change made through the adapter redraws the list.
 */
public abstract class BaseSimpleAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> list = new ArrayList<T>();

	public BaseSimpleAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public BaseSimpleAdapter(Context context, List<T> list) {
		this(context);
		if (list != null) {
			this.list = list;
		}
	}

	protected abstract BaseHolder<T> getHolder();

	protected abstract int getLayoutResource();

	/**
	 * A row view built in code; null (the default) inflates getLayoutResource() instead.
	 */
	protected View getCustomerView() {
		return null;
	}

	/**
	 * Shows mList itself (not a copy), so a caller that sorts or edits it and then calls
	 * notifyDataSetChanged sees the change; null empties the list.
	 */
	@SuppressWarnings("unchecked")
	public void setData(List<? extends T> mList) {
		list = mList != null ? (List<T>) mList : new ArrayList<T>();
		notifyDataSetChanged();
	}

	/** Appends mList to the data. */
	public void addData(List<? extends T> mList) {
		if (mList != null) {
			list.addAll(mList);
		}
		notifyDataSetChanged();
	}

	public void add(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		if (position >= 0 && position < list.size()) {
			list.remove(position);
			notifyDataSetChanged();
		}
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		if (position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder<T> holder;
		if (convertView == null || !(convertView.getTag() instanceof BaseHolder)) {
			convertView = getCustomerView();
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutResource(), parent, false);
			}
			holder = getHolder();
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BaseHolder<T>) convertView.getTag();
		}
		holder.bindData(getItem(position), position);
		return convertView;
	}
}
