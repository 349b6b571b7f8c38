/*
 * Builds a ShareSDK one-key share from text, image URL, link and title, then shows it. The shorter
 * overload reuses the text as title, and the WeChat helpers fix the platform and turn silent mode
 * on. Every path initialises the SDK before building the share.
 */
package com.mx.talbetia.sdk.share;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享：一键分享面板，或直接分享到微信好友 / 朋友圈
 */
public class ShareUtil {
	/**
	 * 一键分享，标题即分享内容
	 *
	 * @param platform 平台名，null 时弹出平台列表
	 */
	public static void initOnekeyShare(Context context, String text, String imageUrl, String url, boolean silent, String platform) {
		initOnekeyShare(context, text, imageUrl, url, text, silent, platform);
	}

	/** 一键分享，另给标题 */
	public static void initOnekeyShare(Context context, String text, String imageUrl, String url, String title, boolean silent,
			String platform) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(text);
		// A null or empty image URL is left unset rather than passed to the share.
		if (imageUrl != null && imageUrl.length() != 0) {
			oks.setImageUrl(imageUrl);
		}
		oks.setUrl(url);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(context);
	}

	/** 分享给微信好友 */
	public static void shareWechat(Context context, String title, String imageUrl, String url) {
		// The title is passed both as the shared text and as the title.
		initOnekeyShare(context, title, imageUrl, url, title, true, Wechat.NAME);
	}

	/** 分享到微信朋友圈 */
	public static void shareWechatMoments(Context context, String title, String imageUrl, String url) {
		initOnekeyShare(context, title, imageUrl, url, title, true, WechatMoments.NAME);
	}
}
