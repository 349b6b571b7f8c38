/*
 * Shows a list of item maps two per row, with a left and a right cell in each row. getView
 * inflates a row once, caches its views in a ViewHolder and sizes both image areas on the first
 * draw. addGoods then fills one cell from one map, using keys such as status, price, paytotal,
 * issue, bid, picture and shareurl. The join button opens an order screen or the login screen,
 * depending on the token in Database.USER_MAP. The share button hands the name, picture URL and
 * share URL to ShareUtil, and images load through the application's shared image loader in
 * setPicture.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyPBCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class PanicBuyingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * One map per item; the constructor replaces this empty list with the caller's reference,
	 * which may be null.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list = new ArrayList<LinkedHashTreeMap<String, Object>>();

	/**
	 * Written by every row's pre-draw listener, so it holds the width of whichever row was sized
	 * most recently.
	 */
	private int width;
	private int sum_width;

	public PanicBuyingAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Counts rows, not items: two items per row, rounded up, so 5 items give 3 rows and 4 give 2;
	 * a null list gives 0.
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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view to reuse, so the holder and the
		// sizing listener are set up once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_panicbuying_item,
					null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.goods_item_layout);
			holder.single_lay = (RelativeLayout) convertView
					.findViewById(R.id.single_lay);
			holder.goods_image = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.goods_state = (TextView) convertView
					.findViewById(R.id.goods_state);
			holder.goods_content = (TextView) convertView
					.findViewById(R.id.goods_content);
			holder.total_required = (TextView) convertView
					.findViewById(R.id.total_required);
			holder.each_number = (TextView) convertView
					.findViewById(R.id.each_number);
			holder.progress_bar = (ProgressBar) convertView
					.findViewById(R.id.progress_bar);
			holder.has_involvedin = (TextView) convertView
					.findViewById(R.id.has_involvedin);
			holder.the_surplus = (TextView) convertView
					.findViewById(R.id.the_surplus);
			holder.rightoff_involved_in = (TextView) convertView
					.findViewById(R.id.rightoff_involved_in);
			holder.share_btn = (TextView) convertView
					.findViewById(R.id.share_btn);

			holder.layout_2 = (RelativeLayout) convertView
					.findViewById(R.id.goods_item_layout_2);
			holder.single_lay_2 = (RelativeLayout) convertView
					.findViewById(R.id.single_lay_2);
			holder.goods_image_2 = (ImageView) convertView
					.findViewById(R.id.goods_image_2);
			holder.goods_state_2 = (TextView) convertView
					.findViewById(R.id.goods_state_2);
			holder.goods_content_2 = (TextView) convertView
					.findViewById(R.id.goods_content_2);
			holder.total_required_2 = (TextView) convertView
					.findViewById(R.id.total_required_2);
			holder.each_number_2 = (TextView) convertView
					.findViewById(R.id.each_number_2);
			holder.progress_bar_2 = (ProgressBar) convertView
					.findViewById(R.id.progress_bar_2);
			holder.has_involvedin_2 = (TextView) convertView
					.findViewById(R.id.has_involvedin_2);
			holder.the_surplus_2 = (TextView) convertView
					.findViewById(R.id.the_surplus_2);
			holder.rightoff_involved_in_2 = (TextView) convertView
					.findViewById(R.id.rightoff_involved_in_2);
			holder.share_btn_2 = (TextView) convertView
					.findViewById(R.id.share_btn_2);

			final RelativeLayout lay_one = holder.single_lay;
			final RelativeLayout lay_two = holder.single_lay_2;
			// Heights are set on the first pre-draw, when the left cell first has a measured
			// width, so each image area becomes about as tall as it is wide.
			ViewTreeObserver vto = lay_one.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removing the listener first makes the sizing run once per inflated row
					// instead of on every pre-draw pass.
					lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
					width = lay_one.getMeasuredWidth();
					sum_width = (int) (width + 0.5f);
					// Minimum height: 145dp converted to pixels, e.g. 290 px at density 2.0.
					int the_margin = Math.round(TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 145, context
									.getResources().getDisplayMetrics()));

					RelativeLayout.LayoutParams lay_height = (RelativeLayout.LayoutParams) lay_one
							.getLayoutParams();
					// The height is the larger of the width and that minimum: a 400 px wide cell
					// gets 400 px, and a 200 px one gets 290 px at density 2.0.
					if (sum_width < the_margin) {
						lay_height.height = the_margin;
					} else {
						lay_height.height = sum_width;
					}
					lay_one.setLayoutParams(lay_height);

					// Only the left cell is measured; the right cell copies its height so both
					// cells in a row line up.
					RelativeLayout.LayoutParams lay_height2 = (RelativeLayout.LayoutParams) lay_two
							.getLayoutParams();
					if (sum_width < the_margin) {
						lay_height2.height = the_margin;
					} else {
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

		// Each cell is hidden before binding and shown only when its index exists, so a recycled
		// row never keeps an item from an earlier position.
		for (int j = 0; j < 2; j++) {
			int index;
			if (j == 0) {
				index = position * 2;
				holder.layout.setVisibility(View.INVISIBLE);
			} else {
				index = position * 2 + 1;
				holder.layout_2.setVisibility(View.INVISIBLE);
			}

			// Past the end of the list: with 5 items, row 2 binds index 4 on the left; index 5
			// then fails this test, the right cell stays hidden and the loop stops.
			if (index > list.size() - 1) {
				holder.layout_2.setVisibility(View.INVISIBLE);
				break;
			}

			if (j == 0) {
				holder.layout.setVisibility(View.VISIBLE);
				addGoods(index, holder.goods_state, holder.goods_content,
						holder.total_required, holder.each_number,
						holder.goods_image, holder.progress_bar,
						holder.has_involvedin, holder.the_surplus,
						holder.rightoff_involved_in, holder.share_btn);
			} else {
				holder.layout_2.setVisibility(View.VISIBLE);
				addGoods(index, holder.goods_state_2, holder.goods_content_2,
						holder.total_required_2, holder.each_number_2,
						holder.goods_image_2, holder.progress_bar_2,
						holder.has_involvedin_2, holder.the_surplus_2,
						holder.rightoff_involved_in_2, holder.share_btn_2);
			}
		}
		return convertView;
	}

	/**
	 * position here is an item index, not a row. Both click listeners are set again, replacing any
	 * that were left on the recycled views.
	 */
	public void addGoods(final int position, final TextView state,
			TextView name, final TextView total, TextView eachNumber,
			ImageView icon, ProgressBar proBar, TextView involvedin,
			final TextView surplus, final TextView joinButton, final TextView shareBtn) {

		// Both counts stay 0 when their key is missing, empty or not above zero.
		int nTotal = 0;
		int paytotal = 0;
		/** 商品状态 **/
		if (list != null && list.get(position).get("status") != null
				&& list.get(position).get("status").equals("2")) {
			// Taken only when status equals the string "2"; a missing key, any other string or a
			// non-string value takes the else branch with the_hasin_text in red.
			state.setText(context.getResources().getString(
					R.string.the_has_announced_text));
			state.setBackgroundResource(R.drawable.ellipse_green_background_bg);
			state.setTextColor(Color.WHITE);
		} else {
			state.setText(context.getResources().getString(
					R.string.the_hasin_text));
			state.setBackgroundResource(R.drawable.shape_corner_red2);
			state.setTextColor(0xfff82552);
		}

		// The item name doubles as the share message and stays "" when the name is missing.
		String mShareContent = "";
		/** 商品名称 **/
		if (list != null && list.get(position).get("name") != null
				&& !list.get(position).get("name").equals("")) {
			mShareContent = list.get(position).get("name").toString();
			name.setText(TextViewUtil.StringFilter(list.get(position)
					.get("name").toString()));
		}

		/** 总需多少人次 **/
		if (list != null && list.get(position).get("price") != null
				&& !list.get(position).get("price").equals("")
				&& list.get(position).get("price").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("price").toString()) > 0) {
			// The price is parsed as a float and truncated, so "99.9" gives 99; it is also the
			// progress bar's maximum. A non-numeric value throws NumberFormatException inside the
			// check above.
			nTotal = (int) (Float.parseFloat(list.get(position).get("price")
					.toString()));
		}
		total.setText(String.format(
				context.getResources().getString(R.string.the_total_required),
				nTotal));
		proBar.setMax(nTotal);

		/** 期号 **/
		if (list != null && list.get(position).get("issue") != null
				&& !list.get(position).get("issue").equals("")) {
			eachNumber.setText(context.getResources().getString(
					R.string.each_number)
					+ list.get(position).get("issue").toString());
		}

		/** 已有多少人次参与 **/
		if (list != null && list.get(position).get("paytotal") != null
				&& !list.get(position).get("paytotal").equals("")
				&& list.get(position).get("paytotal").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("paytotal")
						.toString()) > 0) {
			// Parsed the same way as the price: "30.7" gives 30, which is both the shown count and
			// the bar's progress.
			paytotal = (int) (Float.parseFloat(list.get(position)
					.get("paytotal").toString()));
		}
		involvedin.setText(paytotal
				+ context.getResources().getString(R.string.has_involved_in));
		proBar.setProgress(paytotal);

		/** 剩余需要多少人次 **/
		int stock = nTotal - paytotal;
		// Remaining count, floored at 0: price 100 with paytotal 30 shows 70, and with paytotal
		// 120 shows 0.
		if (stock >= 0) {
			surplus.setText(stock + "");
		} else {
			surplus.setText("0");
		}

		// A click does nothing unless the item has a non-empty bid; position is captured, so the
		// listener keeps the index from this cell's latest bind.
		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list != null
						&& !list.equals("")
						&& list.get(position) != null
						&& list.get(position).get("bid") != null
						&& !list.get(position).get("bid").equals("")) {

					/** 按钮放大效果 **/
					ServiceDialog.ButtonClickZoomInAnimation(joinButton, 0.85f);

					// A non-empty token opens MyPBCheckOrderActivity with the bid and
					// from="PBCOrder"; without one, LoginActivity opens and the bid is not passed
					// on.
					if (Database.USER_MAP != null
							&& Database.USER_MAP.get("token") != null
							&& !Database.USER_MAP.get("token")
									.equals("")) {
						Intent intent = new Intent();
						intent.setClass(context, MyPBCheckOrderActivity.class);
						intent.putExtra("bid", list.get(position).get("bid")
								.toString());
						intent.putExtra("from", "PBCOrder");
						context.startActivity(intent);
					} else {
						Intent intent4 = new Intent();
						intent4.setClass(context, LoginActivity.class);
						context.startActivity(intent4);
					}
				}
			}
		});

		// An item without a picture passes an empty URL to setPicture.
		String pictureurl = "";
		/** 商品图 **/
		if (list != null && list.get(position).get("picture") != null
				&& !list.get(position).get("picture").equals("")) {
			pictureurl = list.get(position).get("picture").toString();
		}
		setPicture(pictureurl, icon, ImageView.ScaleType.FIT_CENTER);
		
		/***
		 * 分享 
		 */
		final String message = mShareContent;
		final String picture_url = pictureurl;
		// Sharing runs only for a non-empty shareurl, using the message and picture URL captured
		// when the cell was bound.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				if (list != null
						&& !list.equals("") 
						&& list.get(position) != null
						&& list.get(position).get("shareurl") != null
						&& !list.get(position).get("shareurl").equals("")) {
					
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
					ShareUtil.initOnekeyShare(context, message, picture_url, list.get(position).get("shareurl").toString(), false, null);
					
				}
			}
		});
		
	}

	/**
	 * Fields without a suffix belong to the left cell (index 2*position), and the _2 fields belong
	 * to the right cell (index 2*position+1).
	 */
	public class ViewHolder {
		public RelativeLayout layout;
		public RelativeLayout single_lay;
		public ImageView goods_image;
		public TextView goods_state;
		public TextView goods_content;
		public TextView total_required;
		public TextView each_number;
		public ProgressBar progress_bar;
		public TextView has_involvedin;
		public TextView the_surplus;
		public TextView rightoff_involved_in;
		public TextView share_btn;

		public RelativeLayout layout_2;
		public RelativeLayout single_lay_2;
		public ImageView goods_image_2;
		public TextView goods_state_2;
		public TextView goods_content_2;
		public TextView total_required_2;
		public TextView each_number_2;
		public ProgressBar progress_bar_2;
		public TextView has_involvedin_2;
		public TextView the_surplus_2;
		public TextView rightoff_involved_in_2;
		public TextView share_btn_2;
	}

	/** 加载图片，并在各加载阶段设置缩放方式 **/
	private void setPicture(String resourceUrl, final ImageView imageView,
			final ImageView.ScaleType scaleType) {

		// Uses the loader and display options held by MyApplication.getInstance().
		// adjustViewBounds is switched on only after a successful load, switched off on cancel and
		// left as it was on failure.
		MyApplication
				.getInstance()
				.imageLoader
				.displayImage(resourceUrl, imageView,
						MyApplication.getInstance().options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								ImageView imageView1 = (ImageView) view;
								if (imageView1 != null) {
									imageView1.setScaleType(scaleType);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								ImageView imageView1 = (ImageView) view;
								if (imageView1 != null) {
									imageView1.setScaleType(scaleType);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView imageView1 = (ImageView) view;
								if (imageView1 != null) {
									imageView1.setAdjustViewBounds(true);
									imageView1.setScaleType(scaleType);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								ImageView imageView1 = (ImageView) view;
								if (imageView1 != null) {
									imageView1.setAdjustViewBounds(false);
									imageView1.setScaleType(scaleType);
								}
							}
						});
	}

}
