/*
 * Binds a list of order records, each a string-keyed map, to the rows of a ListView. getView
 * reuses or inflates a row through a ViewHolder. It fills the order code, a status label derived
 * from mstatus, type and paytype, the shop logo and name, the total formatted to two decimals, and
 * the order time. It then rebuilds a grid of goods pictures, three per child row. Clicking the
 * shop name writes the shop's uid into the shared static Constant.UID and opens HomeStoreActivity,
 * and every picture is handed to the application-wide image loader through addImage.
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

public class MyOrderAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Goods picture URL kept as a field across rows and calls: a goods entry without a picture
	 * leaves it unchanged, so addImage receives the last URL that was set.
	 */
	private String url = "";
	
	/**
	 * Stores the caller's list itself, so each getView reads whatever that list holds at the time;
	 * context must also be an Activity, because getView casts it to one to get an inflater.
	 */
	public MyOrderAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty ListView rather than throwing.
		if(list != null){
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int paramInt) {
		return list.get(paramInt);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType only returns 0 or 1
		return 2;
	}
	
	/**
	 * Type 0 for mstatus "0" or any value other than "1" and "2"; type 1 for "1", "2", a missing
	 * mstatus, or an empty list. Example: mstatus "3" gives 0, while a null mstatus gives 1.
	 */
	@Override
	public int getItemViewType(int position) {
		if(list != null && list.size() != 0){
			if(list.get(position).get("mstatus") != null) {
				if(list.get(position).get("mstatus").toString().equals("0")){
					return 0;
				} else if(list.get(position).get("mstatus").toString().equals("1")){
					return 1;
				} else if(list.get(position).get("mstatus").toString().equals("2")){
					return 1;
				} else {
					return 0;
				}
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
		final ViewHolder holder;
		
		// Inflates a row only when the ListView has none to recycle; the holder caches the child
		// views in the row's tag, so reused rows skip findViewById.
		if(paramView == null) {
			holder = new ViewHolder();
			paramView = mInflater.inflate(R.layout.my_order_listview_item, null);
			holder.layout = (RelativeLayout) paramView.findViewById(R.id.order_listview);
			holder.order_num = (TextView) paramView.findViewById(R.id.order_num);
			holder.order_status = (TextView) paramView.findViewById(R.id.order_status);
			holder.store_name = (TextView) paramView.findViewById(R.id.store_name);
			holder.store_log = (ImageView) paramView.findViewById(R.id.store_log);
			holder.layout2 = (LinearLayout) paramView.findViewById(R.id.lay2);
			holder.price = (TextView) paramView.findViewById(R.id.price);
			holder.order_time = (TextView) paramView.findViewById(R.id.time);
			holder.to_pay = (TextView) paramView.findViewById(R.id.to_pay);
			paramView.setTag(holder);
		} else {
			holder = (ViewHolder) paramView.getTag();
		}
		
		// Reset first because a recycled row may still show the pay button from its previous
		// order; only the branches below make it visible again.
		holder.to_pay.setVisibility(View.GONE);
		// Each field below is set only when its value is present and non-empty; otherwise a
		// recycled row keeps the text of the order it showed before.
		if(list != null && list.size() != 0 && list.get(position).get("order_code") != null &&
				!list.get(position).get("order_code").equals("")) {
			holder.order_num.setText(list.get(position).get("order_code").toString());
		}
		if(list != null && list.size() != 0 && list.get(position).get("mstatus") != null &&
				!list.get(position).get("mstatus").equals("")) {
			// For mstatus "1" the label is send_the_goods, but when type is "0" and paytype is
			// present and not "1" it becomes waiting_for_payment and the pay button shows.
			// Example: type "0", paytype "2" gives waiting_for_payment with to_pay visible.
			if(list.get(position).get("mstatus").toString().equals("1")){
				holder.order_status.setText(context.getResources().getString(R.string.send_the_goods));
				if(list.get(position).get("type") != null && list.get(position).get("type").toString().equals("0")
						){
					if((list.get(position).get("paytype") != null && !list.get(position).get("paytype").equals("1") )){
						holder.to_pay.setVisibility(View.VISIBLE);
						holder.order_status.setText(context.getResources().getString(R.string.waiting_for_payment));
					}else{
						holder.to_pay.setVisibility(View.GONE);
					}
				}
			}else if(list.get(position).get("mstatus").toString().equals("2")){
				// For mstatus "2" the the_delivery_of label stays; the same type and paytype rule
				// only toggles the pay button.
				holder.order_status.setText(context.getResources().getString(R.string.the_delivery_of));
				if(list.get(position).get("type") != null && list.get(position).get("type").toString().equals("0")
						){
					if((list.get(position).get("paytype") != null && !list.get(position).get("paytype").equals("1") )){
						holder.to_pay.setVisibility(View.VISIBLE);
					}else{
						holder.to_pay.setVisibility(View.GONE);
					}
				}
			}else if(list.get(position).get("mstatus").toString().equals("0")){
				// mstatus "0" and any unrecognised value both hide the pay button and differ only
				// in their label.
				holder.order_status.setText(context.getResources().getString(R.string.become_invalid));
				holder.to_pay.setVisibility(View.GONE);
			}else{
				holder.order_status.setText(context.getResources().getString(R.string.the_deal));
				holder.to_pay.setVisibility(View.GONE);
			}
		}
		if(list != null && list.size() != 0 && list.get(position).get("pic") != null
				&& !list.get(position).get("pic").equals("")){
			addImage(list.get(position).get("pic").toString(), holder.store_log);
		}
		if(list != null && list.size() != 0 && list.get(position).get("app_name") != null
				&& !list.get(position).get("app_name").equals("")){
			holder.store_name.setText(list.get(position).get("app_name").toString());
		}
		if(list!=null &&list.size()!=0&& list.get(position).get("sum") != null
				&&!list.get(position).get("sum").equals("") ){
			// sum is parsed from its string form by BigDecimal, so a non-numeric value throws
			// NumberFormatException. The "0.00" pattern rounds half-even, so 12.5 becomes 12.50, 3
			// becomes 3.00 and 1.005 becomes 1.00, each prefixed with the currency_symbol string.
			String str= list.get(position).get("sum").toString();
			BigDecimal  num =  new  BigDecimal(str);
			DecimalFormat  df =   new  DecimalFormat ("0.00");//格式化小数，不足的补0
			String res = df.format(num);
			holder.price.setText(new StringBuilder().append(context.getResources().getString(R.string.currency_symbol)).
						append(res).toString());
		}
		if(list!=null&&list.size()!=0&& list.get(position).get("addtime") != null
				&&!list.get(position).get("addtime").equals("") ){
			holder.order_time.setText(list.get(position).get("addtime").toString());
		}
		// Final local so the anonymous listener can reach the view for the press animation.
		final TextView name_btn = holder.store_name;
		holder.store_name.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The listener reads list at this row's position when the click fires, not when
				// the row was bound.
				if(list != null && !list.equals("") && list.get(position) != null && list.get(position).get("uid") != null
						&& !list.get(position).get("uid").equals("") && list.get(position).get("app_name") != null
						&& !list.get(position).get("app_name").equals("")){
					ServiceDialog.ButtonClickZoomInAnimation(name_btn, 0.95f);
					// Both branches end with Constant.UID holding this shop's uid; the shop id
					// reaches the next screen through that shared static, while the intent carries
					// only FROM_LAY and store_name.
					if(Constant.UID != null && !Constant.UID.equals("")){
						Constant.UID = "";
						Constant.UID = list.get(position).get("uid").toString();
					}else{
						Constant.UID = list.get(position).get("uid").toString();
					}
					Intent intent = new Intent(context, HomeStoreActivity.class);
					intent.putExtra("FROM_LAY","HOMESHOP");
					intent.putExtra("store_name", list.get(position).get("app_name").toString());
					context.startActivity(intent);
				}
			}
		});
		
		// The goods value is cast to an ArrayList; any other runtime type throws
		// ClassCastException here.
		ArrayList<LinkedHashTreeMap<String,String>> goods_list = new ArrayList<LinkedHashTreeMap<String,String>>();
		if(list != null && list.size() != 0 && list.get(position).get("goods") != null
				&& !list.get(position).get("goods").equals("")){
			goods_list = (ArrayList<LinkedHashTreeMap<String,String>>) list.get(position).get("goods");
		}else{
			goods_list = null;
		}
		// Ceiling of the goods count over three gives one child row per three goods: for example,
		// 7 goods give 7 / 3 = 2, plus 1 for the remainder, so 3 rows.
		int length = 0;
		if (goods_list != null) {
			 length = goods_list.size() / 3;
			if (goods_list.size() % 3 != 0) {
				length = length + 1;
			}
		} else {
			length = 0;
		}
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// Removes the child rows a recycled row still holds from its previous order before new
		// ones are added.
		holder.layout2.removeAllViews();
		for (int i = 0; i < length; i++) {
			View j = inflater.inflate(R.layout.my_order_listview_item_child, null);
			ImageView image = (ImageView) j.findViewById(R.id.goods_image);
			ImageView image2 = (ImageView) j.findViewById(R.id.goods_image2);
			ImageView image3 = (ImageView) j.findViewById(R.id.goods_image3);
			TextView describe = (TextView) j.findViewById(R.id.describe); //一个图片时出现
			LinearLayout pic2 = (LinearLayout) j.findViewById(R.id.pic2); //多个图片时出现
			describe.setVisibility(View.INVISIBLE);
			pic2.setVisibility(View.GONE);
			// A single goods entry shows its name in describe; two or more hide describe and show
			// the pic2 block instead.
			if( goods_list!=null && goods_list.size() == 1 ){
				describe.setVisibility(View.VISIBLE);
				pic2.setVisibility(View.GONE);
				if(goods_list!=null&& goods_list.size()!=0 && goods_list.get(0).get("name") != null
						&& !goods_list.get(0).get("name").equals("")){
					describe.setText(goods_list.get(0).get("name"));
				}
			}else{
				describe.setVisibility(View.GONE);
				pic2.setVisibility(View.VISIBLE);
			}
			// Fills up to three slots of child row i with goods i*3 to i*3+2 and stops at the end
			// of the list; with 7 goods, the last child row fills only its first slot, from index
			// 6.
			for (int a = 0; a < 3; a++) {
				if (i*3+a > goods_list.size() - 1) {
					break;
				}
				if(goods_list != null && goods_list.size() != 0 && goods_list.get(i*3+a).get("picture") != null 
						&& !goods_list.get(i*3+a).get("picture").equals("")){
					url = goods_list.get(i*3+a).get("picture");
				}
				if(a == 0) {
					addImage(url, image);
				}
				if(a == 1) {
					addImage(url, image2);
				}
				if(a == 2) {
					addImage(url, image3);
				}
			}
			holder.layout2.addView(j);
		}
		return paramView;
	} 
	
	/**
	 * Displays image in image_btn through the application's shared image loader and display
	 * options; every listener callback is empty, so nothing extra happens on start, failure,
	 * completion or cancel.
	 */
	public void addImage(String image, ImageView image_btn){
		MyApplication.getInstance().imageLoader.displayImage(image, image_btn, MyApplication.getInstance().options, new ImageLoadingListener() {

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
	 * Caches the child views of one order row; stored as the row view's tag.
	 */
	public static class ViewHolder
	{
		public TextView order_num;
		public TextView order_status;
		public TextView store_name;
		public ImageView store_log;
		public RelativeLayout layout;
		public LinearLayout layout2;
		public TextView price;
		public TextView order_time;
		public TextView to_pay;

	}
}
