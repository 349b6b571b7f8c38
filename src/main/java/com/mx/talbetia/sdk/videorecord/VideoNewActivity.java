package com.mx.talbetia.sdk.videorecord;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.obdevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 晒单：录一段视频，交给 VideoActivity 编辑并发送
 */
public class VideoNewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 晒单的用户、夺宝记录和 token，VideoActivity 发送时要用
		DisplayUtil.cid = getIntent().getStringExtra("cid");
		DisplayUtil.bid = getIntent().getStringExtra("bid");
		DisplayUtil.token = getIntent().getStringExtra("token");
		if (savedInstanceState == null) {
			startActivityForResult(videoIntent(), 1);
		}
	}

	/** 取视频的方式：这里是录像 */
	protected Intent videoIntent() {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = resultCode == RESULT_OK && data != null && data.getData() != null ? toFile(data.getData()) : null;
		if (path != null) {
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
		} else if (resultCode == RESULT_OK) {
			Toast.makeText(this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/** 视频的本地路径：file 地址直接用，content 地址先复制到缓存目录 (保留原文件名，上传时按后缀判断格式) */
	private String toFile(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String name = "video_" + System.currentTimeMillis() + ".mp4";
		Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				name = new File(cursor.getString(0)).getName();
			}
			cursor.close();
		}
		File file = new File(getCacheDir(), name);
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}
}
