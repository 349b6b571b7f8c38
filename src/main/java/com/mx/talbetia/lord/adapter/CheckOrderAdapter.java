/*
 * Binds order line items, each a string-keyed map, to rows that show the name, chosen attribute,
 * price, points and a quantity stepper. getView resets the optional views on every bind, then
 * shows only those whose values are present. The minus and plus buttons compute a new quantity
 * from the map's "count" and "minmount", write it back into the same map and refresh the list.
 * They then send the caller's Handler a message with what = 1 carrying count, gid and position as
 * strings. The quantity shown and the base for a step are both the larger of count and minmount.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class CheckOrderAdapter extends BaseAdapter {
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Shared across rows and cleared at the start of each row's picture step.
	 */
	private String picture_url = "";
	/**
	 * Scratch value written by both stepper listeners before each step; it is recomputed on every
	 * click and not read elsewhere.
	 */
	private int count_num;
	/**
	 * Receives what = 1 quantity-change messages from both stepper buttons.
	 */
	private Handler handler;

	public CheckOrderAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.handler = handler;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row has its views looked up once and cached in a ViewHolder set as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.my_order_check_item, null);

			holder.list_view = (RelativeLayout) convertView.findViewById(R.id.list_view);
			holder.icon = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.describe = (TextView) convertView.findViewById(R.id.goods_describe);
			holder.attribute = (TextView) convertView.findViewById(R.id.attribute);
			holder.old_price = (TextView) convertView.findViewById(R.id.goods_price_old);
			holder.price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			holder.goods_decrease = (TextView) convertView.findViewById(R.id.goods_decrease);
			holder.goods_add = (TextView) convertView.findViewById(R.id.goods_add);
			
			//送出积分
			holder.send_integral_price_title = (RelativeLayout) convertView.findViewById(R.id.send_integral_price_title);
			holder.send_integral_unit = (TextView) convertView.findViewById(R.id.send_integral_unit);
			holder.send_integral_price = (TextView) convertView.findViewById(R.id.send_integral_price);
			

			// 消耗积分
			holder.the_integral_price_title = (RelativeLayout) convertView.findViewById(R.id.the_integral_price_title);
			holder.the_integral_unit = (TextView) convertView.findViewById(R.id.the_integral_unit);
			holder.the_integral_price = (TextView) convertView.findViewById(R.id.the_integral_price);
			
			// Attribute, prices and both point blocks start hidden so that only the values present
			// for this item are shown.
			holder.attribute.setVisibility(View.INVISIBLE);
			holder.old_price.setVisibility(View.INVISIBLE);
			holder.price.setVisibility(View.INVISIBLE);
			holder.send_integral_price_title.setVisibility(View.INVISIBLE);
			holder.the_integral_price_title.setVisibility(View.INVISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The same reset is applied to a recycled row so it does not keep the previous item's
			// price or points.
			holder.attribute.setVisibility(View.INVISIBLE);
			holder.old_price.setVisibility(View.INVISIBLE);
			holder.price.setVisibility(View.INVISIBLE);
			holder.send_integral_price_title.setVisibility(View.INVISIBLE);
			holder.the_integral_price_title.setVisibility(View.INVISIBLE);
		}
		
		Log.i("resultString", "--list---" + list);

		// Attaching a listener makes the area clickable, so a tap on it is handled here and does
		// nothing.
		holder.list_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		// 商品名称
		if (null != list) {
			if (list.get(position).get("name") != null
					&& !list.get(position).get("name").equals("")
					&& list.get(position).get("name").toString().length() != 0) {
				// The name is passed through TextViewUtil.StringFilter before display.
				holder.describe.setText(TextViewUtil.StringFilter(list
						.get(position).get("name").toString()));
			}
		}
		
		if (null != list&&list.size()!=0) {
			if (list.get(position).get("value") != null
					&& !list.get(position).get("value").equals("")
					&& list.get(position).get("value").toString().length() != 0) {
				holder.attribute.setVisibility(View.VISIBLE);
				holder.attribute.setText(list.get(position).get("value").toString());
			}
		}
		
		if (null != list) {
			// A nonzero "price" is required before any price is shown. If "dprice" is also
			// nonzero, dprice becomes the main price and price is shown struck through as the old
			// price. For example, price "99" and dprice "79" display 79 with a struck-through 99.
			if (list.get(position).get("price") != null
					&& !list.get(position).get("price").equals("")
					&& list.get(position).get("price").toString().length() != 0 && Float.parseFloat(list
						.get(position).get("price").toString()) != 0) {
				if (null != list) {
					if (list.get(position).get("dprice") != null
							&& !list.get(position).get("dprice").equals("")
							&& list.get(position).get("dprice").toString().length() != 0 && Float.parseFloat(list
								.get(position).get("dprice").toString()) != 0) {
						holder.price.setVisibility(View.VISIBLE);
						holder.price.setText(
								context.getResources().getString(R.string.currency_symbol)
										+ list.get(position).get("dprice").toString());
						
						holder.old_price.setVisibility(View.VISIBLE);
						holder.old_price.setText(
								context.getResources().getString(R.string.currency_symbol)  + list.get(position).get("price").toString());
						holder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						
					} else {
						// Without a usable dprice only the regular price is shown, and old_price
						// stays hidden from the reset above.
						holder.price.setText(
								context.getResources().getString(R.string.currency_symbol)
										+ list.get(position).get("price").toString());
						holder.price.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// 积分
		if (null != list) {
			// The sign of "qmjifen" chooses the block: "20" shows 20 under award_points, and "-20"
			// shows the absolute value 20 under consumption_integral.
			if (list.get(position).get("qmjifen") != null
					&& !list.get(position).get("qmjifen").equals("")
					&& !list.get(position).get("qmjifen").toString().equals("0")) {
				String sendIntegral = (String) list.get(position).get("qmjifen");
				try {
					int sendIntegralInt = Integer.valueOf(sendIntegral);
					int sendIntegralIntAbs = Math.abs(sendIntegralInt);
					if (sendIntegralInt >= 0 ) {
						holder.send_integral_price_title.setVisibility(View.VISIBLE);
						
						holder.send_integral_unit.setText(context.getResources()
								.getString(R.string.award_points));
						holder.send_integral_price.setText(sendIntegralIntAbs + "");
						
					}else {
						holder.the_integral_price_title.setVisibility(View.VISIBLE);
						
						holder.the_integral_unit.setText(context.getResources()
								.getString(R.string.consumption_integral));
						holder.the_integral_price.setText(sendIntegralIntAbs + "");
					}
					
				} catch (Exception e) {
					// A value that does not parse as an integer leaves both point blocks hidden.
					holder.send_integral_price_title.setVisibility(View.GONE);
				}
			}
		}
		
		// Quantities default to 1 and are parsed as float and then truncated, so "2.0" becomes 2.
		int count = 1;
		if (null != list) {
			// 商品数量
			if (list.get(position).get("count") != null
					&& !list.get(position).get("count").equals("")) {
				count = (int) Float.parseFloat(list.get(position).get("count").toString());
			}
		}
		int minmount = 1;
		if (null != list) {
			// 商品最少数量
			if (list.get(position).get("minmount") != null
					&& !list.get(position).get("minmount").equals("")) {
				minmount = (int) Float.parseFloat(list.get(position).get("minmount").toString());
			}
		}
		// Shows the larger of count and minmount: count 1 with minmount 3 displays 3.
		if (count > minmount) {
			holder.goods_num.setText(count + "");
		} else {
			holder.goods_num.setText(minmount + "");
		}
		final TextView goods_decrease = holder.goods_decrease;
		// Step down from the current base (the larger of count and minmount), re-read from the map
		// on each click.
		holder.goods_decrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(goods_decrease, 0.75f);//按钮点击动画
				
				int count_int = 1;
				if (null != list) {
					// 商品数量
					if (list.get(position).get("count") != null
							&& !list.get(position).get("count").equals("")) {
						count_int = (int) Float.parseFloat(list.get(position).get("count").toString());
					}
				}
				int minmount_int = 1;
				if (null != list) {
					// 商品最少数量
					if (list.get(position).get("minmount") != null
							&& !list.get(position).get("minmount").equals("")) {
						minmount_int = (int) Float.parseFloat(list.get(position).get("minmount").toString());
					}
				}
				if (count_int > minmount_int) {
					count_num = count_int;
				} else {
					count_num = minmount_int;
				}
				
				// 减少后不低于最少数量时才更新
				if (minmount_int > 0 ? count_num - 1 >= minmount_int
						: count_num - 1 > 0) {

					String count = (count_num - 1) + "";
					// Writing the new count into the shared map lets the next bind and the next
					// click start from it.
					list.get(position).put("count", count);

					String gid = String.valueOf(list.get(position).get("gid"));

					Message msg = new Message();
					Bundle b = new Bundle();// 存放数据
					b.putString("count", count);
					b.putString("gid", gid);
					b.putString("position", String.valueOf(position));
					msg.setData(b);
					msg.what = 1;

					// The list is refreshed before the handler is notified; the message is built
					// with new Message, unlike the plus button.
					notifyDataSetChanged();
					handler.sendMessage(msg);
				}
			}
		});

		final TextView goods_add = holder.goods_add;
		// Step up from the same base as the minus button; no limit is checked in this method.
		holder.goods_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ServiceDialog.ButtonClickZoomInAnimation(goods_add, 0.75f);//按钮点击动画
				
				int count_int = 1;
				if (null != list) {
					// 商品数量
					if (list.get(position).get("count") != null
							&& !list.get(position).get("count").equals("")) {
						count_int = (int) Float.parseFloat(list.get(position).get("count").toString());
					}
				}
				int minmount_int = 1;
				if (null != list) {
					// 商品最少数量
					if (list.get(position).get("minmount") != null
							&& !list.get(position).get("minmount").equals("")) {
						minmount_int = (int) Float.parseFloat(list.get(position).get("minmount").toString());
					}
				}
				
				if (count_int > minmount_int) {
					count_num = count_int;
				} else {
					count_num = minmount_int;
				}
				String count = (count_num + 1) + "";
				// 更新列表hashmap
				list.get(position).put("count", count);

				String gid = String.valueOf(list.get(position).get("gid"));

				// Taken from the handler's pool, and given the same what and bundle keys as the
				// decrease message.
				Message msg = handler.obtainMessage();// 为了效率，获取现有的Message
				Bundle b = new Bundle();// 存放数据
				b.putString("count", count);
				b.putString("gid", gid);
				b.putString("position", String.valueOf(position));
				msg.setData(b);
				msg.what = 1;
				
				// 修改过后的数据更新
				notifyDataSetChanged();
				handler.sendMessage(msg);
			}
		});

		// 图标
		picture_url = "";
		if (null != list) {
			// A row without a picture passes an empty picture_url, as the field is reset for each
			// row.
			if (list.get(position).get("picture") != null
					&& !list.get(position).get("picture").equals("")
					&& list.get(position).get("picture").toString().length() != 0) {
				picture_url = list.get(position).get("picture").toString();
			}
		}
		// Always called, with CENTER_CROP, even when picture_url is empty.
		ServiceDialog.setPicture(picture_url,holder.icon,ImageView.ScaleType.CENTER_CROP);
		
		return convertView;
	}

	/**
	 * Per-row cache of every view that getView fills or hides, kept in the row's tag.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public TextView describe;
		public TextView attribute;

		public TextView old_price;
		public TextView price;
		public RelativeLayout send_integral_price_title;
		public TextView send_integral_unit;
		public TextView send_integral_price;

		public RelativeLayout the_integral_price_title;
		public TextView the_integral_unit;
		public TextView the_integral_price;

		public TextView goods_num;
		public TextView goods_decrease;
		public TextView goods_add;

		public RelativeLayout list_view;
	}

}
