/*
 * Binds LiveUserInfoVo records to rows of live_user_info_list_item. Each row shows the user's
 * avatar, the phone value as the name, and a distance string. Rows are inflated once and reused
 * through a ViewHolder kept in the view tag, and each call rewrites all three views from the
 * record at the given position.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveUserInfoVo;
import com.mx.talbetia.lord.ui.view.RoundedImageView;
import com.mx.obdevel.R;

import java.util.List;

public class LiveUserInfoListAdapter extends BaseAdapter {

	/**
	 * The caller's list instance; when it is null, getCount reports 0.
	 */
	private List<LiveUserInfoVo> list;
	private Context context;

	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public LiveUserInfoListAdapter(List<LiveUserInfoVo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.live_user_info_list_item, null);
			holder.liveUserLogoImageView = (RoundedImageView)convertView.findViewById(R.id.liveUserLogoImageView);
			holder.liveUserNameTextView = (TextView)convertView.findViewById(R.id.liveUserNameTextView);
			holder.liveUserDistanceTextView = (TextView)convertView.findViewById(R.id.liveUserDistanceTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LiveUserInfoVo liveUserInfoVo = this.list.get(position);
		
		String logo = liveUserInfoVo.getLogo();
		// A null or empty avatar URL shows default_avatar; otherwise the image is loaded
		// center-cropped.
		if(logo == null || logo.equals("") ) {
			holder.liveUserLogoImageView.setImageResource(R.drawable.default_avatar);
		}else {
			SetPictureUtil.setPicture(logo,holder.liveUserLogoImageView,
					ImageView.ScaleType.CENTER_CROP);
		}
		
		// The phone value is shown unchanged as the user's name, and a null or empty value clears
		// the text.
		String uname = liveUserInfoVo.getPhone();
		if(uname == null || uname.equals("")){
			holder.liveUserNameTextView.setText("");
		}else{
			holder.liveUserNameTextView.setText(uname);
		}
		
		String length = liveUserInfoVo.getLengths();
		// Only a null or empty distance is replaced, by the literal "0km". A supplied value is
		// shown as given, with no unit appended, so it must already carry its own unit.
		if(length == null || length.equals("")){
			holder.liveUserDistanceTextView.setText("0km");
		}else{
			holder.liveUserDistanceTextView.setText(length);
		}
		
		return convertView;
	}

	/**
	 * Holds one row's three views so that lookups happen only when the row is first inflated.
	 */
	class ViewHolder {
		public RoundedImageView liveUserLogoImageView;
		public TextView liveUserNameTextView;
		public TextView liveUserDistanceTextView;
	}

}
