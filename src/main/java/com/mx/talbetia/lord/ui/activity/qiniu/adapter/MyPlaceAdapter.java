/*
 * Turns a list of Place objects into rows that show each name with its rid beside it. Row views
 * are reused through a ViewHolder kept in the view tag.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.talbetia.lord.ui.activity.qiniu.bean.Place;
import com.mx.obdevel.R;

import java.util.List;

/**
 * Lists provinces, cities or counties by name for the address zone picker.
 */
public class MyPlaceAdapter extends BaseAdapter {

	private List<Place> list;
	private Context context;

	public MyPlaceAdapter(List<Place> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return this.list == null ? 0 : this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so an id changes when items move in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and looks up its two text views only for a new row; recycled rows get
		// their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.place_setting_item, null);
			holder.tvplaceName = (TextView) convertView.findViewById(R.id.tvplaceName);
			holder.tvplaceId = (TextView) convertView.findViewById(R.id.tvplaceId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Place place = this.list.get(position);
		holder.tvplaceName.setText(place.getName());
		holder.tvplaceId.setText(place.getRid());

		return convertView;
	}

	class ViewHolder {
		public TextView tvplaceName;
		public TextView tvplaceId;
	}

}
