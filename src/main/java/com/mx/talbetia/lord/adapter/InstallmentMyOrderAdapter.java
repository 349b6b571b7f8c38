/*
 * Binds a list of order maps, keyed by strings such as order_code, mstatus, sum and goods, to
 * order rows in a list view. getView reuses a ViewHolder stored as the row view's tag. It fills
 * the header fields from the map at the given position and turns the mstatus string into a status
 * label. On every call it also rebuilds a nested block of goods thumbnails, three per child row.
 * Images go through addImage to the application's shared image loader. Tapping the store name
 * writes the order's uid into the static Constant.UID before starting HomeStoreActivity, so that
 * value is shared beyond this adapter.
 */
package com.mx.talbetia.lord.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.ui.activity.HomeStoreActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class InstallmentMyOrderAdapter extends BaseAdapter {
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private LayoutInflater mInflater = null;
	private Context context;
	/**
	 * Written only when a goods entry has a non-empty picture; otherwise it keeps the value set by
	 * an earlier entry or an earlier getView call.
	 */
	private String url = "";

	/**
	 * Keeps a reference to the caller's list, so later changes to it show up after
	 * notifyDataSetChanged; the inflater comes from the given context.
	 */
	public InstallmentMyOrderAdapter(Context context,
	                                 ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw map for that row; ArrayList.get throws for a position outside the list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * There are two view types, matching the values 0 and 1 returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// mstatus "0" gives type 0, "1" and "2" give type 1, and any other non-null value gives 0.
		// A null or empty list, or a missing mstatus, gives 1. Example: mstatus 2 gives 1, and
		// mstatus 5 gives 0.
		return list != null && list.size() != 0 &&
				list.get(position).get("mstatus") != null ? (list.get(position).get("mstatus").toString().equals("0")
				? 0 : (list.get(position).get("mstatus").toString().equals("1")
					? 1 : (list.get(position).get("mstatus").toString().equals("2")
						? 1 : 0))) : 1;
	}

	@SuppressLint({"InflateParams", "NewApi"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// First use of this row view: inflate the layout once and cache every child lookup in the
		// holder, so recycled rows skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.my_order_listview_item,
					null);

			//订单列表项
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.order_listview);
			//订单编号
			holder.order_num = (TextView) convertView
					.findViewById(R.id.order_num);
			//实付款
			holder.txt_price = (TextView) convertView
					.findViewById(R.id.txt_price);
			//订单状态
			holder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			//订单所属店铺名称
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			//订单所属店铺Logo
			holder.store_log = (ImageView) convertView
					.findViewById(R.id.store_log);
			//订单商品信息项
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.lay2);

			//实付款金额
			holder.price = (TextView) convertView.findViewById(R.id.price);

			holder.order_time = (TextView) convertView.findViewById(R.id.time);

			//订单项 查看详情 按钮
			holder.to_pay = (TextView) convertView
					.findViewById(R.id.to_pay);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind because a recycled row view may still carry state from the item it
		// showed before.
		holder.to_pay.setVisibility(View.VISIBLE);
		//订单状态字体
		holder.order_status.setTextColor(context.getResources().getColor(R.color.installment_blue_bg));
		holder.to_pay.setTextColor(context.getResources().getColor(R.color.installment_blue_bg));
		holder.to_pay.setBackground(context.getResources().getDrawable(R.drawable.
				installment_rectangle_radius_transparent_blue_outline));

		//订单编号填充
		if(list != null && list.size() != 0 &&
				list.get(position).get("order_code") != null && !list.get(position).get("order_code").equals("")){
			holder.order_num.setText(list.get(position).get("order_code").toString());
		}
		//实付款
		holder.txt_price.setText(context.getResources().getString(R.string.order_amount));
		//订单项状态处理
		if(list != null && list.size() != 0 &&
				list.get(position).get("mstatus") != null && !list.get(position).get("mstatus").equals("")){
			//待发货
			if(list.get(position).get("mstatus").toString().equals("1")){
				holder.order_status.setText(context.getResources().getString(R.string.send_the_goods));
				holder.to_pay.setVisibility(View.VISIBLE);
				holder.to_pay.setText(context.getResources().getString(R.string.installment_order_list));
				//配送中
			}else if(list.get(position).get("mstatus").toString().equals("2")){
				holder.order_status.setText(context.getResources().getString(R.string.the_delivery_of));
				holder.to_pay.setVisibility(View.VISIBLE);
				holder.to_pay.setText(context.getResources().getString(R.string.installment_order_list));
				//失效
			}else if (list.get(position).get("mstatus").toString().equals("0")){
				holder.order_status.setText(context.getResources().getString(R.string.become_invalid));
				holder.to_pay.setVisibility(View.VISIBLE);
				holder.to_pay.setText(context.getResources().getString(R.string.installment_order_list));
				//其他
			}else {
				holder.order_status.setText(context.getResources().getString(R.string.the_deal));
				holder.to_pay.setVisibility(View.VISIBLE);
				holder.to_pay.setText(context.getResources().getString(R.string.installment_order_list));
			}
		}

		if(list != null && list.size() != 0 &&
				list.get(position).get("pic") != null && !list.get(position).get("pic").equals("")){
			//添加商户logo图片
			addImage(list.get(position).get("pic").toString(), holder.store_log);
		}

		if(list != null && list.size() != 0 &&
				list.get(position).get("app_name") != null && !list.get(position).get("app_name").equals("")){
			holder.store_name.setText(list.get(position).get("app_name").toString());
		}

		//两位小数点设置
		if(list != null && list.size() != 0 &&
				list.get(position).get("sum") != null && !list.get(position).get("sum").equals("")) {

			// sum may be any object; its toString is parsed by BigDecimal, which throws
			// NumberFormatException for text that is not a decimal number. The 0.00 pattern pads
			// or rounds to two places, so 12.5 becomes 12.50 and 3.456 becomes 3.46.
			String str = list.get(position).get("sum").toString();

			BigDecimal num = new BigDecimal(str);
			DecimalFormat df = new DecimalFormat("0.00");
			String res = df.format(num);
			holder.price.setText(context.getResources().
					getString(R.string.currency_symbol) + res);
		}
		if(list != null && list.size() != 0 &&
				list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")){
			holder.order_time.setText(list.get(position).get("addtime").toString());
		}
		// Copied to a final local so the anonymous listener can animate the tapped view.
		final TextView name_btn = holder.store_name;
		//点击店铺名称进入店铺主页
		holder.store_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is read again at tap time, so the uid and name come from whatever sits
				// at this position when the user taps, not when the row was bound.
				if (list != null && !list.equals("") && list.get(position) != null &&
						list.get(position).get("uid") != null && !list.get(position).get("uid").equals("")
						&& list.get(position).get("app_name") != null && !list.get(position).get("app_name").equals("")) {

					ServiceDialog.ButtonClickZoomInAnimation(name_btn, 0.95f);

					// Both branches leave Constant.UID holding this row's uid.
					if(Constant.UID != null && !Constant.UID.equals("")){
						Constant.UID = "";
						Constant.UID = list.get(position).get("uid").toString();
					}else {
						Constant.UID = list.get(position).get("uid").toString();
					}

					Intent intent = new Intent(context, HomeStoreActivity.class);
					// Marks where the store screen was opened from and passes the store name for
					// display.
					intent.putExtra("FROM_LAY","HOMESHOP");
					intent.putExtra("store_name",list.get(position).get("app_name").toString());
					context.startActivity(intent);
				}
			}
		});

		// Starts empty so a row without goods builds no child rows.
		ArrayList<LinkedHashTreeMap<String, String>> goods_list = new ArrayList<LinkedHashTreeMap<String, String>>();

		if(list != null && list.size() != 0 &&
				list.get(position).get("goods") != null && !list.get(position).get("goods").equals("")){

			// Only the ArrayList type is checked at runtime; any other type throws
			// ClassCastException, and the element type is not checked here.
			goods_list = (ArrayList<LinkedHashTreeMap<String, String>>) list.get(position).get("goods");
		}
		int number = 0;
		if(goods_list != null) {
			// Rounds up to whole child rows of three: 7 goods give 7 / 3 = 2, plus 1 for the
			// remainder, so 3 child rows.
			number = goods_list.size() / 3;
			if (goods_list.size() % 3 != 0) {
				number++;
			}
		}
		// The cast needs an Activity context; an adapter built with any other Context throws
		// ClassCastException here.
		LayoutInflater inflater = ((Activity) context)
				.getLayoutInflater();

		// Cleared first because the container belongs to a reused row view; without this, goods
		// rows from earlier binds would pile up.
		holder.layout2.removeAllViews();
		for (int i = 0; i < number; i++) {

			View view = inflater.inflate(R.layout.my_order_listview_item_child, null);

			ImageView image = (ImageView) view.findViewById(R.id.goods_image);
			ImageView image2 = (ImageView) view.findViewById(R.id.goods_image2);
			ImageView image3 = (ImageView) view.findViewById(R.id.goods_image3);

			TextView describe = (TextView) view.findViewById(R.id.describe);
			LinearLayout pic2 = (LinearLayout) view.findViewById(R.id.pic2);

			describe.setVisibility(View.INVISIBLE);
			pic2.setVisibility(View.GONE);
			// With exactly one good, the name text is shown and the extra picture block hidden;
			// with any other count the name is hidden and pic2 shown.
			if(goods_list != null && goods_list.size() == 1){

				describe.setVisibility(View.VISIBLE);
				pic2.setVisibility(View.GONE);
				if(goods_list != null && goods_list.size() != 0 &&
						goods_list.get(0).get("name") != null && !goods_list.get(0).get("name").equals("")){
					describe.setText(goods_list.get(0).get("name"));
				}
			}else{

				describe.setVisibility(View.GONE);
				pic2.setVisibility(View.VISIBLE);
			}

			for (int j = 0; j < 3; j++) {

				// Walks the goods in order: child row 1, slot 2 is 1 * 3 + 2 = 5. The break stops
				// at the first slot past the end, so the last child row may fill only one or two
				// images.
				int index = i * 3 + j;

				if (index > goods_list.size() - 1) {

					break;
				}
				if(goods_list != null && goods_list.size() != 0 &&
						goods_list.get(index).get("picture") != null && !goods_list.get(index).get("picture").equals("")) {
					url = goods_list.get(index).get("picture");
				}

				// Slot j picks the image view: 0 is the first, 1 the second, 2 the third.
				if (j == 0) {

					addImage(url, image);
				}
				if (j == 1) {

					addImage(url, image2);
				}
				if (j == 2) {

					addImage(url, image3);
				}
			}
			holder.layout2.addView(view);
		}

		return convertView;
	}

	/**
	 * Passes the URL to the application-wide image loader with its shared display options; all
	 * listener callbacks are empty, so load results are not acted on here.
	 */
	public void addImage(String url, ImageView image) {

		MyApplication.getInstance().imageLoader.displayImage(
				url,
				image,
				MyApplication.getInstance().options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
					                            FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
					                              Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Holds the child views of one row view, attached as its tag so a recycled row reuses the same
	 * lookups.
	 */
	public static class ViewHolder {

		/** 订单项布局 */
		public RelativeLayout layout;

		/** 订单项 布局  订单状态 */
		public TextView order_status;

		/** 订单编号 */
		public TextView order_num;

		/** 实付款 */
		public TextView txt_price;

		/** 实付款金额 */
		public TextView price;

		/** 商户logo */
		public ImageView store_log;

		/** 商户名称 */
		public TextView store_name;

		/** 商品信息    布局 */
		public LinearLayout layout2;

		/** 订单时间 */
		public TextView order_time;

		/** 订单列表项下对应的 查看详情 按钮 */
		public TextView to_pay;
	}
}
