/*
 * Shows shops from a list of maps, skipping the first six entries: row position p displays entry p
 * + 6. Each row shows the shop logo, name and a label. A non-zero discount switches to the
 * preferential label and a two-picture layout; otherwise the row shows the on_the_new label with
 * up to three pictures, all filled by addGoods from the shop's threegood list. Taps on the row or
 * its more link open HomeStoreActivity through ActivityJump with the full-list index, and taps on
 * a goods picture open GoodsDetailsActivity with that goods id.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.activity.HomeStoreActivity;
import com.mx.talbetia.lord.ui.view.ActivityJump;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class MyShopListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	/**
	 * Stores the caller's list itself; getView and the click listeners read it at the offset index
	 * each time they run.
	 */
	public MyShopListAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reports six fewer rows than the list holds, pairing with the +6 offset in getView; a
		// null list or one with six or fewer entries gives no rows. Example: 10 entries give 4
		// rows, showing entries 6 to 9.
		if (list != null && list.size() >= 6) {
			return list.size() - 6;
		} else {
			return 0;
		}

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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;

		// Inflates only when there is no recycled view; the holder kept in the tag avoids repeated
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_brand_item, null);
			holder.mall_brand_item_lay = (RelativeLayout) convertView
					.findViewById(R.id.mall_brand_item_lay);
			holder.mall_brand_more_dynamic = (TextView) convertView
					.findViewById(R.id.mall_brand_more_dynamic);
			holder.mall_brand_item_log = (ImageView) convertView
					.findViewById(R.id.mall_brand_item_log);
			holder.mall_brand_item_name = (TextView) convertView
					.findViewById(R.id.mall_brand_item_name);
			holder.mall_brand_item_message_log = (TextView) convertView
					.findViewById(R.id.mall_brand_item_message_log);
			holder.brand_item_pic = (LinearLayout) convertView
					.findViewById(R.id.brand_item_pic);
			holder.brand_item_pic2 = (LinearLayout) convertView
					.findViewById(R.id.brand_item_pic2);
			holder.mall_brand_item_goods_log = (ImageView) convertView
					.findViewById(R.id.mall_brand_item_goods_log);
			holder.mall_brand_item_goods_log2 = (ImageView) convertView
					.findViewById(R.id.mall_brand_item_goods_log2);
			holder.mall_brand_item_goods_log3 = (ImageView) convertView
					.findViewById(R.id.mall_brand_item_goods_log3);
			holder.mall_brand_item_goods_log4 = (ImageView) convertView
					.findViewById(R.id.mall_brand_item_goods_log4);
			holder.mall_brand_item_goods_log5 = (ImageView) convertView
					.findViewById(R.id.mall_brand_item_goods_log5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Index into the full list for this row; row 0 shows entry 6.
		final int next_position = position + 6;
		// Recycled rows keep the previous shop's visibility state, so every goods slot is hidden
		// here; only slots that get an entry below are made visible again.
		holder.brand_item_pic.setVisibility(View.VISIBLE);
		holder.brand_item_pic2.setVisibility(View.GONE);
		holder.mall_brand_item_goods_log.setVisibility(View.INVISIBLE);
		holder.mall_brand_item_goods_log2.setVisibility(View.INVISIBLE);
		holder.mall_brand_item_goods_log3.setVisibility(View.INVISIBLE);
		holder.mall_brand_item_goods_log4.setVisibility(View.INVISIBLE);
		holder.mall_brand_item_goods_log5.setVisibility(View.INVISIBLE);
		if (list != null && list.size() != 0
				&& list.get(next_position).get("pic") != null
				&& !list.get(next_position).get("pic").equals("")) {
			ServiceDialog.setPicture(list.get(next_position).get("pic").toString(),
					holder.mall_brand_item_log, null);
		}
		if (list != null && list.size() != 0
				&& list.get(next_position).get("app_name") != null
				&& !list.get(next_position).get("app_name").equals("")) {
			holder.mall_brand_item_name.setText(list.get(next_position)
					.get("app_name").toString());
		}
		// A discount counts only when it is present, non-empty and not the string "0": for
		// example, "0.8" takes this branch and "0" takes the else branch.
		if (list != null
				&& list.size() != 0
				&& list.get(next_position).get("discount") != null
				&& !list.get(next_position).get("discount").equals("")
				&& list.get(next_position).get("discount").toString().length() != 0
				&& !list.get(next_position).get("discount").toString().equals("0")
				) { // 折扣

			// Discount layout: shows brand_item_pic2 and fills at most two slots, log4 and log5,
			// from the first two threegood entries.
			holder.mall_brand_item_message_log
					.setBackgroundColor(0xffe458b3);
			holder.mall_brand_item_message_log.setText(context.getResources().getString(
						R.string.preferential));
			holder.brand_item_pic.setVisibility(View.GONE);
			holder.brand_item_pic2.setVisibility(View.VISIBLE);

			if (list != null && list.size() != 0
					&& list.get(next_position).get("threegood") != null
					&& !list.get(next_position).get("threegood").equals("")) {
				// The threegood value is cast to an ArrayList; any other runtime type throws
				// ClassCastException.
				ArrayList<LinkedHashTreeMap<String, Object>> goods_ids = (ArrayList<LinkedHashTreeMap<String, Object>>) list
						.get(next_position).get("threegood");

				if (goods_ids!=null&&goods_ids.size() != 0) {
					for (int i = 0; i < goods_ids.size(); i++) {
						if (i == 2) {
							break;
						}
						if (i == 0) {
							holder.mall_brand_item_goods_log4
									.setVisibility(View.VISIBLE);
							addGoods(goods_ids, i,
									holder.mall_brand_item_goods_log4);
						} else if (i == 1) {
							holder.mall_brand_item_goods_log5
									.setVisibility(View.VISIBLE);
							addGoods(goods_ids, i,
									holder.mall_brand_item_goods_log5);
						}
					}
				}
			}
		} else {
			// No discount: shows brand_item_pic and fills up to three slots, log, log2 and log3,
			// from the first three threegood entries.
			holder.mall_brand_item_message_log.setBackgroundColor(context.getResources()
					.getColor(R.color.title_background_color4));
			holder.mall_brand_item_message_log.setText(context.getResources().getString(
						R.string.on_the_new));
			holder.brand_item_pic.setVisibility(View.VISIBLE);
			holder.brand_item_pic2.setVisibility(View.GONE);

			if (list != null && list.size() != 0
					&& list.get(next_position).get("threegood") != null
					&& !list.get(next_position).get("threegood").equals("")) {
				ArrayList<LinkedHashTreeMap<String, Object>> goods_ids = (ArrayList<LinkedHashTreeMap<String, Object>>) list
						.get(next_position).get("threegood");

				if (goods_ids!=null&&goods_ids.size() != 0) {
					for (int i = 0; i < goods_ids.size(); i++) {
						if (i == 3) {
							break;
						}
						if (i == 0) {
							holder.mall_brand_item_goods_log
									.setVisibility(View.VISIBLE);

							addGoods(goods_ids, i,
									holder.mall_brand_item_goods_log);
						} else if (i == 1) {
							holder.mall_brand_item_goods_log2
									.setVisibility(View.VISIBLE);
							addGoods(goods_ids, i,
									holder.mall_brand_item_goods_log2);

						} else if (i == 2) {
							holder.mall_brand_item_goods_log3
									.setVisibility(View.VISIBLE);
							addGoods(goods_ids, i,
									holder.mall_brand_item_goods_log3);

						}
					}
				}
			}
		}
		// Final locals let the anonymous listeners reach the views for the press animation.
		final RelativeLayout layout = holder.mall_brand_item_lay;
		holder.mall_brand_item_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ServiceDialog.ButtonClickZoomInAnimation(layout, 0.9f);
				// Passes next_position and the whole list, matching the offset used to bind this
				// row rather than the ListView position.
				ActivityJump.startIntent(next_position, context, HomeStoreActivity.class, "HOMESHOP", list,null);
			}
		});
		final TextView layout2 = holder.mall_brand_more_dynamic;
		holder.mall_brand_more_dynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ServiceDialog.ButtonClickZoomInAnimation(layout2, 0.9f);
				ActivityJump.startIntent(next_position, context, HomeStoreActivity.class, "HOMESHOP", list,null);
			}
		});
		return convertView;
	}

	/**
	 * Loads the picture of entry a into icon, or sets the no_picture drawable when the entry is
	 * empty or its picture is missing or blank. A click listener that opens the goods detail is
	 * attached only when the entry has a non-empty id; a is final so the listener can read
	 * goods_list.get(a) when the tap happens.
	 */
	public void addGoods(final ArrayList<LinkedHashTreeMap<String, Object>> goods_list, final int a,
			final ImageView icon) {
		if (goods_list != null && goods_list.get(a) != null
				&& goods_list.get(a).size() != 0) {
			if (goods_list.get(a).get("picture") != null
					&& !goods_list.get(a).get("picture").equals("") && goods_list.get(a).get("picture").toString().length()!=0) {

				ServiceDialog.setPicture(goods_list.get(a).get("picture").toString(), icon, null);
			} else {
				icon.setImageDrawable(context.getResources().getDrawable(R.drawable.no_picture));
			}
			if(goods_list.get(a).get("id") != null && !goods_list.get(a).get("id").equals("")
					 && goods_list.get(a).get("id").toString().length()!=0){
				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ServiceDialog.ButtonClickZoomInAnimation(icon, 0.9f);
							// The intent carries the goods id as gid, the source tag
							// MyShopListGoods and an empty pid.
							Intent intent = new Intent();
							intent.setClass(context,GoodsDetailsActivity.class);
							intent.putExtra("gid",goods_list.get(a).get("id").toString());
							intent.putExtra("from","MyShopListGoods");
							intent.putExtra("pid", "");
							context.startActivity(intent);
					}
				});
				
			}
			
		}else{
			icon.setImageDrawable(context.getResources().getDrawable(R.drawable.no_picture));
		}
	}

	/**
	 * Caches the child views of one shop row, including all five goods picture slots of both
	 * layouts; stored as the row view's tag.
	 */
	public static class ViewHolder {
		public RelativeLayout mall_brand_item_lay;
		public TextView mall_brand_more_dynamic;
		public ImageView mall_brand_item_log;
		public TextView mall_brand_item_name;
		public TextView mall_brand_item_message_log;
		public LinearLayout brand_item_pic;
		public LinearLayout brand_item_pic2;
		public ImageView mall_brand_item_goods_log;
		public ImageView mall_brand_item_goods_log2;
		public ImageView mall_brand_item_goods_log3;
		public ImageView mall_brand_item_goods_log4;
		public ImageView mall_brand_item_goods_log5;
	}
}
