/*
 * Fills rows of qiniu_live_list_item from a list of string maps, one per stream, read by keys such
 * as user, logo, img, status, liveurl, tid and cid. Tapping a row's layout opens
 * PLVideoTextureActivity. videoType is fixed at construction and chooses the flow. A value of 1
 * checks the status key before playing the live stream; any other value plays liveurl as a
 * recording. In both flows the map values go into Intent extras, with empty cid and user sent as
 * "".
 */
package com.mx.talbetia.lord.ui.activity.qiniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.ui.view.XCRoundRectImageView;
import com.mx.talbetia.sdk.qiniuplay.PLVideoTextureActivity;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class MyLiveListAdapter extends BaseAdapter {

	private ArrayList<LinkedHashTreeMap<String, String>> live_list;
	private Context context;
	/**
	 * The click handler compares only against 1, so any value other than 1, not just 2, takes the
	 * recording path.
	 */
	private int videoType = 1;// 1，直播 2，录播

	@Override
	public int getCount() {
		return this.live_list != null ? this.live_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's map itself; the position doubles as the item id.
		return live_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the caller's list instance, so later changes to it show after the adapter is
	 * notified.
	 */
	public MyLiveListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> message_list, int videoType) {
		this.context = context;
		this.live_list = message_list;
		this.videoType = videoType;
	}

	public static class ViewHolder {
		public TextView liveShopNameTextView;
		public ImageView liveImageView;
		public XCRoundRectImageView liveLogoImageView;
		public LinearLayout liveLinearLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.qiniu_live_list_item, null);
			holder.liveShopNameTextView = (TextView) convertView.findViewById(R.id.liveShopNameTextView);
			holder.liveImageView = (ImageView) convertView.findViewById(R.id.liveImageView);
			holder.liveLogoImageView = (XCRoundRectImageView) convertView.findViewById(R.id.liveLogoImageView);
			holder.liveLinearLayout = (LinearLayout) convertView.findViewById(R.id.liveLinearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding is skipped when the list or this row's map is null, and the view is returned
		// without being filled.
		if (!(live_list == null || live_list.get(position) == null)) {

			String userName = live_list.get(position).get("user");
			if (userName == null || userName.equals("")) {
				holder.liveShopNameTextView.setText("");
			} else {
				holder.liveShopNameTextView.setText(userName);
			}

			// Declared final so that the anonymous click listener below can capture it and pass it
			// as the logo extra.
			final String logo = live_list.get(position).get("logo");
			if (logo != null && !logo.equals("")) {
				SetPictureUtil.setPicture(logo, holder.liveLogoImageView, ImageView.ScaleType.CENTER_CROP);
			}
			// Each bind installs a fresh listener capturing this call's position, so a reused
			// layout opens the stream of the row it now shows.
			holder.liveLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(videoType == 1) {
						// The status is compared as text, so "0", "0.0" and "" all count as the
						// streamer resting. These values show a toast and do not start playback.
						String liveStatus = String.valueOf(live_list.get(position).get("status"));
						if(liveStatus.equals("0.0") || liveStatus == null
								  || liveStatus.equals("") || liveStatus.equals("0")){
						   ToastUtils.showToast(context, "主播休息中，请您稍后再来");
						}else{
							String liveurl = live_list.get(position).get("liveurl");
							// Without a stream URL there is nothing to play, so the user gets a
							// failure toast and no activity starts.
							if(TextUtils.isEmpty(liveurl)) {
								ToastUtils.showToast(context, "获取直播信息失败");
							}else {
								String tid = live_list.get(position).get("tid");
								String cid = live_list.get(position).get("cid");
								String name = live_list.get(position).get("user");
								if(TextUtils.isEmpty(tid)) {
									tid = "";
								}
								if(TextUtils.isEmpty(cid)) {
									cid = "";
								}
								if(TextUtils.isEmpty(name)) {
									name = "";
								}
								// In the live flow, mediaCodec and liveStreaming are sent as 1 and
								// intentType as 1. tid is sent only in this branch.
								Intent intent = new Intent(context, PLVideoTextureActivity.class);
								intent.putExtra("videoPath", liveurl);
								intent.putExtra("mediaCodec", 1);
								intent.putExtra("liveStreaming", 1);
								intent.putExtra("tid", tid);
								intent.putExtra("logo", logo);
								intent.putExtra("cid", cid);
								intent.putExtra("user", name);
								intent.putExtra("intentType", 1);
								context.startActivity(intent);
							}
						}
					}else {
						// The recording flow skips the status check, sends no tid extra, and sets
						// intentType to 2.
						String liveurl = live_list.get(position).get("liveurl");
						if(TextUtils.isEmpty(liveurl)) {
							ToastUtils.showToast(context, "获取录播信息失败");
						}else {
							String cid = live_list.get(position).get("cid");
							String name = live_list.get(position).get("user");
							if(TextUtils.isEmpty(cid)) {
								cid = "";
							}
							if(TextUtils.isEmpty(name)) {
								name = "";
							}
							Intent intent = new Intent(context, PLVideoTextureActivity.class);
							intent.putExtra("videoPath", liveurl);
							intent.putExtra("mediaCodec", 1);
							intent.putExtra("liveStreaming", 1);
							intent.putExtra("logo", logo);
							intent.putExtra("cid", cid);
							intent.putExtra("user", name);
							intent.putExtra("intentType", 2);
							context.startActivity(intent);
						}
					}
				}
			});

			// The cover image falls back to default_avatar when the img key is missing or empty.
			String picture = live_list.get(position).get("img");
			if (picture == null || picture.equals("")) {
				holder.liveImageView.setImageResource(R.drawable.default_avatar);
			} else {
				SetPictureUtil.setPicture(picture, holder.liveImageView, ImageView.ScaleType.CENTER_CROP);
			}
		}
		return convertView;
	}
}
