/*
 * Binds LiveReceivedGiftVo records to rows of live_received_gift_list_item. Each row shows the
 * sender's avatar, the gift image, the sender's phone after PhoneUtil.getNewNum as the name, and a
 * count joined to the gift name. getView inflates a row and caches its views in a ViewHolder tag
 * only when no recycled view is given, then rewrites all four views from the record at that
 * position.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.PhoneUtil;
import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveReceivedGiftVo;
import com.mx.talbetia.lord.ui.view.XCRoundRectImageView;
import com.mx.obdevel.R;

import java.util.List;

public class LiveReceivedGiftListAdapter extends BaseAdapter {

	/**
	 * The caller's list instance; when it is null, getCount reports 0 and no rows are bound.
	 */
	private List<LiveReceivedGiftVo> list;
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

	public LiveReceivedGiftListAdapter(List<LiveReceivedGiftVo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// LayoutInflater.from gives the same inflater that the other adapters fetch through
			// getSystemService.
			convertView = LayoutInflater.from(context).inflate(R.layout.live_received_gift_list_item, null);
			holder.liveSendLogoImageView = (XCRoundRectImageView)convertView.findViewById(R.id.liveSendLogoImageView);
			holder.liveSendNameTextView = (TextView)convertView.findViewById(R.id.liveSendNameTextView);
			holder.liveSendNumTextView = (TextView)convertView.findViewById(R.id.liveSendNumTextView);
			holder.liveSendGiftLogoImageView = (ImageView)convertView.findViewById(R.id.liveSendGiftLogoImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LiveReceivedGiftVo liveGiftDistributeVo = this.list.get(position);
		
		String logo = liveGiftDistributeVo.getLogo();
		// A null or empty avatar URL shows default_avatar, which also replaces any picture left in
		// a reused row.
		if(logo == null || logo.equals("") ) {
			holder.liveSendLogoImageView.setImageResource(R.drawable.default_avatar);
		}else {
			SetPictureUtil.setPicture(logo,holder.liveSendLogoImageView,
					ImageView.ScaleType.CENTER_CROP);
		}
		
		String giftLogo = liveGiftDistributeVo.getGimg();
		if(giftLogo == null || giftLogo.equals("") ) {
			holder.liveSendGiftLogoImageView.setImageResource(R.drawable.default_avatar);
		}else {
			SetPictureUtil.setPicture(giftLogo,holder.liveSendGiftLogoImageView,
					ImageView.ScaleType.CENTER_CROP);
		}
		
		String uname = liveGiftDistributeVo.getPhone();
		if(uname == null || uname.equals("")){
			holder.liveSendNameTextView.setText("");
		}else{
			// A non-empty phone is shown only after passing through PhoneUtil.getNewNum, never as
			// the raw value.
			String unamenew = PhoneUtil.getNewNum(uname);
			holder.liveSendNameTextView.setText(unamenew);
		}
		
		String giftNum = liveGiftDistributeVo.getGbeans();
		String giftName = liveGiftDistributeVo.getGname();
		// The count text is the getGbeans string followed directly by the gift name, and an empty
		// count is shown as "1". For example, "3" and a gift name N give "3N". A null gift name is
		// appended as the text "null".
		if(giftNum == null || giftNum.equals("")){
			holder.liveSendNumTextView.setText("1" + giftName);
		}else{
			holder.liveSendNumTextView.setText(giftNum + giftName);
		}
		return convertView;
	}

	class ViewHolder {
		public XCRoundRectImageView liveSendLogoImageView;
		public TextView liveSendNameTextView;
		public TextView liveSendNumTextView;
		public ImageView liveSendGiftLogoImageView;
	}
}
