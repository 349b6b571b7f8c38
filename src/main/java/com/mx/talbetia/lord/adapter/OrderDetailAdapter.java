/*
 * Shows the goods lines of an order: picture, name, attribute value, prices, count and two kinds
 * of points. Each map holds the string values for one line. getView inflates a row once and stores
 * its views in a ViewHolder tag, hiding the optional parts. On every call it hides those parts
 * again and shows only the ones whose values are present. Pictures load through the application's
 * shared image loader and display options.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter{
	
	/**
	 * String-valued maps with keys such as name, value, price, dprice, qmjifen, njifen, count and
	 * picture; a null list gives zero rows.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * This is a field rather than a local; it is cleared for each row, so an item without a
	 * picture loads an empty URL.
	 */
	private String picture_url="";
	/**
	 * Two fixed decimals, e.g. 20 becomes "20.00".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00");
	public OrderDetailAdapter(Context context,ArrayList<LinkedHashTreeMap<String, String>> list){
		this.context=context;
		this.list=list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			// Rows come from the order check item layout, and views are looked up only on this
			// path.
			convertView = mInflater.inflate(R.layout.my_order_check_item, null);
			
			holder.list_view=(RelativeLayout) convertView.findViewById(R.id.list_view);
			holder.icon=(ImageView) convertView.findViewById(R.id.goods_image);
			holder.describe=(TextView) convertView.findViewById(R.id.goods_describe);
			holder.attribute=(TextView) convertView.findViewById(R.id.attribute);
			holder.old_price=(TextView) convertView.findViewById(R.id.goods_price_old);
			holder.price=(TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_num=(TextView) convertView.findViewById(R.id.goods_num);
			holder.goods_decrease=(TextView) convertView.findViewById(R.id.goods_decrease);
			holder.goods_add=(TextView) convertView.findViewById(R.id.goods_add);
			holder.send_integral_price_title=(RelativeLayout) convertView.findViewById(R.id.send_integral_price_title);
			holder.send_integral_unit=(TextView) convertView.findViewById(R.id.send_integral_unit);
			holder.send_integral_price=(TextView) convertView.findViewById(R.id.send_integral_price);
			holder.the_integral_price_title=(RelativeLayout) convertView.findViewById(R.id.the_integral_price_title);
			holder.the_integral_unit=(TextView) convertView.findViewById(R.id.the_integral_unit);
			holder.the_integral_price=(TextView) convertView.findViewById(R.id.the_integral_price);
			// Optional parts are hidden when a row is first inflated, and again every time a row
			// is filled in, so a recycled view does not keep showing parts from an earlier item.
			holder.attribute.setVisibility(View.INVISIBLE);//隐藏
			holder.old_price.setVisibility(View.INVISIBLE);//消失
			holder.price.setVisibility(View.INVISIBLE);//消失
			// The quantity buttons are hidden only at inflation; nothing later in getView makes
			// them visible.
			holder.goods_decrease.setVisibility(View.GONE);//消失
			holder.goods_add.setVisibility(View.GONE);//消失
			holder.send_integral_price_title.setVisibility(View.INVISIBLE);//消失
			holder.the_integral_price_title.setVisibility(View.INVISIBLE);//消失
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.attribute.setVisibility(View.INVISIBLE);
		holder.old_price.setVisibility(View.INVISIBLE);
		holder.price.setVisibility(View.INVISIBLE);
		holder.send_integral_price_title.setVisibility(View.INVISIBLE);
		holder.the_integral_price_title.setVisibility(View.INVISIBLE);
		holder.list_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
			}
		});
		// The name passes through TextViewUtil.StringFilter before display.
		if(list!=null&&list.get(position).get("name")!=null&&!list.get(position).get("name").equals("")&&list.get(position).get("name").toString().length()!=0){
			holder.describe.setText(TextViewUtil.StringFilter(
					list.get(position).get("name").toString()));
		}
		// The attribute view, hidden just above, is shown only for a non-empty value.
		if(list!=null&&list.get(position).get("value")!=null&&!list.get(position).get("value").equals("")&&list.get(position).get("value").toString().length()!=0){
			holder.attribute.setVisibility(View.VISIBLE);
			holder.attribute.setText(list.get(position).get("value").toString());
		}
		// Prices show only when price is non-zero, and text that is not a number throws
		// NumberFormatException here. When dprice is also non-zero, the main view shows dprice and
		// old_price shows price struck through: price "20" with dprice "15" gives the currency
		// symbol with "15.00" and a struck "20.00". Otherwise only price is shown.
		if(list!=null&&list.get(position).get("price")!=null&&!list.get(position).get("price").equals("")&&list.get(position).get("price").toString().length()!=0&&Float.parseFloat(list.get(position).get("price").toString())!=0){
			if(list!=null&&list.get(position).get("dprice")!=null&&!list.get(position).get("dprice").equals("")&&list.get(position).get("dprice").toString().length()!=0&&Float.parseFloat(list.get(position).get("dprice").toString())!=0){
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(context.getResources().getString(R.string.currency_symbol)+decimalFormat.format(Float.parseFloat(list.get(position).get("dprice").toString())));
				holder.old_price.setVisibility(View.VISIBLE);
				holder.old_price.setText(context.getResources().getString(R.string.currency_symbol)+decimalFormat.format(Float.parseFloat(list.get(position).get("price").toString())));
				holder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中间横线 
			}else
			{
				holder.price.setText(context.getResources().getString(R.string.currency_symbol)+decimalFormat.format(Float.parseFloat(list.get(position).get("price").toString())));
				holder.price.setVisibility(View.VISIBLE);
			}
		}

		// qmjifen is skipped when missing, empty or exactly "0". A positive value shows under the
		// award label; a negative one shows its absolute value under the consumption label, e.g.
		// "-30" shows 30. Text such as "00" passes the check, parses to 0 and takes the
		// consumption branch. Integer.parseInt throws NumberFormatException for text like "1.5".
		if(list!=null&&list.get(position).get("qmjifen")!=null&&!list.get(position).get("qmjifen").equals("")&&!list.get(position).get("qmjifen").toString().equals("0")){
			holder.send_integral_price_title.setVisibility(View.VISIBLE);
			int jifen=Integer.parseInt(list.get(position).get("qmjifen"));
			if(jifen>0)
			{
				holder.send_integral_unit.setText(context.getResources().getString(R.string.award_points));
				holder.send_integral_price.setText(""+jifen);
			}
			else
			{
				holder.send_integral_unit.setText(context.getResources().getString(R.string.consumption_integral));
				holder.send_integral_price.setText(""+Math.abs(jifen));
			}
		}
		// njifen is shown as raw text under the consumption label whenever it is present,
		// non-empty and not exactly "0".
		if(list.get(position).get("njifen")!=null&&!list.get(position).get("njifen").equals("")&&!list.get(position).get("njifen").toString().equals("0")){
			holder.the_integral_price_title.setVisibility(View.VISIBLE);
			holder.the_integral_unit.setText(context.getResources().getString(R.string.consumption_integral));
			holder.the_integral_price.setText(""+list.get(position).get("njifen"));
		}
		// The count is copied as text and only when present.
		if(list!=null&&list.get(position).get("count")!=null&&!list.get(position).get("count").equals("")&&list.get(position).get("count").toString().length()!=0){
			holder.goods_num.setText(list.get(position).get("count").toString());
		}
		picture_url="";
		if(list!=null&&list.get(position).get("picture")!=null&&!list.get(position).get("picture").equals("")&&list.get(position).get("picture").toString().length()!=0){
			picture_url=list.get(position).get("picture").toString();
		}
		// The shared loader displays the picture with the shared options; every listener callback
		// is empty, so start, failure, completion and cancellation add nothing to the row.
		MyApplication.getInstance().imageLoader.displayImage(picture_url, holder.icon,MyApplication.getInstance().options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the row's views so lookups happen once per inflated row.
	 */
	public static class ViewHolder{
		public RelativeLayout list_view;
		public ImageView icon;
		public TextView describe;
		public TextView attribute;
		public TextView old_price;
		public TextView price;
		public TextView goods_num;
		public TextView goods_decrease;
		public TextView goods_add;
		public RelativeLayout send_integral_price_title;
		public TextView send_integral_unit;
		public TextView send_integral_price;
		public RelativeLayout the_integral_price_title;
		public TextView the_integral_unit;
		public TextView the_integral_price;
	}

}
