/*
 * Binds a list of order-item maps to checkout rows. Each row shows a name, an attribute, a price
 * (with the original struck through when a discount exists), awarded and consumed points, a
 * picture, and a quantity stepper. The decrease and add buttons recompute the effective quantity
 * from the row's "count" and "minmount" entries and write the new count back into the same map.
 * They then call notifyDataSetChanged and post a what=1 Message carrying count, gid and position
 * to the handler given to the constructor. Because only the list reference is stored, edits made
 * here and by the caller act on the same maps.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class InstallmentCheckOrderAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Each element is one row's map, read by keys such as "name", "price", "dprice", "count",
	 * "minmount", "gid" and "picture". Values are always read through toString, so either strings
	 * or numbers work.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Receives one what=1 message for every quantity change made by a row's add or decrease
	 * button.
	 */
	private Handler handler;
	private String picture_url = "";
	/**
	 * Shared by every row's click listeners as scratch space. It is overwritten at the start of
	 * each click, so no value carries from one click to the next.
	 */
	private int count_num;

	public InstallmentCheckOrderAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler) {
		this.context = context;
		this.list = list;
		// The inflater is looked up once here and reused for every row that getView has to
		// inflate.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
	}
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return list !=null ? list.size() : 0;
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
		// A new row view is inflated only when no recycled one is offered. Its child views are
		// looked up once and kept in the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.installment_my_order_check_item, null);
			holder.list_view = (RelativeLayout) convertView.findViewById(R.id.list_view);
			holder.icon = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.describe = (TextView) convertView.findViewById(R.id.goods_describe);
			holder.attribute = (TextView) convertView.findViewById(R.id.attribute);
			holder.old_price = (TextView) convertView.findViewById(R.id.goods_price_old);
			holder.price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			holder.goods_decrease = (TextView) convertView.findViewById(R.id.goods_decrease);
			holder.goods_add = (TextView) convertView.findViewById(R.id.goods_add);
			
			//赠送积分
			   holder.send_integral_price_title = (RelativeLayout) convertView.findViewById(R.id.send_integral_price_title);;
			   holder.send_integral_unit = (TextView) convertView.findViewById(R.id.send_integral_unit);;
			   holder.send_integral_price = (TextView) convertView.findViewById(R.id.send_integral_price);;
			   //消耗积分
			   holder.the_integral_price_title = (RelativeLayout) convertView.findViewById(R.id.the_integral_price_title);;
			   holder.the_integral_unit = (TextView) convertView.findViewById(R.id.the_integral_unit);;
			   holder.the_integral_price = (TextView) convertView.findViewById(R.id.the_integral_price);;
			   
		       // These start hidden; the bind code below hides them again and shows them only when
		       // the row's data calls for it.
		       holder.attribute.setVisibility(View.INVISIBLE);
		       holder.old_price.setVisibility(View.INVISIBLE);
			   holder.price.setVisibility(View.INVISIBLE);
			   
			   holder.send_integral_price_title.setVisibility(View.INVISIBLE);
			   holder.the_integral_price_title.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("resultString", "--list---"+list);
		holder.list_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
			
		if (list != null && list.get(position).get("name") != null && !list.get(position).get("name").equals("")) {//商品名字
			if (list.get(position).get("name").toString().length() != 0) {
				holder.describe.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));
			}
		}
		// Hidden first on every bind so a recycled view never keeps the attribute of the row it
		// showed before.
		holder.attribute.setVisibility(View.INVISIBLE);
		if (list != null && list.size() !=0 &&  list.get(position).get("value") != null && !list.get(position).get("value").equals("")) {//商品属性
			if (list.get(position).get("value").toString().length() != 0) {
				holder.attribute.setVisibility(View.VISIBLE);
				holder.attribute.setText(list.get(position).get("value").toString());
			}
		}
		// Worked example: price "199" and dprice "149" show price as symbol+149 and old_price as
		// symbol+199, struck through. A missing, empty or zero dprice shows only symbol+199 in
		// price. A price of zero leaves both hidden. A non-numeric price makes Float.parseFloat
		// throw NumberFormatException.
		holder.old_price.setVisibility(View.INVISIBLE);
		holder.price.setVisibility(View.INVISIBLE);
		if (list != null && list.get(position).get("price") != null && !list.get(position).get("price").equals("")) {//商品价格
			if (list.get(position).get("price").toString().length() != 0 && Float.parseFloat(list.get(position).get("price").toString()) !=0) {
				
				if (list != null && list.get(position).get("dprice") != null && !list.get(position).get("dprice").equals("")) {//商品优惠价格
					if (list.get(position).get("dprice").toString().length() != 0 && Float.parseFloat(list.get(position).get("dprice").toString()) !=0) {
						
						holder.price.setVisibility(View.VISIBLE);
						holder.price.setText(context.getResources().getString(R.string.currency_symbol)+list.get(position).get("dprice").toString());
						
						holder.old_price.setVisibility(View.VISIBLE);
						holder.old_price.setText(context.getResources().getString(R.string.currency_symbol)+list.get(position).get("price").toString());
						holder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						
					}else {
						holder.price.setText(context.getResources().getString(R.string.currency_symbol)+list.get(position).get("price").toString());
						holder.price.setVisibility(View.VISIBLE);
					}
				}else {
					holder.price.setText(context.getResources().getString(R.string.currency_symbol)+list.get(position).get("price").toString());
					holder.price.setVisibility(View.VISIBLE);
				}
			} 
		} 
		// Both points rows are hidden before the checks. Each is shown only when its value is
		// present, non-empty and its text is not exactly "0"; for example qmjifen 20 shows "20".
		holder.send_integral_price_title.setVisibility(View.INVISIBLE);
		holder.the_integral_price_title.setVisibility(View.INVISIBLE);
		if (list != null && list.get(position).get("qmjifen") != null && !list.get(position).get("qmjifen").equals("")) {//商品赠送积分
			if (!list.get(position).get("qmjifen").toString().equals("0")){
			holder.send_integral_price_title.setVisibility(View.VISIBLE);
			holder.send_integral_unit.setText(context.getResources().getString(R.string.award_points));
			holder.send_integral_price.setText(""+list.get(position).get("qmjifen"));}
		}
		if (list.get(position).get("njifen") != null && !list.get(position).get("njifen").equals("")) {//商品消耗积分
			if (!list.get(position).get("njifen").toString().equals("0")){
			holder.the_integral_price_title.setVisibility(View.VISIBLE);
			holder.the_integral_unit.setText(context.getResources().getString(R.string.consumption_integral));
			holder.the_integral_price.setText(""+list.get(position).get("njifen"));}
		}
		
		
		// Quantity defaults to 1. The value is parsed as a float and truncated toward zero, so
		// "2.0" gives 2 and "2.7" also gives 2.
		int count = 1;
		if (list != null && list.get(position).get("count") != null && !list.get(position).get("count").equals("")) {//商品数量
    		count = (int) Float.parseFloat(list.get(position).get("count").toString());
    	}
		int minmount = 1;
		if (list != null && list.get(position).get("minmount") != null && !list.get(position).get("minmount").equals("")) {//商品最小数量
    		minmount = (int) Float.parseFloat(list.get(position).get("minmount").toString());
    	}
		// The displayed quantity is the larger of count and minmount. For example, count 1 with
		// minmount 3 shows 3.
		if (count > minmount) {
			holder.goods_num.setText(count+"");
		}else {
			holder.goods_num.setText(minmount+"");
		}
		
		
		// A final local copy lets the anonymous listener animate this row's button. The listener
		// also captures the final position parameter.
		final TextView goods_decrease = holder.goods_decrease;
		holder.goods_decrease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(goods_decrease, 0.75f);
				
				// The quantity is recomputed from the map at click time, not taken from the text
				// field, so it reflects any count written since the row was bound.
				int count = 1;
				if (list != null && list.get(position).get("count") != null && !list.get(position).get("count").equals("")) {//商品数量
					count = (int) Float.parseFloat(list.get(position).get("count").toString());
		     	}
				int minmount = 1;
				if (list != null && list.get(position).get("minmount") != null && !list.get(position).get("minmount").equals("")) {//商品最小数量
					minmount = (int) Float.parseFloat(list.get(position).get("minmount").toString());
		     	}
				if (count > minmount) {
					
					count_num = count;
				}else {
					count_num = minmount;
				}
				
				
				// With a positive minimum, the new count must stay at or above minmount. For
				// example, count 3 and minmount 3 give 2, so nothing happens, while count 5 and
				// minmount 2 send 4. With a minimum of zero or below, the new count only has to
				// stay above 0, so 1 is the floor.
				int count_decrease = 0;
				if (minmount > 0) {
					count_decrease = count_num-1;
					if (count_decrease >= minmount) {
				     	String gid = String.valueOf(list.get(position).get("gid"));
				     	Message msg =  new Message();
						Bundle bundle = new Bundle();
						bundle.putString("count", count_decrease+"");
						bundle.putString("gid", gid);
						bundle.putString("position",String.valueOf(position));
						msg.setData(bundle);
						msg.what = 1;
						// The map is updated before notifyDataSetChanged, so the redraw reads the
						// new count. The handler is told afterwards.
						list.get(position).put("count", count_decrease+"");
					    notifyDataSetChanged();
						handler.sendMessage(msg);
			        }
				}else {
					count_decrease = count_num-1;
					if (count_decrease > 0) {
				     	String gid = String.valueOf(list.get(position).get("gid"));
				     	Message msg =  new Message();
						Bundle bundle = new Bundle();
						bundle.putString("count", count_decrease+"");
						bundle.putString("gid", gid);
						bundle.putString("position",String.valueOf(position));
						msg.setData(bundle);
						msg.what = 1;
						list.get(position).put("count", count_decrease+"");
						notifyDataSetChanged();
						handler.sendMessage(msg);
			        }
				}
			}
		});
		
		
		 final TextView goods_add = holder.goods_add;
	       holder.goods_add.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				ServiceDialog.ButtonClickZoomInAnimation(goods_add, 0.75f);
				int count = 1;
				if (list != null && list.get(position).get("count") != null && !list.get(position).get("count").equals("")) {//商品数量
					count = (int) Float.parseFloat(list.get(position).get("count").toString());
		     	}
				int minmount = 1;
				if (list != null && list.get(position).get("minmount") != null && !list.get(position).get("minmount").equals("")) {//商品最小数量
					minmount = (int) Float.parseFloat(list.get(position).get("minmount").toString());
		     	}
				if (count > minmount) {
					
					count_num = count;
				}else {
					count_num = minmount;
				}
				
				// Adding has no upper bound. For example, count 2 with minmount 1 sends 3, and
				// count 0 with minmount 1 uses 1 and sends 2.
				int count_num_add = count_num + 1;
				// obtainMessage takes a message from the global pool with this handler already set
				// as its target.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("count", count_num_add+"");
				// String.valueOf turns a missing gid into the text "null" instead of throwing.
				bundle.putString("gid", String.valueOf(list.get(position).get("gid")));
				bundle.putString("position",String.valueOf(position));
				msg.setData(bundle);
				// As with decrease, the map is updated and the list refreshed before the message
				// goes out.
				list.get(position).put("count", count_num_add+"");
				msg.what = 1;
				notifyDataSetChanged();
				handler.sendMessage(msg);
			}
		});
	       
	       picture_url = "";
	       if (list != null && list.get(position).get("picture") != null && !list.get(position).get("picture").equals("")) {//商品图片
	    	   if (list.get(position).get("picture").toString().length() != 0) {
				// picture_url is cleared for each row, so a row without a picture does not reuse
				// the URL set by an earlier row.
				picture_url = list.get(position).get("picture").toString();
	    	   }
	       }
	       // Called for every row, including with an empty URL when the map has no usable picture
	       // entry.
	       ServiceDialog.setPicture(picture_url, holder.icon, ScaleType.CENTER_CROP);
		return convertView;	   
	}
   
    /**
     * Holds one row's child views. Being a static nested class, it keeps no reference to the
     * adapter.
     */
    public static class ViewHolder {
    	   public RelativeLayout list_view;
		   public ImageView icon;
		   public TextView describe;
		   public TextView attribute;
		   public TextView old_price;
		   public TextView price;
		   public TextView goods_num;
		   public TextView goods_decrease;
		   public TextView goods_add;
		   //赠送积分
		   public RelativeLayout send_integral_price_title;
		   public TextView send_integral_unit;
		   public TextView send_integral_price;
		   //消耗积分
		   public RelativeLayout the_integral_price_title;
		   public TextView the_integral_unit;
		   public TextView the_integral_price;
    }
}
