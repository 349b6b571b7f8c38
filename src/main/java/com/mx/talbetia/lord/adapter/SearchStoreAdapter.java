/*
 * Shows store search results as rows, each filled from one map in the list with a logo, a name, a
 * discount or new-store badge and up to three goods thumbnails. getView reuses recycled rows
 * through a ViewHolder tag, hides the thumbnails, then fills the row and hands each present good
 * to addGoods. Tapping the row or its more link opens HomeStoreActivity through ActivityJump with
 * the row position and the full list. Tapping a thumbnail opens GoodsDetailsActivity for that
 * good's gid.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.activity.HomeStoreActivity;
import com.mx.talbetia.lord.ui.view.ActivityJump;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class SearchStoreAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;

    /**
     * Each map is one store; the keys read are pic, app_name, discount and threegood, the last
     * holding a list of goods maps.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list;

    private Context context;

    public SearchStoreAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> the_list) {
	this.context = context;
	list = the_list;
	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
	// A null list gives zero rows.
	return null != list ? list.size() : 0;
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
	ViewHolder holder;
	// 判断一下，等于null的时候我们就去重新加载出对应的布局,如果不为null就利用缓存;
	if (convertView == null) {
	    // 重新创建一个新的ViewHolder
	    holder = new ViewHolder();
	    convertView = mInflater.inflate(R.layout.my_storecollection_listview_item, null);
	    holder.mall_brand_item_lay = (RelativeLayout) convertView.findViewById(R.id.mall_brand_item_lay);
	    holder.mall_brand_more_dynamic = (TextView) convertView.findViewById(R.id.mall_brand_more_dynamic);
	    holder.mall_brand_item_log = (ImageView) convertView.findViewById(R.id.mall_brand_item_log);
	    holder.mall_brand_item_name = (TextView) convertView.findViewById(R.id.mall_brand_item_name);
	    holder.mall_brand_item_message_log = (TextView) convertView.findViewById(R.id.mall_brand_item_message_log);
	    holder.mall_brand_item_goods_log = (ImageView) convertView.findViewById(R.id.mall_brand_item_goods_log);
	    holder.mall_brand_item_goods_log2 = (ImageView) convertView.findViewById(R.id.mall_brand_item_goods_log2);
	    holder.mall_brand_item_goods_log3 = (ImageView) convertView.findViewById(R.id.mall_brand_item_goods_log3);
	    // 最后必须把ViewHolder设置给Tag
	    convertView.setTag(holder);
	} else {
	    // 获取到holder。
	    holder = (ViewHolder) convertView.getTag();
	}

	// All three thumbnails start hidden on every bind so a recycled row never shows goods left
	// from another store; only the slots filled below become visible again.
	holder.mall_brand_item_goods_log.setVisibility(View.INVISIBLE);
	holder.mall_brand_item_goods_log2.setVisibility(View.INVISIBLE);
	holder.mall_brand_item_goods_log3.setVisibility(View.INVISIBLE);

	if (null != list && list.size() != 0 && null != list.get(position).get("pic") && !list.get(position).get("pic").equals("")) {
	    ServiceDialog.setPicture(list.get(position).get("pic").toString(), holder.mall_brand_item_log, null);
	}

	if (null != list && list.size() != 0 && null != list.get(position).get("app_name") && !list.get(position).get("app_name").equals("")) {
	    holder.mall_brand_item_name.setText(list.get(position).get("app_name").toString());
	}

	// A discount that is present, non-empty and not the text 0 shows the preferential badge in
	// pink; anything else, including a missing value or 0, shows the new-store badge in the theme
	// color.
	if (null != list && list.size() != 0 && null != list.get(position).get("discount") && !list.get(position).get("discount").equals("") && list.get(position).get("discount").toString().length() != 0 && !list.get(position).get("discount").toString().equals("0")) {
	    // 有折扣优惠
	    holder.mall_brand_item_message_log.setBackgroundColor(0xffe458b3);
	    holder.mall_brand_item_message_log.setText(context.getResources().getString(R.string.preferential));
	} else {
	    // 新店入驻
	    holder.mall_brand_item_message_log.setBackgroundColor(context.getResources().getColor(R.color.title_background_color4));
	    holder.mall_brand_item_message_log.setText(context.getResources().getString(R.string.on_the_new));
	}

	if (null != list && list.size() != 0 && null != list.get(position).get("threegood") && !list.get(position).get("threegood").equals("")) {
	    // The threegood value must be an ArrayList of maps, or this cast throws
	    // ClassCastException.
	    ArrayList<LinkedHashTreeMap<String, Object>> goods_item = (ArrayList<LinkedHashTreeMap<String, Object>>) list.get(position).get("threegood");

	    if (null != goods_item && goods_item.size() != 0) {
		// At most three goods are shown: k 0 to 2 picks the matching thumbnail and the loop stops
		// at 3, so a store with five goods fills all three slots and ignores the last two.
		for (int k = 0; k < goods_item.size(); k++) {
		    if (k != 3) {
			if (k == 0) {
			    holder.mall_brand_item_goods_log.setVisibility(View.VISIBLE);
			    addGoods(goods_item, k, holder.mall_brand_item_goods_log);
			} else if (k == 1) {
			    holder.mall_brand_item_goods_log2.setVisibility(View.VISIBLE);
			    addGoods(goods_item, k, holder.mall_brand_item_goods_log2);
			} else if (k == 2) {
			    holder.mall_brand_item_goods_log3.setVisibility(View.VISIBLE);
			    addGoods(goods_item, k, holder.mall_brand_item_goods_log3);
			}
		    } else {
			break;
		    }
		}
	    }
	}

	// 查看详情
	final RelativeLayout layout = holder.mall_brand_item_lay;
	// Listeners are set again on every bind so they capture this call's position rather than the
	// position of the row the view was first built for.
	holder.mall_brand_item_lay.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		ServiceDialog.ButtonClickZoomInAnimation(layout, 0.90f);
		// Opens the store page, passing the tapped position together with the whole store list.
		ActivityJump.startIntent(position, context, HomeStoreActivity.class, "HOMESHOP", list, null);
	    }
	});

	// 查看详情
	final TextView layout2 = holder.mall_brand_more_dynamic;
	holder.mall_brand_more_dynamic.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		ServiceDialog.ButtonClickZoomInAnimation(layout2, 0.90f);
		// The more link opens the same store page as tapping the row.
		ActivityJump.startIntent(position, context, HomeStoreActivity.class, "HOMESHOP", list, null);
	    }
	});

	return convertView;
    }

    /* 添加商品数据 */
    public void addGoods(final ArrayList<LinkedHashTreeMap<String, Object>> goods_list, final int index, final ImageView icon) {
	// From getView the index is always below the list size, so only null entries and empty maps
	// are skipped here.
	if (null != goods_list && null != goods_list.get(index) && goods_list.get(index).size() != 0) {
	    /* 设置商品图片 */
	    if (null != goods_list.get(index).get("picture") && goods_list.get(index).get("picture").toString().length() != 0 && !goods_list.get(index).get("picture").toString().equals("")) {
		String picture_url = goods_list.get(index).get("picture").toString();
		ServiceDialog.setPicture(picture_url, icon, null);
	    }

	    icon.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		    ServiceDialog.ButtonClickZoomInAnimation(icon, 0.90f);
		    // 商品详情
		    Intent intent = new Intent();
		    intent.setClass(context, GoodsDetailsActivity.class);
		    // gid must be present in the goods map, or calling toString on null throws when the
		    // thumbnail is tapped.
		    intent.putExtra("gid", goods_list.get(index).get("gid").toString());
		    intent.putExtra("from", "MyShopListGoods");
		    intent.putExtra("pid","");
		    context.startActivity(intent);
		}
	    });
	}
    }

    public static class ViewHolder {
	public RelativeLayout mall_brand_item_lay;
	public TextView mall_brand_more_dynamic;
	public ImageView mall_brand_item_log;
	public TextView mall_brand_item_name;
	public TextView mall_brand_item_message_log;
	public ImageView mall_brand_item_goods_log;
	public ImageView mall_brand_item_goods_log2;
	public ImageView mall_brand_item_goods_log3;
    }
}
