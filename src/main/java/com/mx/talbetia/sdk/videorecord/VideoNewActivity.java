/*
 * Lets the user record or pick a video, then passes its file path to VideoActivity. onCreate first
 * stores the cid, bid and token extras in DisplayUtil's static fields, so the later upload screen
 * can read them. Each button starts a system activity for a result, and onActivityResult resolves
 * the returned URI to a path before moving on.
 */
package com.mx.talbetia.sdk.videorecord;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

/**
 * 视频晒单：拍一段视频或选一段本地视频，交给VideoActivity填写内容并上传。
 * 一元购记录传来的cid、bid、token记在DisplayUtil里，上传时使用。
 */
public class VideoNewActivity extends BaseActivity implements View.OnClickListener {
	private static final int RECORD = 1, SELECT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_new);
		DisplayUtil.cid = getIntent().getStringExtra("cid");
		DisplayUtil.bid = getIntent().getStringExtra("bid");
		DisplayUtil.token = getIntent().getStringExtra("token");
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.video_new_record).setOnClickListener(this);
		findViewById(R.id.video_new_select).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ServiceDialog.ButtonClickZoomInAnimation(v, 0.95f);
		switch (v.getId()) {
		case R.id.video_new_record: // 拍摄，最长15秒
			// Both request codes get the same handling in onActivityResult, since requestCode is
			// never checked there.
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15), RECORD);
			break;
		case R.id.video_new_select: // 本地视频
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), SELECT);
			break;
		default:
			// Any other click, such as cancel, closes this screen.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result, or a URI for which pathOf returns null, leaves this screen
		// open and starts nothing.
		String path = resultCode == RESULT_OK && data != null ? ImageUtil.pathOf(this, data.getData()) : null;
		if (path != null) {
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
			finish();
		}
	}
}
