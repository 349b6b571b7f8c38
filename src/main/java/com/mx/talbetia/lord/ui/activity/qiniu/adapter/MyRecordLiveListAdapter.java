/*
 * Binds each map in a list of string maps to a row that shows a name, a logo and a picture, and
 * makes the row's layout open the video player screen when tapped. getView reuses recycled rows
 * through a ViewHolder stored as the view's tag, fills the text and images, and then sets a click
 * listener. That listener looks the item up again at click time. The videoType passed to the
 * constructor picks the branch: the live branch first checks the item's status, and the recorded
 * branch does not.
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

/**
 * 视频直播、录播列表Adapter
 */
public class MyRecordLiveListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, show toasts and start the player activity.
	 */
	private Context context;
	/**
	 * The adapter keeps the caller's list itself, not a copy, so later changes to it appear once
	 * the adapter is refreshed. It may be null.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> live_list;
	/**
	 * Only the value 1 takes the live branch in the click handler; any other value takes the
	 * recorded branch. The constructor always replaces this default.
	 */
	private int videoType = 1;//1-直播，2-录播

	public MyRecordLiveListAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, String>> message_list,int videoType) {
		this.context = context;
		this.live_list = message_list;

		this.videoType=videoType;

	}

	public int getCount() {

		// A null list counts as empty, so a list view using this adapter is told there are no
		// rows.
		return live_list != null ? live_list.size() : 0;
	}

	public Object getItem(int position) {
		// Throws if the list is null or the position is out of range, so callers must stay below
		// getCount.
		return live_list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		// 利用静态内部类来存储孩子的视图
		ViewHolder holder;
		// 如果之前没有初始化布局则初始化
		if (convertView == null) {
			// 初始化布局并创建一个Holder对象，将视图放在Holder对象的属性中
			holder = new ViewHolder();
			// Inflation and the findViewById lookups below run only for a fresh row view; the
			// holder caches the results for later reuse.
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.qiniu_live_list_item, null);
			holder.liveShopNameTextView = (TextView) convertView
					.findViewById(R.id.liveShopNameTextView);
			holder.liveImageView = (ImageView) convertView
					.findViewById(R.id.liveImageView);
			holder.liveLogoImageView = (XCRoundRectImageView) convertView
					.findViewById(R.id.liveLogoImageView);
			holder.liveLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.liveLinearLayout);
			// 将holder与view进行绑定，等待其他方法调用
			convertView.setTag(holder);
		} else {
			// 从一个存在的view中获取Holder对象
			holder = (ViewHolder) convertView.getTag();
		}

		// A null list or null item returns the row as inflated or recycled, with no new listener
		// and no new content.
		if (live_list == null || live_list.get(position) == null) {
			return convertView;
		}

		final String name = live_list.get(position).get("name");
		// Null and empty names both become empty text, which clears text left by a recycled row.
		if (name != null && !name.equals("")) {
			holder.liveShopNameTextView.setText(name);
		} else {
			holder.liveShopNameTextView.setText("");
		}

		final String logo = live_list.get(position).get("logo");
		// With no logo, the logo view is left untouched.
		if (logo != null && !logo.equals("")) {
			SetPictureUtil.setPicture(logo, holder.liveLogoImageView,
					ImageView.ScaleType.CENTER_CROP);
		}

		// A new listener is set on every bind so each row uses its own position. The item is read
		// again when the row is clicked, not when it is bound.
		holder.liveLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(videoType==1){
					// 状态值可能被GSON解析为非String类型，故按原始Map取值
					String status0=String.valueOf(((LinkedHashTreeMap) live_list.get(position)).get("status"));
					// Example: if the status is held as a Double 0, String.valueOf gives "0.0",
					// while a string status gives "0". Both, and an empty string, show the resting
					// toast and stop before the player starts.
					if(status0.equals("0.0")||status0==null||status0.equals("")||status0.equals("0")){
						ToastUtils.showToast(context, "主播休息中，请您稍后再来");
						return;
					}
					// The player needs a stream address, so an empty or missing liveurl shows an
					// error toast and returns.
					final String liveurl = live_list.get(position).get("liveurl");
					if (TextUtils.isEmpty(liveurl)) {
						ToastUtils.showToast(context, "获取直播信息失败");
						return;
					}

					String tid = live_list.get(position).get("tid");
					String cid = live_list.get(position).get("cid");
					String user = live_list.get(position).get("name");

					// Empty or missing values are replaced by "" so the player gets non-null
					// string extras.
					if(TextUtils.isEmpty(tid)){
						tid="";
					}
					if(TextUtils.isEmpty(cid)){
						cid="";
					}
					if(TextUtils.isEmpty(user)){
						user="";
					}

					// The player gets the stream path, mediaCodec and liveStreaming both set to 1,
					// the ids, the logo read at bind time, and intentType 1.
					Intent intent = new Intent(context,
							PLVideoTextureActivity.class);
					intent.putExtra("videoPath", liveurl);
					intent.putExtra("mediaCodec", 1);
					intent.putExtra("liveStreaming", 1);
					intent.putExtra("tid", tid);
					intent.putExtra("logo", logo);
					intent.putExtra("cid", cid);
					intent.putExtra("user", user);
					intent.putExtra("intentType", 1);
					context.startActivity(intent);
				}else{
					// The recorded branch skips the status check and sends no tid.
					final String liveurl = live_list.get(position).get("liveurl");
					if (TextUtils.isEmpty(liveurl)) {
						ToastUtils.showToast(context, "获取录播信息失败");
						return;
					}

					String cid = live_list.get(position).get("cid");
					String user = live_list.get(position).get("name");

					if(TextUtils.isEmpty(cid)){
						cid="";
					}
					if(TextUtils.isEmpty(user)){
						user="";
					}

					Intent intent = new Intent(context,
							PLVideoTextureActivity.class);
					intent.putExtra("videoPath", liveurl);
					intent.putExtra("mediaCodec", 1);
					intent.putExtra("liveStreaming", 1);
					intent.putExtra("logo", logo);
					intent.putExtra("cid", cid);
					intent.putExtra("user", user);
					// Apart from the missing tid, intentType 2 is the only extra that differs from
					// the live branch.
					intent.putExtra("intentType", 2);
					context.startActivity(intent);
				}
			}
		});

		final String pic = live_list.get(position).get("img");
		// A missing picture falls back to default_avatar so a recycled row does not keep the
		// previous row's image.
		if (pic != null && !pic.equals("")) {
			SetPictureUtil.setPicture(pic, holder.liveImageView,
					ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.liveImageView.setImageResource(R.drawable.default_avatar);
		}

		return convertView;
	}

	// 优化listview的布局，加快加载速度
	public static class ViewHolder {

		/**
		 * Views cached from one inflated row and kept in its tag, so findViewById runs only once
		 * per row view.
		 */
		public ImageView liveImageView;
		public TextView liveShopNameTextView;
		public XCRoundRectImageView liveLogoImageView;

		/**
		 * The tap target for the whole row; its click listener is replaced on every bind.
		 */
		public LinearLayout liveLinearLayout;

	}

}
