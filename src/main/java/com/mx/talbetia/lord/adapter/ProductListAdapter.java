/*
 * Shows products two per row, with a left and a right cell in each row, much as getView builds
 * them. On the first draw, both image areas are sized from the left cell's measured width.
 * addGoods fills a cell with the name, the distance, prices formatted to two decimals and a
 * picture. It also makes the cell open GoodsDetailsActivity for that item's id, passing on the
 * from string given to the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;

	private ArrayList<LinkedHashTreeMap<String, Object>> list = new ArrayList<LinkedHashTreeMap<String, Object>>();

	/**
	 * Forwarded as the "from" extra on every detail-screen intent this adapter starts.
	 */
	private String from = "";
	/**
	 * Always two decimals, e.g. 9.9 becomes "9.90".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	private int width;
	private int sum_width;

	public ProductListAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list, String from) {
		this.context = context;
		this.list = list;
		this.from = from;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Two items per row, rounded up: 7 items give 4 rows; a null list gives 0.
	 */
	public int getCount() {
		if (list != null) {
			if (this.list.size() % 2 == 0) {
				return list.size() / 2;
			} else {
				return list.size() / 2 + 1;
			}
		}
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_list_item, null);
			holder.product_list_item_child = (RelativeLayout) convertView
					.findViewById(R.id.product_list_item_child);
			holder.lay = (RelativeLayout) convertView
					.findViewById(R.id.lay);
			holder.product_list_item_log = (ImageView) convertView
					.findViewById(R.id.product_list_item_log);
			holder.product_list_item_name = (TextView) convertView
					.findViewById(R.id.product_list_item_name);
			holder.product_list_item_price = (TextView) convertView
					.findViewById(R.id.product_list_item_price);
			holder.product_list_item_dprice = (TextView) convertView
					.findViewById(R.id.product_list_item_dprice);
			holder.product_list_item_distance = (TextView) convertView
					.findViewById(R.id.product_list_item_distance);

			holder.product_list_item_child2 = (RelativeLayout) convertView
					.findViewById(R.id.product_list_item_child2);
			holder.lay2 = (RelativeLayout) convertView.findViewById(R.id.lay2);
			holder.product_list_item_log2 = (ImageView) convertView
					.findViewById(R.id.product_list_item_log2);
			holder.product_list_item_name2 = (TextView) convertView
					.findViewById(R.id.product_list_item_name2);
			holder.product_list_item_price2 = (TextView) convertView
					.findViewById(R.id.product_list_item_price2);
			holder.product_list_item_dprice2 = (TextView) convertView
					.findViewById(R.id.product_list_item_dprice2);
			holder.product_list_item_distance2 = (TextView) convertView
					.findViewById(R.id.product_list_item_distance2);
			
			final RelativeLayout lay_one = holder.lay;
			final RelativeLayout lay_two = holder.lay2;
			// Runs once per inflated row, on the first pre-draw: both cells take the left cell's
			// measured width as their height, but never less than 145dp in pixels.
			ViewTreeObserver vto = lay_one.getViewTreeObserver(); 
		    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
		                @Override  
		                public boolean onPreDraw() {  
	                	 lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
		                 width = lay_one.getMeasuredWidth(); 
		                 sum_width = (int)(width+0.5f);
		    			 int the_margin=Math.round(TypedValue
		    			    	.applyDimension(TypedValue.COMPLEX_UNIT_DIP,145,
		    			    	context.getResources().getDisplayMetrics()));
		    			 
		    			 RelativeLayout.LayoutParams lay_height = (RelativeLayout.LayoutParams) lay_one.getLayoutParams();
		    			 if(sum_width < the_margin){
		    				 lay_height.height = the_margin;
		    			 }else{
		    				 lay_height.height = sum_width;
		    			 }
		                 lay_one.setLayoutParams(lay_height);
		                 
		                 RelativeLayout.LayoutParams lay_height2 = (RelativeLayout.LayoutParams) lay_two.getLayoutParams();
		    			 if(sum_width < the_margin){
		    				 lay_height2.height = the_margin;
		    			 }else{
		    				 lay_height2.height = sum_width;
		    			 }
		                 lay_two.setLayoutParams(lay_height2);
		                return true;  
		            }  
		       });  
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		for (int j = 0; j < 2; j++) {
			// The left cell (j=0) gets even indexes and the right cell odd ones, so row 3 binds
			// items 6 and 7.
			int index = position * 2 + j;

			// Only the right cell can fall past the end: when position is below getCount(),
			// 2*position is at most size-1. With an odd count, the last row hides the right cell
			// here.
			if (index > list.size() - 1) {
				holder.product_list_item_child2.setVisibility(View.INVISIBLE);
				break;
			}

			if (j == 0) {
				// Each cell is hidden and then shown straight away below, so a bound cell always
				// ends up visible; addGoods then decides whether its old-price view is shown.
				holder.product_list_item_child.setVisibility(View.INVISIBLE);
			} else if (j == 1) {
				holder.product_list_item_child2.setVisibility(View.INVISIBLE);
			}

			if (j == 0) {
				holder.product_list_item_child.setVisibility(View.VISIBLE);
				holder.product_list_item_dprice.setVisibility(View.VISIBLE);
				addGoods(index, holder.product_list_item_child,
						holder.product_list_item_log,
						holder.product_list_item_name,
						holder.product_list_item_price,
						holder.product_list_item_dprice,
						holder.product_list_item_distance);
			} else if (j == 1) {
				holder.product_list_item_child2.setVisibility(View.VISIBLE);
				holder.product_list_item_dprice2.setVisibility(View.VISIBLE);
				addGoods(index, holder.product_list_item_child2,
						holder.product_list_item_log2,
						holder.product_list_item_name2,
						holder.product_list_item_price2,
						holder.product_list_item_dprice2,
						holder.product_list_item_distance2);
			}
		}

		return convertView;
	}

	/**
	 * Binds one product to one cell. A missing name or distance clears that text in the cell.
	 */
	public void addGoods(final int position, final RelativeLayout layout,
			ImageView icon, TextView name, TextView price, TextView dprice,
			TextView distance) {

		// Each price stays 0 when its key is missing or empty, and a stored zero is treated as no
		// price. A non-numeric value throws NumberFormatException from Float.parseFloat inside the
		// check.
		float fprice = 0, fdprice = 0;

		if (list != null && list.get(position).get("name") != null
				&& !list.get(position).get("name").toString().equals("")
				&& list.get(position).get("name").toString().length() != 0) {
			name.setText(list.get(position).get("name")
					.toString());
		} else {
			name.setText("");
		}

		if (list != null
				&& list.get(position).get("price") != null
				&& list.get(position).get("price").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("price").toString()) != 0) {
			fprice = Float.parseFloat(list.get(position).get("price")
					.toString());
		}
		
		if (list != null
				&& list.get(position).get("dprice") != null
				&& list.get(position).get("dprice").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("dprice").toString()) != 0) {
			fdprice = Float.parseFloat(list.get(position).get("dprice")
					.toString());
		}
		
		if (list != null && list.get(position).get("length") != null
				&& !list.get(position).get("length").toString().equals("")
				&& list.get(position).get("length").toString().length() != 0) {
			distance.setText(list.get(position).get(
					"length").toString());
		} else {
			distance.setText("");
		}
		
		// With a discount, price shows the discounted value and dprice shows the regular one:
		// price "12.5" and dprice "9.9" give the currency symbol plus 9.90, then 12.50 struck
		// through. Without a discount, dprice stays hidden and price shows the regular price, or
		// nothing.
		dprice.setVisibility(View.INVISIBLE);
		if(fdprice != 0){
			dprice.setVisibility(View.VISIBLE);
			price.setText(context.getResources().getString(R.string.currency_symbol)
					+ decimalFormat.format(fdprice));
			
			if(fprice != 0){
				dprice.setText(context.getResources().getString(R.string.currency_symbol)
						+ decimalFormat.format(fprice));
			}else{
				dprice.setVisibility(View.INVISIBLE);
				dprice.setText("");
			}
			
			// setFlags makes strike-through the paint's only flag; the code never clears it, so
			// recycled cells keep it, but dprice is hidden whenever there is no discount.
			dprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}else{
			dprice.setVisibility(View.INVISIBLE);
			if(fprice != 0){
				price.setText(context.getResources().getString(R.string.currency_symbol)
						+ decimalFormat.format(fprice));
			}else{
				price.setText("");
			}
		}

		// The zoom animation plays on every click. The detail screen opens only for a non-empty
		// id, with gid set to that id, from forwarded and pid empty.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/** 按钮放大效果 **/
				ServiceDialog.ButtonClickZoomInAnimation(layout, 0.90f);
				if (list != null && list.size() != 0
						&& list.get(position).get("id") != null
						&& !list.get(position).get("id").equals("")) {
					Intent intent = new Intent();
					intent.setClass(context, GoodsDetailsActivity.class);
					intent.putExtra(
							"gid",
							list.get(position).get("id")
									.toString());
					intent.putExtra("from", from);
					intent.putExtra("pid", "");
					context.startActivity(intent);
				}
			}
		});

		// An item without a picture passes an empty URL to ServiceDialog.setPicture.
		String picture_url = "";
		if (list != null && list.get(position).get("picture") != null
				&& !list.get(position).get("picture").toString().equals("")) {
			picture_url = list.get(position).get("picture").toString();
		}
		ServiceDialog.setPicture(picture_url, icon,
				ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Fields ending in 2 belong to the right cell; lay and lay2 are the areas whose height is set
	 * on the first draw.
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
