package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.UploadOSSDataTask;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 更换头像："type"为Camera（拍照）或Photo（相册）；选好后预览，保存时把头像地址交给服务器
 */
public class ShearPicturesActivity extends BaseActivity {
	private ImageView picture;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shear_pictures_lay);
		picture = (ImageView) findViewById(R.id.shear_picture);
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		Intent intent;
		if ("Camera".equals(getIntent().getStringExtra("type"))) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		uri = data.getData();
		picture.setImageURI(uri);
	}

	private void save() {
		if (uri == null || Database.USER_MAP == null) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("mid", Constant.MID);
		map.put("logo", uri.toString());
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "UPLOGO");
		hashMap.put("param", map);
		final UploadOSSDataTask task = new UploadOSSDataTask("", this, JsonHelper.toJson(hashMap));
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					Database.USER_MAP.put("logo", uri.toString());
					finish();
				} else {
					Toast.makeText(ShearPicturesActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(ShearPicturesActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
