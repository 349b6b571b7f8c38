/*
 * Binds a list of category entries, each a string-keyed map, to rows that show a second-level
 * title above a grid of third-level entries laid out three per child row. getView recycles a row
 * through ViewHolder, fills the title, then rebuilds the grid from the entry's "three" list,
 * calling addGoods once per filled cell. Tapping the title or a cell opens ProductListActivity
 * with the same extras, FROM_LAY "MallType" and level "2", plus the id and name of whatever was
 * tapped. Both click paths act only when the needed values are present, non-empty and not "0".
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
import com.mx.talbetia.lord.ui.activity.ProductListActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class CategoryDetailListAdapter extends BaseAdapter {
	/**
	 * Each element is read by the keys "name", "id" and "three"; "three" holds a list of maps read
	 * by "name", "id" and "img".
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	private Context context;
	/**
	 * Obtained once in the constructor and used only to inflate the outer row layout.
	 */
	private LayoutInflater mInflater = null;

	public CategoryDetailListAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A fresh row caches its two views in a ViewHolder stored as the tag; a recycled row gets
		// them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.category_detail_list_item_two, null);

			// 标题
			holder.category_secondary_title = (TextView) convertView
					.findViewById(R.id.category_secondary_title);
			//三级菜单
			holder.category_three_lay = (LinearLayout) convertView
					.findViewById(R.id.category_three_lay);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (null != list && list.size() != 0) {
			// The title is set only for a name that is non-null, non-empty and not "0"; otherwise
			// the row keeps whatever text it already had.
			if (list.get(position).get("name") != null
					&& !list.get(position).get("name").equals("")
					&& !list.get(position).get("name").equals("0")) {
				holder.category_secondary_title.setText(list.get(position)
						.get("name").toString());
			}
		}

		// 二级点击事件
		final TextView texttitle = holder.category_secondary_title;
		// The listener is attached again on every bind because a recycled row may now show a
		// different position.
		holder.category_secondary_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(texttitle, 0.95f);
				if (null != list && list.size() != 0) {
				// Both name and id must pass the same non-null, non-empty, not-"0" test before
				// anything is launched.
				if (list.get(position).get("name") != null
						&& !list.get(position).get("name").equals("")
						&& !list.get(position).get("name").equals("0")
						&& list.get(position).get("id") != null
							&& !list.get(position).get("id").equals("")
							&& !list.get(position).get("id").equals("0")) {
						Intent intent = new Intent();
						intent.setClass(context, ProductListActivity.class);
						intent.putExtra("FROM_LAY", "MallType");
						intent.putExtra("MallType_product_id",list.get(position).get("id").toString());
						intent.putExtra("MallType_product_name",list.get(position).get("name").toString());
						intent.putExtra("level", "2");
						context.startActivity(intent);
				}
				}
			}
		});
		
		// Fixed column count; it drives both the child-row count and the index arithmetic below.
		int scrl_cols = 3;// 每行默认铺满3列
		// 三级菜单显示
		int listsize = 0;
		LinearLayout category_three_lay = null;
		category_three_lay = holder.category_three_lay;
		// A missing or empty "three" hides the grid and returns at once, so no child rows are
		// built.
		if(list.get(position).get("three") == null || list.get(position).get("three").equals("")){
			category_three_lay.setVisibility(View.GONE);
			return convertView;
		}else{
			ArrayList<LinkedHashTreeMap<String, Object>> list_three =
					(ArrayList<LinkedHashTreeMap<String, Object>>) list.get(position).get("three");
			// An empty third-level list is treated the same as a missing one: the grid is hidden
			// and the method returns.
			if(list_three.size() != 0){
				category_three_lay.setVisibility(View.VISIBLE);
			}else{
				category_three_lay.setVisibility(View.GONE);
				return convertView;
			}
			if (list_three == null) {
				listsize = 0;
			} else if (list_three.size() % scrl_cols == 0) {
				listsize = list_three.size() / scrl_cols;
			} else {
				listsize = list_three.size() / scrl_cols + 1;
			}
			
			// Drops the child rows from a previous binding of a recycled view so they are not
			// added twice.
			category_three_lay.removeAllViews();

			LayoutInflater mInflater = LayoutInflater.from(context);
			for (int i = 0; i < listsize; i++) {
				// Inflated with attachToRoot false so it picks up the parent's layout params; it
				// is added explicitly at the end of the loop.
				View view = mInflater
						.inflate(R.layout.category_detail_list_item, category_three_lay, false);
				
				// 三级菜单项背景
				RelativeLayout category_Detail_item_lay = (RelativeLayout) view
						.findViewById(R.id.category_Detail_item_lay);
				// 三级菜单图标
				ImageView category_Detail_item_pic = (ImageView) view
						.findViewById(R.id.category_Detail_item_pic);
				// 三级菜单标题
				TextView category_Detail_item_title = (TextView) view
						.findViewById(R.id.category_Detail_item_title);
				// 三级菜单项背景
				RelativeLayout category_Detail_item_lay2 = (RelativeLayout) view
						.findViewById(R.id.category_Detail_item_lay2);
				// 三级菜单图标
				ImageView category_Detail_item_pic2 = (ImageView) view
						.findViewById(R.id.category_Detail_item_pic2);
				// 三级菜单标题
				TextView category_Detail_item_title2 = (TextView) view
						.findViewById(R.id.category_Detail_item_title2);
				// 三级菜单项背景
				RelativeLayout category_Detail_item_lay3 = (RelativeLayout) view
						.findViewById(R.id.category_Detail_item_lay3);
				// 三级菜单图标
				ImageView category_Detail_item_pic3 = (ImageView) view
						.findViewById(R.id.category_Detail_item_pic3);
				// 三级菜单标题
				TextView category_Detail_item_title3 = (TextView) view
						.findViewById(R.id.category_Detail_item_title3);
				// Cell index is i * 3 + j. With 7 entries, the third child row covers indexes 6, 7
				// and 8; 7 exceeds the last index 6, so the loop breaks and only the first slot is
				// filled. Unfilled slots keep the visibility set in the inflated layout.
				for (int j = 0; j < scrl_cols; j++) {
					int index = (i * scrl_cols) + j;// 当前的position
					if(index > list_three.size()-1){//防止下标越界
						break;
					}
		            // The slot is made invisible here and then visible in the branch below within
		            // the same pass, so any slot the loop reaches ends up visible.
		            if(j == 0){
		            	category_Detail_item_lay.setVisibility(View.INVISIBLE);
		            }else if(j == 1){
		            	category_Detail_item_lay2.setVisibility(View.INVISIBLE);
		            }else if(j == 2){
		            	category_Detail_item_lay3.setVisibility(View.INVISIBLE);
		            }
					// 添加一个viewlay
					if (j == 0) {
						category_Detail_item_lay
								.setVisibility(View.VISIBLE);
						addGoods(index, category_Detail_item_lay,
								category_Detail_item_title, category_Detail_item_pic,list_three);
					} else if (j == 1) {
						category_Detail_item_lay2
								.setVisibility(View.VISIBLE);
						addGoods(index, category_Detail_item_lay2,
								category_Detail_item_title2, category_Detail_item_pic2,list_three);
					} else if (j == 2) {
						category_Detail_item_lay3
							.setVisibility(View.VISIBLE);
						addGoods(index, category_Detail_item_lay3,
								category_Detail_item_title3, category_Detail_item_pic3,list_three);
					}
				}
				category_three_lay.addView(view);
			}
		}	
		
		return convertView;
	}

	/**
	 * Fills one grid cell from list_three at the given index and wires its click to open the
	 * product list for that entry's id.
	 */
	public void addGoods(final int position, final RelativeLayout layout,final TextView name, final ImageView icon,final  ArrayList<LinkedHashTreeMap<String, Object>> list_three) {
		String name_ste = "";
		// The name stays "" when the entry has no usable name.
		if (null != list_three && list_three.size() != 0) {
			// 菜单名称
			if (list_three.get(position).get("name") != null
					&& !list_three.get(position).get("name").equals("")
					&& !list_three.get(position).get("name").equals("0")) {
				name_ste = list_three.get(position).get("name").toString();
			}
		}
		
		// The label shows at most the first 10 characters; a 14-character name shows only its
		// first 10.
		if (name_ste.length() > 10) {
			name.setText(name_ste.substring(0, 10));
		} else {
			name.setText(name_ste);
		}
		
		// The full, untruncated name is captured for the intent extra, so the next screen gets
		// more than the cell displays.
		final String strname = name_ste;
		// 添加监听
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ServiceDialog.ButtonClickZoomInAnimation(layout, 0.95f);
				if (null != list_three && list_three.size() != 0) {
					// id
					if (list_three.get(position).get("id") != null
							&& !list_three.get(position).get("id").equals("")
							&& !list_three.get(position).get("id").equals("0")) {
							Intent intent = new Intent();
							intent.setClass(context,ProductListActivity.class);
							intent.putExtra("FROM_LAY", "MallType");
							intent.putExtra("MallType_product_id",list_three.get(position).get("id").toString());
							intent.putExtra("MallType_product_name",strname);
							intent.putExtra("level", "2");
							context.startActivity(intent);
					}
				}
			}
		});
				
		// With no usable "img" value an empty string is passed; setPicture receives a null scale
		// type for these icons.
		String img = "";
		// 地址
		if (null != list_three) {
			// img
			if (list_three.get(position).get("img") != null
					&& !list_three.get(position).get("img").equals("")
					&& !list_three.get(position).get("img").equals("0")) {
				img = list_three.get(position).get("img").toString();
			}
		}
		
		ServiceDialog.setPicture(img,icon,null);
	}

	/**
	 * Per-row cache of the title and grid container, kept in the row's tag.
	 */
	public static class ViewHolder {
		public TextView category_secondary_title;
		public LinearLayout category_three_lay;
	}
}
