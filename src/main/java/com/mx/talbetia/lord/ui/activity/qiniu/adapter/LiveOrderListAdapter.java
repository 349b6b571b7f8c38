/*
 * Binds LiveOrderListVo records to rows of the live_order_list_item layout. getCount takes the
 * size of the backing list. getView inflates a row only when no recycled view is offered, keeps
 * its child views in a ViewHolder stored as the view tag, and then refills those views from the
 * record at the requested position. Empty text values are written as "" and empty image URLs fall
 * back to default_avatar, so in those fields a reused row never keeps the previous row's text or
 * picture.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.DateUtil;
import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveOrderListVo;
import com.mx.talbetia.lord.ui.view.XCRoundRectImageView;
import com.mx.obdevel.R;

import java.util.ArrayList;

/** 
 * 直播间内订单列表Adapter
 */
public class LiveOrderListAdapter extends BaseAdapter {

	/**
	 * Backing rows, held as the caller's own list instance and never copied; when it is null,
	 * getCount reports 0.
	 */
	private ArrayList<LiveOrderListVo> liveOrderList;
	private Context context;

	@Override
	public int getCount() {
		return this.liveOrderList == null ? 0 : this.liveOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The context is used both to inflate rows and to read every label from string resources.
	 */
	public LiveOrderListAdapter(ArrayList<LiveOrderListVo> liveOrderList, Context context) {
		this.liveOrderList = liveOrderList;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById run only for a new row; later calls reuse the ViewHolder from
		// the tag, which is why every field below is written again on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.live_order_list_item, null);
			holder.liveOrderNumTextView = (TextView)convertView.findViewById(R.id.liveOrderNumTextView);
			holder.liveOrderStatusTextView = (TextView)convertView.findViewById(R.id.liveOrderStatusTextView);
			holder.liveOrderSellerLogoImageView = (XCRoundRectImageView)convertView.findViewById(R.id.liveOrderSellerLogoImageView);
			holder.liveOrderSellerNameTextView = (TextView)convertView.findViewById(R.id.liveOrderSellerNameTextView);
			holder.liveGoodsLogoImageView = (ImageView)convertView.findViewById(R.id.liveGoodsLogoImageView);
			holder.liveGoodsNameTextView = (TextView)convertView.findViewById(R.id.liveGoodsNameTextView);
			holder.liveOrderAmountTextView = (TextView)convertView.findViewById(R.id.liveOrderAmountTextView);
			holder.liveOrderTimeTextView = (TextView)convertView.findViewById(R.id.liveOrderTimeTextView);
			holder.liveOrderPayStatusTextView = (TextView)convertView.findViewById(R.id.liveOrderPayStatusTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The list view only asks for positions below getCount, so the list is non-null here.
		LiveOrderListVo liveOrderListVo = this.liveOrderList.get(position);
		
		String orderNum = liveOrderListVo.getOrder_code();
		// The ddbh label is always shown, and the order code is appended only when present. For
		// example, code "1024" gives the label text followed directly by 1024, with no separator
		// between them.
		if(TextUtils.isEmpty(orderNum)) {
			holder.liveOrderNumTextView.setText("" + context.getResources().getString(R.string.ddbh));
		} else {
			holder.liveOrderNumTextView.setText("" + context.getResources().getString(R.string.ddbh) + orderNum);
		}
		
		int orderStatus = liveOrderListVo.getStatus();
		// The numeric status is mapped to one of four string resources by comparing it against 1,
		// 2, 3 and 0.
		if (orderStatus == 1) {
			holder.liveOrderStatusTextView.setText(context.getResources().getString(R.string.send_the_goods));
		} else if (orderStatus == 2) {
			holder.liveOrderStatusTextView.setText(context.getResources().getString(R.string.sent_the_goods));
		} else if (orderStatus == 3) {
			holder.liveOrderStatusTextView.setText(context.getResources().getString(R.string.received_the_goods));
		} else if (orderStatus == 0) {
			holder.liveOrderStatusTextView.setText(context.getResources().getString(R.string.cancel_the_order));
		}
		
		String sellerLogo = liveOrderListVo.getLogo();
		// A null or empty seller logo shows default_avatar; otherwise SetPictureUtil loads the URL
		// center-cropped into the rounded view.
		if(TextUtils.isEmpty(sellerLogo)) {
			holder.liveOrderSellerLogoImageView.setImageResource(R.drawable.default_avatar);
		}else {
			SetPictureUtil.setPicture(sellerLogo,holder.liveOrderSellerLogoImageView,
					ImageView.ScaleType.CENTER_CROP);
		}
		
		// The goods image uses the same rule and placeholder as the seller logo.
		String goodsLogo = liveOrderListVo.getGoods_img();
		if(TextUtils.isEmpty(goodsLogo)) {
			holder.liveGoodsLogoImageView.setImageResource(R.drawable.default_avatar);
		}else {
			SetPictureUtil.setPicture(goodsLogo,holder.liveGoodsLogoImageView,
					ImageView.ScaleType.CENTER_CROP);
		}
		
		// TextUtils.isEmpty treats null and "" alike, so a null name clears the view instead of
		// passing null to setText.
		String sellerName = liveOrderListVo.getName();
		if(TextUtils.isEmpty(sellerName)) {
			holder.liveOrderSellerNameTextView.setText("");
		}else {
			holder.liveOrderSellerNameTextView.setText(sellerName);
		}
		
		String goodsName = liveOrderListVo.getName();
		if(TextUtils.isEmpty(goodsName)) {
			holder.liveGoodsNameTextView.setText("");
		}else {
			holder.liveGoodsNameTextView.setText(goodsName);
		}
		
		// The sum string is displayed exactly as received, with no number formatting or currency
		// symbol added here.
		String goodsPrice = liveOrderListVo.getSum();
		if(TextUtils.isEmpty(goodsPrice)) {
			holder.liveOrderAmountTextView.setText("");
		}else {
			holder.liveOrderAmountTextView.setText(goodsPrice);
		}
		
		String addTime = liveOrderListVo.getAddtime();
		if(TextUtils.isEmpty(addTime)) {
			holder.liveOrderTimeTextView.setText("");
		}else {
			// The add time is read as seconds and multiplied by 1000 to get the milliseconds
			// DateUtil takes. For example, "1500000000" becomes 1500000000000L. A non-numeric
			// string makes Long.valueOf throw NumberFormatException out of getView.
			long addTimeLong = Long.valueOf(addTime) * 1000;
			String addTimeDate = DateUtil.getStringDate(addTimeLong);
			holder.liveOrderTimeTextView.setText(addTimeDate);
		}
		
		int payStatus = liveOrderListVo.getType();
		// Only type 0 shows the not_paid text; every other value, negatives included, shows paid.
		if(payStatus == 0) {
			holder.liveOrderPayStatusTextView.setText(context.getResources().getString(R.string.not_paid));
		} else {
			holder.liveOrderPayStatusTextView.setText(context.getResources().getString(R.string.paid));
		}
		
		return convertView;
	}

	/**
	 * Caches one inflated row's child views so that findViewById runs once per row rather than
	 * once per bind.
	 */
	public class ViewHolder {
		public TextView liveOrderNumTextView;
		public TextView liveOrderStatusTextView;
		public XCRoundRectImageView liveOrderSellerLogoImageView;
		public TextView liveOrderSellerNameTextView;
		public ImageView liveGoodsLogoImageView;
		public TextView liveGoodsNameTextView;
		public TextView liveGoodsAttributeNameTextView;
		public TextView liveOrderAmountTextView;
		public TextView liveOrderTimeTextView;
		public TextView liveOrderPayStatusTextView;
	}

}
