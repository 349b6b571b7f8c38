/*
 * Shows one record per map in a list view, with its type, an amount with the currency symbol, and
 * a time. getView inflates a row once, keeps its three text views in a ViewHolder stored as the
 * view's tag, and fills them from the map's "type", "count" and "addtime" values.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

	public class IRRecordListAdapter extends BaseAdapter {
		
		private Context context = null;
		@SuppressWarnings("rawtypes")
		private ArrayList<LinkedHashTreeMap<String, Object>> list = null;
		private LayoutInflater mInflater = null;
		
		/**
		 * Amounts show two decimals, so "15" becomes "15.00".
		 */
		private  DecimalFormat decimalFormat=new DecimalFormat("0.00");

		@SuppressWarnings("rawtypes")
		public IRRecordListAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// One row per map, or none when the list is null.
			return this.list != null ? this.list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view to reuse.
			if(convertView==null){
				holder=new ViewHolder();
				
				convertView=mInflater.inflate(R.layout.list_rechargerecord_item, null);
				holder.the_price=(TextView)convertView.findViewById(R.id.the_price);
				holder.the_type=(TextView)convertView.findViewById(R.id.the_type);
				holder.the_time=(TextView)convertView.findViewById(R.id.the_time);
				
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}

			// The list is an ArrayList, so comparing it to "" is always unequal and this check
			// never filters anything. Fields are cleared when the value is missing, so a recycled
			// row shows no old text.
			if(list != null && !list.equals("") && list.get(position).get("type")!= null && !list.get(position).get("type").equals("")){
				// The type text goes through TextViewUtil.StringFilter before it is shown.
				holder.the_type.setText(TextViewUtil.StringFilter(list.get(position).get("type").toString()));
			}else{
				holder.the_type.setText("");
			}
			// The amount shows only when "count" parses to more than zero: "15" shows the currency
			// symbol with "15.00", while "0" or "-3" clears it. A value that is not a number makes
			// Float.parseFloat throw NumberFormatException.
			if(list != null && !list.equals("") && list.get(position).get("count")!= null && !list.get(position).get("count").equals("")&& list.get(position).get("count").toString().length()!=0 && Float.parseFloat(list.get(position).get("count").toString())>0){
				float nTotal  = Float.parseFloat(list.get(position).get("count").toString());
				holder.the_price.setText(context.getResources().getString(R.string.currency_symbol) + decimalFormat.format(nTotal));
			}else{
				holder.the_price.setText("");
			}
			if(null!=list && !list.equals("") && list.get(position).get("addtime")!=null && !list.get(position).get("addtime").equals("")){
				// The time is shown as stored, with no formatting.
				holder.the_time.setText(list.get(position).get("addtime").toString());
			}else{
				holder.the_time.setText("");
			}

			return convertView;
		}
	
		/**
		 * Caches the three text views so a recycled row skips findViewById.
		 */
		public class ViewHolder{
			public TextView the_price;
			public TextView the_type;
			public TextView the_time;
		}

}
