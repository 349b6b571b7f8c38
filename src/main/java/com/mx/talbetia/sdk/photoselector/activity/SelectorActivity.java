package com.mx.talbetia.sdk.photoselector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mx.talbetia.sdk.videorecord.DisplayUtil;
import com.mx.talbetia.sdk.videorecord.VideoActivity;
import com.mx.talbetia.sdk.videorecord.VideoNewActivity;

/**
 * 晒单：从相册选一段视频。记下cid、bid、token，选好后交给VideoActivity填写内容并上传
 */
public class SelectorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.cid = getIntent().getStringExtra("cid");
		DisplayUtil.bid = getIntent().getStringExtra("bid");
		DisplayUtil.token = getIntent().getStringExtra("token");
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("video/*");
		startActivityForResult(pick, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("path", VideoNewActivity.filePath(this, data.getData()));
			startActivity(intent);
		}
		finish();
	}
}
