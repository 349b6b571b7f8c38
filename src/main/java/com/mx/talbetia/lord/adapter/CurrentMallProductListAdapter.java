/*
 * Shows products two to a row in a list view, with each map in the list filling one slot. getCount
 * halves the item count. getView inflates a row once, keeps its views in a ViewHolder stored as
 * the view's tag, and for each of the two slots works out the list index and either hides the slot
 * or hands its views to addGoods. addGoods fills in the name and prices, sets a click that opens
 * GoodsDetailsActivity for the item's id, and loads the picture.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

	public class CurrentMallProductListAdapter extends BaseAdapter {
		
		/**
		 * Passed unchanged to GoodsDetailsActivity as the "from" extra when a product is clicked.
		 */
		private String from;
		/**
		 * Formats prices with exactly two decimals, so 9.9 becomes "9.90".
		 */
		private DecimalFormat decimalFormat=new DecimalFormat("0.00");
		private Context context = null;
		/**
		 * Each map is one product, read by the keys "name", "price", "dprice", "id" and "picture".
		 */
		@SuppressWarnings("rawtypes")
		private ArrayList<LinkedHashTreeMap<String, Object>> list = null;
		private LayoutInflater mInflater = null;

		/**
		 * Written by every row's pre-draw listener and shared across rows, so it holds the width
		 * most recently measured.
		 */
		private int sum_width;
		private int width;

		@SuppressWarnings("rawtypes")
		public CurrentMallProductListAdapter(Context context,
											 ArrayList<LinkedHashTreeMap<String, Object>> list,
											 String from) {
			this.context = context;
			this.list = list;
			this.from=from;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// One row per pair of products, rounded up: 4 products give 2 rows and 5 give 3, with
			// the last row's right slot empty.
			return this.list != null ? ((this.list.size()%2==0)?this.list.size()/2:(this.list.size()/2+1))
					: 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.product_list_item, null);
				holder.product_list_item_child = (RelativeLayout) convertView.findViewById(R.id.product_list_item_child);
				holder.lay = (RelativeLayout) convertView.findViewById(R.id.lay);
				holder.product_list_item_log = (ImageView) convertView.findViewById(R.id.product_list_item_log);
				holder.product_list_item_name = (TextView) convertView.findViewById(R.id.product_list_item_name);
				holder.product_list_item_price = (TextView) convertView.findViewById(R.id.product_list_item_price);
				holder.product_list_item_dprice = (TextView) convertView.findViewById(R.id.product_list_item_dprice);
				holder.product_list_item_distance = (TextView) convertView.findViewById(R.id.product_list_item_distance);
				holder.product_list_item_child2 = (RelativeLayout) convertView.findViewById(R.id.product_list_item_child2);
				holder.lay2 = (RelativeLayout) convertView.findViewById(R.id.lay2);
				holder.product_list_item_log2 = (ImageView) convertView.findViewById(R.id.product_list_item_log2);
				holder.product_list_item_name2 = (TextView) convertView.findViewById(R.id.product_list_item_name2);
				holder.product_list_item_price2 = (TextView) convertView.findViewById(R.id.product_list_item_price2);
				holder.product_list_item_dprice2 = (TextView) convertView.findViewById(R.id.product_list_item_dprice2);
				holder.product_list_item_distance2 = (TextView) convertView.findViewById(R.id.product_list_item_distance2);

				// Final copies so the anonymous pre-draw listener can capture both image areas.
				final RelativeLayout lay_one = holder.lay;
				final RelativeLayout lay_two = holder.lay2;
				ViewTreeObserver vto = lay_one.getViewTreeObserver();
				// Runs at the first draw, when the first image area has a measured width to size
				// from.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Removed at once so the sizing runs a single time per inflated row, not
						// on every frame.
						lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
						width = lay_one.getMeasuredWidth();
						sum_width = width;
						sum_width = (int) (sum_width + 0.5f);

						// The minimum height is 145dp in pixels, for example 290 px at a density
						// of 2.
						int the_margin=Math.round(TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 145,
								context.getResources().getDisplayMetrics()));
						LayoutParams lay_height=(LayoutParams) lay_one.getLayoutParams();
						// The area becomes square to its width but never shorter than the minimum:
						// a width of 500 px gives 500, and 200 px gives 290 at density 2.
						if(sum_width<the_margin){
							lay_height.height=the_margin;
						}else{
							lay_height.height=sum_width;
						}
						lay_one.setLayoutParams(lay_height);

						// The second area takes the first area's width too, so both slots in a row
						// have the same height.
						lay_height=(LayoutParams) lay_two.getLayoutParams();
						if(sum_width<the_margin){
							lay_height.height=the_margin;
						}else{
							lay_height.height=sum_width;
						}
						lay_two.setLayoutParams(lay_height);

						// Returning true lets the current frame go on drawing.
						return true;
					}
				});

				// Stored so a recycled row reuses these lookups instead of calling findViewById
				// again.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			for (int j = 0; j < 2; j++) {
				// Row 2 covers products 4 and 5; with 5 products, index 5 is past the end and the
				// right slot is hidden.
				int index = position * 2 + j;
				// Only the right slot can fall past the end, because getCount rounds up and the
				// left index 2*position is always within the list.
				if (index > list.size() - 1) {
					// INVISIBLE keeps the slot's space, so the left item stays half-width.
					holder.product_list_item_child2.setVisibility(View.INVISIBLE);
				} else {
					if (j == 0) {
						holder.product_list_item_child.setVisibility(View.INVISIBLE);
					} else if (j == 1) {
						holder.product_list_item_child2.setVisibility(View.INVISIBLE);
					}
					if (j == 0) {
						// This restores a slot that a recycled view may have hidden on a shorter
						// row.
						holder.product_list_item_child.setVisibility(View.VISIBLE);
						holder.product_list_item_dprice.setVisibility(LinearLayout.VISIBLE);
						// Fills the left slot from product index, with its own set of views.
						addGoods(index, holder.product_list_item_child,
								holder.product_list_item_log,
								holder.product_list_item_name,
								holder.product_list_item_price,
								holder.product_list_item_dprice,
								holder.product_list_item_distance);
					} else if (j == 1) {
						holder.product_list_item_child2.setVisibility(View.VISIBLE);
						holder.product_list_item_dprice2.setVisibility(LinearLayout.VISIBLE);
						addGoods(index, holder.product_list_item_child2,
								holder.product_list_item_log2,
								holder.product_list_item_name2,
								holder.product_list_item_price2,
								holder.product_list_item_dprice2,
								holder.product_list_item_distance2);
					}
				}
			}
			return convertView;
		}

		@SuppressWarnings("unchecked")
		public void addGoods(final int position,
							 final RelativeLayout layout, ImageView icon,
							 TextView name, TextView price, TextView dprice, TextView distance) {
			// Hidden up front and shown again only when a discount price is found.
			dprice.setVisibility(LinearLayout.INVISIBLE);
			float fprice=0f;
			// A missing or empty name clears the text, so a recycled slot shows no old name.
			if (null != list
					&& list.get(position).get("name") != null
					&& !list.get(position).get("name").toString().equals("")
					&& list.get(position).get("name").toString().length() != 0) {
				name.setText(list.get(position).get("name").toString());
			} else {
				name.setText("");
			}
			// A value of zero counts as no price. A value that is not a number makes
			// Float.parseFloat throw NumberFormatException.
			if (list != null
					&& list.get(position).get("price") != null
					&& list.get(position).get("price").toString().length()!=0
					&& Float.parseFloat(list.get(position).get("price").toString())!=0) {
				fprice=Float.parseFloat(list.get(position).get("price").toString());
			}
			float fdprice=0f;
			if (null != list
					&& list.get(position).get("dprice") != null
					&& list.get(position).get("dprice").toString().length()!=0
					&& Float.parseFloat(list.get(position).get("dprice").toString())!=0) {
				fdprice=Float.parseFloat(list.get(position).get("dprice").toString());
			}
			// With a discount, the main price view shows the discount and the second view shows
			// the regular price struck through: price 12.5 and dprice 9.9 show the currency symbol
			// with "9.90" and a struck "12.50".
			if(fdprice!=0){
				dprice.setVisibility(LinearLayout.VISIBLE);
				price.setText(new StringBuilder()
						.append(context.getResources().getString(R.string.currency_symbol))
						.append(decimalFormat.format(fdprice)).toString());
				if(fprice!=0){
					dprice.setText(new StringBuilder()
							.append(context.getResources().getString(R.string.currency_symbol))
							.append(decimalFormat.format(fprice)).toString());
				}else{
					dprice.setVisibility(LinearLayout.INVISIBLE);
					dprice.setText("");
				}
				dprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
			}else{
				dprice.setVisibility(LinearLayout.INVISIBLE);
				// With no discount, only the regular price shows, or nothing when it is zero or
				// missing.
				if(fprice!=0){
					price.setText(new StringBuilder()
							.append(context.getResources().getString(R.string.currency_symbol))
							.append(decimalFormat.format(fprice)).toString());
				}else{
					price.setText("");
				}
			}

			// Set again on each bind so the click uses the index this slot now shows, not the one
			// it showed before recycling.
			layout.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("rawtypes")
				@Override
				public void onClick(View v) {

					ServiceDialog.ButtonClickZoomInAnimation(layout, 0.9f);
					// Opens the details screen only when the product has a non-empty id.
					if (list != null
							&& list.size() != 0
							&& list.get(position).get("id") != null
							&& !list.get(position).get("id").equals("")) {

						Intent intent = new Intent();
						intent.setClass(context, GoodsDetailsActivity.class);
						intent.putExtra("gid", list.get(position).get("id").toString());
						intent.putExtra("from", from);
						// The "pid" extra is always sent empty from this list.
						intent.putExtra("pid", "");
						context.startActivity(intent);
					}
				}

			});
			// Falls back to an empty URL when the product has no picture, and setPicture is called
			// either way.
			String picture_url = "";
			if (list != null
					&& list.get(position).get("picture") != null
					&& !list.get(position).get("picture").toString()
					.equals("")) {
				picture_url = list.get(position).get("picture").toString();
			}
			ServiceDialog.setPicture(picture_url, icon,
					ScaleType.FIT_XY);

		}

		/**
		 * Holds the views of both slots: the unsuffixed fields are the left product and the fields
		 * ending in 2 are the right.
		 */
		public static class ViewHolder {
			public RelativeLayout product_list_item_child;
			public RelativeLayout lay;
			public ImageView product_list_item_log;
			public TextView product_list_item_name;
			public TextView product_list_item_price;
			public TextView product_list_item_dprice;
			public TextView product_list_item_distance;
			public RelativeLayout product_list_item_child2;
			public RelativeLayout lay2;
			public ImageView product_list_item_log2;
			public TextView product_list_item_name2;
			public TextView product_list_item_price2;
			public TextView product_list_item_dprice2;
			public TextView product_list_item_distance2;
		}

}
