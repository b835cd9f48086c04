package com.torvero.android.yst.ui.help_work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvero.yst.dao.beans.WorkReplyBean;
import com.torvero.yst.utils.ResUtils;

import java.util.List;

/**
 * 工单回复列表：每行显示回复人、时间和内容。
 */
public class WorkListChildAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mInflater;
	List<WorkReplyBean> mList;

	public WorkListChildAdapter(Context context, List<WorkReplyBean> list) {
		this.context = context;
		this.mList = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public WorkReplyBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdaWrap wrap;
		if (convertView == null) {
			convertView = mInflater.inflate(ResUtils.getLayoutId(context, "yst_activity_work_list_child_item"), null);
			wrap = new AdaWrap();
			wrap.txt_name = (TextView) convertView.findViewById(getId("txt_name"));
			wrap.txt_date = (TextView) convertView.findViewById(getId("txt_date"));
			wrap.txt_content = (TextView) convertView.findViewById(getId("txt_content"));
			convertView.setTag(wrap);
		} else {
			wrap = (AdaWrap) convertView.getTag();
		}
		WorkReplyBean info = getItem(position);
		wrap.txt_name.setText(info.userName == null ? "" : info.userName);
		wrap.txt_date.setText(info.date == null ? "" : info.date);
		wrap.txt_content.setText(info.content == null ? "" : info.content);
		return convertView;
	}

	private int getId(String name) {
		return ResUtils.getId(context, name);
	}

	class AdaWrap {
		TextView txt_name;
		TextView txt_date;
		TextView txt_content;
	}
}
