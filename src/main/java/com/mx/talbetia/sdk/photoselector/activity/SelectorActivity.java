package com.mx.talbetia.sdk.photoselector.activity;

import android.content.Intent;

import com.mx.talbetia.sdk.videorecord.VideoNewActivity;

/**
 * 晒单：从相册选一段视频，交给 VideoActivity 编辑并发送
 */
public class SelectorActivity extends VideoNewActivity {

	@Override
	protected Intent videoIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		return intent;
	}
}
