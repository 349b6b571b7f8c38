package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.obdevel.R;

import java.util.List;

/**
 * 启动页滚动的欢迎语：列表首尾相接循环显示，TimeTaskScroll不停向上滚动
 */
public class WelcomeListAdapter extends BaseAdapter {
	private List<String> data;
	private LayoutInflater mInflater;

	public WelcomeListAdapter(Context context, List<String> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// 有内容时无限循环
		return data == null || data.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.welcome_adapter_list_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.welcom)).setText((String) getItem(position));
		return convertView;
	}
}
