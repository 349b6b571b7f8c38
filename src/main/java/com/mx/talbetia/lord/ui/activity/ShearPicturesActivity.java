/*
 * Opens the camera or the gallery as soon as it starts and previews the chosen image. On save it
 * runs three steps in order. An OSS request fetches the upload settings. A background thread
 * compresses the image and puts it into the bucket. An UPLOGO request on the UI thread then stores
 * the resulting address. Database.USER_MAP gets the new logo only after that request returns code
 * 1000, and the activity then closes.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.network.task.orderTask.UploadOSSDataTask;
import com.mx.obdevel.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 更换头像："type"为Camera（拍照）或Photo（相册）；选好后预览，保存时把头像传到OSS，再把它的地址交给服务器
 */
public class ShearPicturesActivity extends BaseActivity {
	private ImageView picture;
	/**
	 * Set when the picker returns a content address; null when the camera returned only a
	 * thumbnail.
	 */
	private Uri uri;
	private Bitmap bitmap;// 相机只给缩略图时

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
		// Any type other than "Camera" opens the image picker.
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
		// && binds tighter than ||, so the screen closes when the result is not OK, when there is
		// no data, or when the data has neither an address nor a thumbnail.
		if (resultCode != RESULT_OK || data == null || data.getData() == null && data.getParcelableExtra("data") == null) {
			finish();
			return;
		}
		uri = data.getData();
		if (uri == null) {
			bitmap = data.getParcelableExtra("data");
			picture.setImageBitmap(bitmap);
		} else {
			picture.setImageURI(uri);
		}
	}

	private void save() {
		// Does nothing when no image has been chosen or no user is logged in.
		if (uri == null && bitmap == null || Database.USER_MAP == null) {
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "OSS");
		hashMap.put("param", map);
		final OSSPrivateDataTask ossTask = new OSSPrivateDataTask("", this, JsonHelper.toJson(hashMap));
		ossTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Goes on only with code 1000 and upload settings; the upload runs on a new thread
				// because it does network and bitmap work.
				if (ossTask.code == 1000 && ossTask.OSS_PRIVATE_DATA != null) {
					new Thread(new Runnable() {
						public void run() {
							upload(ossTask.OSS_PRIVATE_DATA);
						}
					}).start();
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

	/**
	 * 把头像传到OSS（后台线程），成功后把它的地址交给服务器
	 */
	private void upload(Map<String, String> oss) {
		// The object key is <mid>/<cid>_<current millis>.jpg, so each upload by the same user gets
		// a new name.
		final String object = Constant.MID + "/" + Database.USER_MAP.get("cid") + "_" + System.currentTimeMillis() + ".jpg";
		try {
			// Uses the camera thumbnail when there is one; otherwise it decodes the picked image
			// from its address. The image then goes through ImageUtil.comp before JPEG encoding at
			// quality 100.
			Bitmap image = ImageUtil.comp(bitmap != null ? bitmap : BitmapFactory.decodeStream(getContentResolver().openInputStream(uri)));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			new OSSClient(getApplicationContext(), oss.get("endpoint"), new OSSPlainTextAKSKCredentialProvider(
					oss.get("accessKeyId"), oss.get("accessKeySecret")), new ClientConfiguration())
					.putObject(new PutObjectRequest(oss.get("bucket"), object, baos.toByteArray()));
		} catch (Exception e) {
			// Any failure in decoding or uploading shows a toast on the UI thread and skips
			// UPLOGO.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ShearPicturesActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Built from the same endpoint, bucket and key that the upload used.
		final String logo = oss.get("endpoint") + "/" + oss.get("bucket") + "/" + object;
		runOnUiThread(new Runnable() {
			public void run() {
				// Goes back to the UI thread, where upLogo starts its task and shows its toasts.
				upLogo(logo);
			}
		});
	}

	private void upLogo(final String logo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("mid", Constant.MID);
		map.put("logo", logo);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "UPLOGO");
		hashMap.put("param", map);
		final UploadOSSDataTask task = new UploadOSSDataTask("", this, JsonHelper.toJson(hashMap));
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					// Keeps the in-memory user in step with the server before the screen closes.
					Database.USER_MAP.put("logo", logo);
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
