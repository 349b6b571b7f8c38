package com.mx.talbetia.sdk.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 晒单：录一段视频。记下cid、bid、token，用系统相机录像，录好后交给VideoActivity填写内容并上传
 */
public class VideoNewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.cid = getIntent().getStringExtra("cid");
		DisplayUtil.bid = getIntent().getStringExtra("bid");
		DisplayUtil.token = getIntent().getStringExtra("token");
		startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("path", filePath(this, data.getData()));
			startActivity(intent);
		}
		finish();
	}

	/** content://地址换成文件路径，查不到时用地址本身的路径 */
	public static String filePath(Activity activity, android.net.Uri uri) {
		android.database.Cursor c = null;
		try {
			c = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (c != null && c.moveToFirst() && c.getString(0) != null) {
				return c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return uri.getPath();
	}
}
