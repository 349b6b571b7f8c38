/*
 * Static helpers used by screens: a shrink-and-return click animation, image loading through
 * SetPictureUtil, opening a map search for an address, and a contact dialog. The dialog's call and
 * map buttons reuse the same map helper and startOrToast, so an address or phone with no matching
 * handler ends in a toast instead of a crash.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.obdevel.R;

/**
 * 公用小功能：按钮点击缩放动画、加载网络图片、地图导航、联系客服对话框
 */
public class ServiceDialog {

	/**
	 * 点击动画：控件以中心缩小到 scale 倍再恢复 (共约 200 毫秒)，不改变控件的实际大小。
	 */
	public static void ButtonClickZoomInAnimation(View view, float scale) {
		if (view == null) {
			return;
		}
		ScaleAnimation animation = new ScaleAnimation(1.0f, scale, 1.0f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		animation.setRepeatCount(1);
		// With REVERSE and one repeat, the shrink plays and then runs backwards to full size.
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/**
	 * 加载网络图片；scaleType 为 null 时保留布局里的缩放方式 (见 SetPictureUtil)
	 */
	public static void setPicture(String url, ImageView imageView, ImageView.ScaleType scaleType) {
		SetPictureUtil.setPicture(url, imageView, scaleType);
	}

	/**
	 * 用地图应用搜索/导航到 address；地址为空或没有地图应用时提示。
	 */
	public static void CallMap(Context context, String address) {
		// Null or blank addresses stop here, so no intent is built for them.
		if (address == null || address.trim().length() == 0) {
			Toast.makeText(context, R.string.dlg_no_address, Toast.LENGTH_SHORT).show();
			return;
		}
		// geo:0,0?q= asks a map app to search the encoded text. Trimming matches the blank check
		// above.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address.trim())));
		startOrToast(context, intent, R.string.dlg_no_map);
	}

	/**
	 * 联系客服对话框：显示电话和地址，可拨打电话 (打开拨号界面)、地图导航或取消。
	 * 电话/地址为空时显示"暂无"，对应按钮隐藏。
	 */
	public static void CustomerServiceDialog(final Context context, final String phone, final String address) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.kefu_view);
		// A phone or address counts as missing when it is null or only whitespace. A missing value
		// shows the none text and hides its button.
		final boolean hasPhone = phone != null && phone.trim().length() != 0;
		final boolean hasAddress = address != null && address.trim().length() != 0;
		((TextView) dialog.findViewById(R.id.kefu_phone)).setText(hasPhone ? phone : context.getString(R.string.dlg_none));
		((TextView) dialog.findViewById(R.id.kefu_address)).setText(hasAddress ? address : context.getString(R.string.dlg_none));
		View call = dialog.findViewById(R.id.kefu_call);
		View map = dialog.findViewById(R.id.kefu_map);
		call.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
		map.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button, cancel included, plays the click animation and closes the dialog
				// before acting.
				ButtonClickZoomInAnimation(v, 0.9f);
				dialog.dismiss();
				if (v.getId() == R.id.kefu_call) {// 拨打电话
					// This branch is reachable only when hasPhone is true, because the call button
					// is hidden otherwise, so phone is non-null here.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
					startOrToast(context, intent, R.string.dlg_call_failure);
				} else if (v.getId() == R.id.kefu_map) {// 地图导航
					CallMap(context, address);
				}
			}
		};
		call.setOnClickListener(listener);
		map.setOnClickListener(listener);
		dialog.findViewById(R.id.kefu_cancel).setOnClickListener(listener);
		dialog.show();
	}

	private static void startOrToast(Context context, Intent intent, int failText) {
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. A missing
		// handler shows failText instead of throwing.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, failText, Toast.LENGTH_SHORT).show();
		}
	}
}
