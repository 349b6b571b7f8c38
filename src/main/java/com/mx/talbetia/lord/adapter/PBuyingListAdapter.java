/*
 * Binds each record of a list of string-keyed maps to one row of the list_panicbuying_item layout.
 * getView inflates a row or reuses a recycled one through ViewHolder, then addGoods fills it from
 * the record at that position. addGoods fills the name, issue, price tier, required and remaining
 * counts with a progress bar, the winner details and the user's joined numbers. It also attaches
 * click listeners that open dialogs, start activities, or post a Message to the Handler given to
 * the constructor. The list and the handler are held by reference for as long as the adapter is
 * used, and listeners read the list again when clicked.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mx.talbetia.lord.ui.view.CustomDialogAddress;
import com.mx.talbetia.lord.ui.view.CustomDialogPBNumList;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class PBuyingListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private Context context;

	/**
	 * Shared with the caller, not copied; every listener looks up list.get(position) at click
	 * time, so changes the caller makes to it are what a later click sees.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	/**
	 * Receives the message built when the the_sun view is clicked, with what set to 1 and a Bundle
	 * holding cid, bid and token.
	 */
	private Handler handler;

	public PBuyingListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;
		// The inflater is fetched once here so getView does not look up the system service for
		// every row.
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and addGoods are never asked for a position.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as its id, so ids are only stable while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the layout's root attributes are not resolved
			// against the ListView.
			convertView = mInflater.inflate(R.layout.list_panicbuying_item, null);

			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_content = (TextView) convertView.findViewById(R.id.goods_content);
			holder.each_number = (TextView) convertView.findViewById(R.id.each_number);
			holder.the_type = (TextView) convertView.findViewById(R.id.the_type);
			holder.total_required = (TextView) convertView.findViewById(R.id.total_required);
			holder.number_lay = (RelativeLayout) convertView.findViewById(R.id.number_lay);
			holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
			holder.has_involvedin = (TextView) convertView.findViewById(R.id.has_involvedin);
			holder.the_surplus = (TextView) convertView.findViewById(R.id.the_surplus);
			holder.the_winner = (TextView) convertView.findViewById(R.id.the_winner);
			holder.the_winner_numb = (TextView) convertView.findViewById(R.id.the_winner_numb);
			holder.lucky_number = (TextView) convertView.findViewById(R.id.lucky_number);

			holder.the_end_time = (TextView) convertView.findViewById(R.id.the_end_time);
			holder.the_start_time = (TextView) convertView.findViewById(R.id.the_start_time);
			holder.the_participate_in = (TextView) convertView.findViewById(R.id.the_participate_in);
			holder.my_numb = (TextView) convertView.findViewById(R.id.my_numb);

			holder.submit_address_title = (TextView) convertView.findViewById(R.id.submit_address_title);
			holder.check_address = (TextView) convertView.findViewById(R.id.check_address);
			holder.the_winning_log = (TextView) convertView.findViewById(R.id.the_winning_log);
			holder.the_sun = (TextView) convertView.findViewById(R.id.the_sun);

			// Storing the holder in the tag lets the else branch skip every findViewById call when
			// the ListView hands back a recycled row.
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs for new and recycled rows alike, so addGoods must reset every view it may have
		// changed for an earlier record.
		addGoods(position, holder.goods_image, holder.goods_content, holder.total_required, holder.each_number,
				holder.number_lay, holder.progress_bar, holder.has_involvedin, holder.the_surplus, holder.the_winner,
				holder.the_winner_numb, holder.lucky_number, holder.the_end_time, holder.the_start_time,
				holder.the_participate_in, holder.my_numb, holder.submit_address_title, holder.check_address,
				holder.the_winning_log, holder.the_type, holder.the_sun);

		return convertView;
	}

	public void addGoods(final int position, ImageView icon, TextView name, TextView total, TextView eachNumber,
			RelativeLayout numberLay, ProgressBar proBar, TextView involvedin, TextView surplus, TextView winner,
			TextView winnerNumb, TextView luckyNumber, TextView endTime, TextView startTime, TextView participateIn,
			TextView myNumb, TextView submit_address, TextView check_address, TextView the_winning_log, TextView the_type,
			TextView the_sun) {

		// A recycled row may still show these actions from a previous record; they start hidden
		// and are only shown again by the lucky-number loop further down.
		submit_address.setVisibility(View.GONE);
		check_address.setVisibility(View.GONE);
		the_winning_log.setVisibility(View.GONE);
		the_sun.setVisibility(View.GONE);

		int nTotal = 0;
		int nInvolve = 0;
		int nSurplus = 0;
		int nLuckyNum = 0;
		Log.i("resultString","pb list == "+list.get(position));
		String winnerstr = "", winnerNumbStr = "";
		final String nameStr;
		// nameStr is final so the click listeners below can capture it as the dialog message.
		if (list != null && list.get(position).get("name") != null && !list.get(position).get("name").equals("")
				&& list.get(position).get("name").toString().length() != 0) {
			nameStr = list.get(position).get("name").toString();
			name.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));
		} else {
			nameStr = "";
			name.setText("");
		}

		if (list != null && list.get(position).get("issue") != null && !list.get(position).get("issue").equals("")
				&& list.get(position).get("issue").toString().length() != 0) {
			eachNumber.setText(context.getResources().getString(R.string.each_number)
					+ list.get(position).get("issue").toString());

		} else {
			eachNumber.setText("");
		}

		// Only the exact strings "10" and "5" choose a tier label; a missing value or any other
		// value, for example "1" or "20", falls through to the from_one_yuan string.
		if (list != null && list.get(position).get("type") != null
				&& list.get(position).get("type").equals("10")) {
			the_type.setText(context.getResources().getString(R.string.from_ten_yuan));
		}else if (list != null && list.get(position).get("type") != null
				&& list.get(position).get("type").equals("5")) {
			the_type.setText(context.getResources().getString(R.string.from_five_yuan));
		}else {
			the_type.setText(context.getResources().getString(R.string.from_one_yuan));
		}

		// The price is parsed as a float and truncated, so "99.9" gives nTotal 99. A missing or
		// non-positive price leaves nTotal at 0. A non-numeric price throws NumberFormatException
		// out of getView.
		if (list != null && list.get(position).get("price") != null && !list.get(position).get("price").equals("")
				&& list.get(position).get("price").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("price").toString()) > 0) {
			nTotal = (int) Float.parseFloat(list.get(position).get("price").toString());

		}

		total.setText(String.format(context.getResources().getString(R.string.the_total_required), nTotal));
		// The progress bar's scale is the total, so the progress set below reads as a share of it.
		proBar.setMax(nTotal);
		// Zero is accepted here (>= 0), unlike price, because a surplus of 0 is what the finished
		// branch below tests for.
		if (list != null && list.get(position).get("surplus") != null && !list.get(position).get("surplus").equals("")
				&& list.get(position).get("surplus").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("surplus").toString()) >= 0) {
			nSurplus = (int) Float.parseFloat(list.get(position).get("surplus").toString());
		}
		surplus.setText(nSurplus + "");// 剩余

		// Joined count is total minus remaining: price "100" and surplus "30" show 70 joined and
		// 70 of 100 on the bar.
		nInvolve = nTotal - nSurplus;
		involvedin.setText(nInvolve + context.getResources().getString(R.string.has_involved_in));
		proBar.setProgress(nInvolve);

		if (list != null && list.get(position).get("starttime") != null
				&& !list.get(position).get("starttime").equals("")
				&& list.get(position).get("starttime").toString().length() != 0) {
			startTime.setText(String.format(context.getResources().getString(R.string.the_start_time),
					list.get(position).get("starttime").toString()));
		}

		// Both conditions must hold: status equal to "2" and nSurplus exactly 0. Any other record,
		// including status "2" with a surplus left, takes the else branch and shows the
		// placeholder text.
		if (list != null && list.get(position).get("status") != null && list.get(position).get("status").equals("2")
				&& nSurplus == 0) {// 2是购买完毕了

			numberLay.setVisibility(View.GONE);

			if (list != null && list.get(position).get("bcidphone") != null
					&& !list.get(position).get("bcidphone").equals("")
					&& list.get(position).get("bcidphone").toString().length() != 0) {
				winnerstr = list.get(position).get("bcidphone").toString();
			}

			// Winner text longer than five characters is cut to its first five plus an ellipsis,
			// so "abcdefgh" becomes "abcde...".
			if (winnerstr.length() > 5) {
				winnerstr = winnerstr.substring(0, 5) + "...";
			}
			winner.setText(winnerstr);

			if (list != null && list.get(position).get("bcidnumber") != null
					&& !list.get(position).get("bcidnumber").equals("")) {
				// 中奖组
				winnerNumbStr = list.get(position).get("bcidnumber").toString();
				// Only the count of comma-separated entries is shown here, so "3,7,9" displays 3;
				// the full string is passed to the dialog when the winner view is clicked.
				String[] bcidnumber = winnerNumbStr.split(",");
				if (bcidnumber != null && !bcidnumber.equals("") && bcidnumber.length != 0) {
					winnerNumb.setText(String.format(context.getResources().getString(R.string.the_winner_numb),
							bcidnumber.length));
				}
			}

			// bnumber is truncated like price, so "12.0" gives 12. If it is missing or not
			// positive, nLuckyNum stays 0 and the lucky-number text is not set in this branch.
			if (list != null && list.get(position).get("bnumber") != null
					&& !list.get(position).get("bnumber").equals("")
					&& list.get(position).get("bnumber").toString().length() != 0
					&& Float.parseFloat(list.get(position).get("bnumber").toString()) > 0) {
				nLuckyNum = (int) Float.parseFloat(list.get(position).get("bnumber").toString());

				luckyNumber.setText(nLuckyNum + "");
			}

			if (list != null && list.get(position).get("endtime") != null
					&& !list.get(position).get("endtime").equals("")
					&& list.get(position).get("endtime").toString().length() != 0) {
				endTime.setText(context.getResources().getString(R.string.the_open_time)
						+ list.get(position).get("endtime").toString());
			}
		} else {
			// The unfinished state shows numberLay and fills the lucky-number and open-time views
			// with the the_hasin_text2 string instead of record data.
			numberLay.setVisibility(View.VISIBLE);
			winner.setText(winnerstr);
			winnerNumb.setText("");
			luckyNumber.setText(context.getResources().getString(R.string.the_hasin_text2));
			endTime.setText(context.getResources().getString(R.string.the_open_time)
					+ context.getResources().getString(R.string.the_hasin_text2));
		}

		// Holds "0" whenever no positive bnumber was read, including every record that took the
		// else branch above; the loop below and both dialogs use this string.
		final String luckyNumberStr = nLuckyNum + "";

		// number is this record's comma-separated list of joined numbers. Its entry count is
		// shown, and each entry is compared as a string against luckyNumberStr.
		if (list != null && list.get(position).get("number") != null && !list.get(position).get("number").equals("")) {// 参与列表

			String[] number = list.get(position).get("number").toString().split(",");

			if (number != null && !number.equals("") && number.length != 0) {
				participateIn.setText(number.length + "");
			}

			// Every non-matching entry hides the four action views; the first matching entry shows
			// them as the record allows and then breaks, so later entries cannot hide them again.
			for (int i = 0; i < number.length; i++) {

				if (number[i].equals(luckyNumberStr)) {

					the_winning_log.setVisibility(View.VISIBLE);

					// the_sun is shown only when suntype equals "2".
					if (list != null && list.get(position).get("suntype") != null
							&& list.get(position).get("suntype").equals("2")) {
						the_sun.setVisibility(View.VISIBLE);
					}else{
						the_sun.setVisibility(View.GONE);
					}

					// A non-empty pid hides the submit action. The check action is then shown only
					// if an address is also present. Without a pid, only the submit action is
					// shown.
					if (list != null && list.get(position).get("pid") != null
							&& !list.get(position).get("pid").equals("")) {// 判断是否已提交过地址
						submit_address.setVisibility(View.GONE);
						if (list.get(position).get("address") != null && !list.get(position).get("address").equals("")) {
							check_address.setVisibility(View.VISIBLE);
						} else {
							check_address.setVisibility(View.GONE);
						}
					} else {
						submit_address.setVisibility(View.VISIBLE);
						check_address.setVisibility(View.GONE);
					}
					break;
				} else {
					the_winning_log.setVisibility(View.GONE);
					submit_address.setVisibility(View.GONE);
					check_address.setVisibility(View.GONE);
					the_sun.setVisibility(View.GONE);
				}

			}

		}

		// Listeners are replaced on every bind so that a recycled row's views capture the current
		// position and nameStr, not the ones from the record it showed before.
		winner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (list != null && list.get(position).get("bcidnumber") != null
						&& !list.get(position).get("bcidnumber").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.7f);
					showAlertDialog(nameStr, luckyNumberStr, list.get(position).get("bcidnumber").toString());
				}

			}
		});

		myNumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog receives the user's full comma-separated number list together with
				// the lucky number for comparison.
				if (list != null && list.get(position).get("number") != null
						&& !list.get(position).get("number").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.7f);
					showAlertDialog(nameStr, luckyNumberStr, list.get(position).get("number").toString());
				}
			}
		});

		submit_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The action needs a non-empty bid. With a non-empty token in Database.USER_MAP,
				// it opens MyPBCheckOrderActivity with the bid and a "from" extra of
				// "PBCOrderAddress". Without a token it opens LoginActivity instead.
				if (list != null && !list.equals("") && list.get(position) != null
						&& list.get(position).get("bid") != null && !list.get(position).get("bid").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.85f);
					if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
							&& !Database.USER_MAP.get("token").equals("")) {

						Intent intent = new Intent();
						intent.setClass(context, MyPBCheckOrderActivity.class);
						intent.putExtra("bid", list.get(position).get("bid").toString());
						intent.putExtra("from", "PBCOrderAddress");
						context.startActivity(intent);
					} else {
						Intent intent4 = new Intent();
						intent4.setClass(context, LoginActivity.class);
						context.startActivity(intent4);
					}
				}

			}
		});

		check_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (list != null && list.get(position).get("address") != null
						&& !list.get(position).get("address").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.85f);
					// Unchecked cast: the address value must itself be a LinkedHashTreeMap. A
					// plain string stored there would throw ClassCastException when clicked.
					LinkedHashTreeMap<String, String> addressMap = (LinkedHashTreeMap<String, String>) list.get(position).get(
							"address");
					CustomDialogAddress.Builder builder = new CustomDialogAddress.Builder(context);
					builder.setAddressMap(addressMap);
					builder.setPositiveButton(context.getResources().getString(R.string.order_dialog_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
		
		the_sun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (list != null && !list.equals("") && list.get(position) != null
						&& list.get(position).get("bid") != null && !list.get(position).get("bid").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.85f);
					if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
							&& !Database.USER_MAP.get("token").equals("")) {
						
						// 我要晒单
						
						Message msg = new Message();
						Bundle bundle = new Bundle();
						
						// When cid is missing or empty the bundle still carries a cid key, filled
						// with "0000", so the handler always finds all three keys.
						if (list.get(position).get("cid") != null && !list.get(position).get("cid").equals("")) {
							
							bundle.putString("cid", list.get(position).get("cid").toString());
						}else{
							bundle.putString("cid", "0000");
						}
						// bid
						bundle.putString("bid", list.get(position).get("bid").toString());
						bundle.putString("token", Database.USER_MAP.get("token"));

						msg.setData(bundle);
						msg.what = 1;
						// The adapter does not act on this request itself; whatever owns the
						// handler decides what happens for what == 1.
						handler.sendMessage(msg);
						
						
					} else {
						Intent intent4 = new Intent();
						intent4.setClass(context, LoginActivity.class);
						context.startActivity(intent4);
					}
				}
				
			}
		});

		// A missing picture leaves an empty string, which is still passed to the image loader so
		// the recycled ImageView gets a new request.
		String picture_url = "";

		if (list != null && list.get(position).get("picture") != null
				&& !list.get(position).get("picture").equals("")) {
			picture_url = list.get(position).get("picture").toString();
		}

		setPicture(picture_url, icon, ImageView.ScaleType.FIT_CENTER);

	}

	/**
	 * Caches the row's child views once per inflated row; getView passes them to addGoods one by
	 * one.
	 */
	public class ViewHolder {

		public ImageView goods_image;
		public TextView goods_content;
		public TextView each_number;
		public TextView the_type;// 多少元
		public TextView total_required;// 总需参与人次
		public RelativeLayout number_lay;// 隐藏 显示
		public ProgressBar progress_bar;
		public TextView has_involvedin;
		public TextView the_surplus;
		public TextView the_winner;
		public TextView the_winner_numb;
		public TextView lucky_number;

		public TextView the_end_time;
		public TextView the_start_time;
		public TextView the_participate_in;
		public TextView my_numb;

		public TextView submit_address_title;
		public TextView check_address;
		public TextView the_winning_log;
		public TextView the_sun;

	}

	/**
	 * Builds and shows a CustomDialogPBNumList whose only button dismisses it. The message is the
	 * goods name, and myNumber is a comma-separated list of either winning-group or joined
	 * numbers.
	 */
	public void showAlertDialog(String message, String luckyNum, String myNumber) {

		CustomDialogPBNumList.Builder builder = new CustomDialogPBNumList.Builder(context);
		builder.setMessage(message);
		builder.setLuckyNum(luckyNum);
		builder.setMyNumber(myNumber);
		builder.setPositiveButton(context.getResources().getString(R.string.order_dialog_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 加载图片，并在各加载阶段设置缩放方式
	private void setPicture(String pic, ImageView imageView, final ImageView.ScaleType scaleType) {

		// Uses the loader and display options held by the MyApplication singleton. Each stage
		// reapplies the same scale type. adjustViewBounds is turned on only after a successful
		// load and off on cancel, while a failure leaves it as it was.
		MyApplication.getInstance().imageLoader.displayImage(pic, imageView, MyApplication.getInstance().options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(false);
							imageView.setScaleType(scaleType);
						}
					}
				});

	}

}
