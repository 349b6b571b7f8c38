/*
 * A screen for posting a share: the user picks gallery images and writes text, then Send runs a
 * chain of steps. The first request fetches the OSS credentials. Each picked image is then
 * uploaded on a worker thread, and back on the main thread the text and the comma-joined image
 * addresses go out as an ADDSUN request. Every outcome ends in done(), which shows a toast and
 * closes the screen.
 */
package com.mx.talbetia.sdk.photoselector.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.photoselector.util.PublicWay;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片晒单：从相册选最多PublicWay.num张图片，写上内容，图片传到OSS后把地址（逗号分隔，放在link里）和内容一起发出(ADDSUN)。
 * cid、bid、token由一元购记录传来。
 */
public class SelectorActivity extends BaseActivity implements View.OnClickListener {
	private String cid, bid, token;
	private EditText edittext;
	private LinearLayout pictures;
	/**
	 * Holds the file paths in the order they were picked; the upload loop uses each index in the
	 * object name.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Stays null until Send is accepted. Being non-null afterwards blocks a second send, and it is
	 * never reset because done() closes the screen.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread, so anything posted to it runs on the UI thread after the
	 * uploads.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		cid = getIntent().getStringExtra("cid");
		bid = getIntent().getStringExtra("bid");
		token = getIntent().getStringExtra("token");
		edittext = (EditText) findViewById(R.id.edittext);
		pictures = (LinearLayout) findViewById(R.id.selectimg_pictures);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.selectimg_send).setOnClickListener(this);
		findViewById(R.id.selectimg_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ServiceDialog.ButtonClickZoomInAnimation(v, 0.95f);
		switch (v.getId()) {
		case R.id.selectimg_add: // 相册选图
			// No more picks are offered once PublicWay.num images have been added.
			if (paths.size() < PublicWay.num) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			}
			break;
		case R.id.selectimg_send:
			// A post needs text or at least one image; with either one present the check passes.
			if (edittext.length() == 0 && paths.isEmpty()) {
				Toast.makeText(this, getResources().getString(R.string.cannot_be_empty2), Toast.LENGTH_SHORT).show();
			} else if (edittext.length() > 500) {
				Toast.makeText(this, getResources().getString(R.string.edit_content_characters), Toast.LENGTH_SHORT).show();
			} else if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.being_sent), true);
				send(edittext.getText().toString());
			}
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, missing data or an unresolved path all give null, and then nothing is
		// added.
		String path = resultCode == RESULT_OK && data != null ? ImageUtil.pathOf(this, data.getData()) : null;
		if (path != null) {
			paths.add(path);
			ImageView image = new ImageView(this);
			image.setImageBitmap(BitmapFactory.decodeFile(path));
			// Each thumbnail is shown at 160 by 160 pixels.
			pictures.addView(image, new LinearLayout.LayoutParams(160, 160));
		}
	}

	/**
	 * 取OSS密钥，上传图片，再发晒单
	 */
	private void send(final String content) {
		// The first request, "OSS", returns the endpoint, bucket and key pair used by the uploads.
		final OSSPrivateDataTask keyTask = new OSSPrivateDataTask("", this, request("OSS", new HashMap<String, Object>()));
		keyTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// The credentials are copied before the worker thread reads them. If none came
				// back, sending fails right away.
				final HashMap<String, String> keys = keyTask.OSS_PRIVATE_DATA == null ? null : new HashMap<String, String>(keyTask.OSS_PRIVATE_DATA);
				if (keys == null) {
					done(false);
					return;
				}
				// The uploads run on their own thread, and the result is handed back to the main
				// thread through handler.
				new Thread(new Runnable() {
					public void run() {
						final StringBuilder links = new StringBuilder();
						OSS oss = new OSSClient(getApplicationContext(), keys.get("endpoint"),
								new OSSPlainTextAKSKCredentialProvider(keys.get("accessKeyId"), keys.get("accessKeySecret")), new ClientConfiguration());
						try {
							for (int i = 0; i < paths.size(); i++) {
								// As an example, with cid "7", time 123 and index 0 the name is
								// Constant.MID + "/7_123_0.jpg"; the index keeps names apart
								// within the same millisecond.
								String object = Constant.MID + "/" + cid + "_" + System.currentTimeMillis() + "_" + i + ".jpg";
								oss.putObject(new PutObjectRequest(keys.get("bucket"), object, paths.get(i)));
								// Each address is endpoint/bucket/object, with a comma put before
								// every address but the first.
								links.append(links.length() == 0 ? "" : ",").append(keys.get("endpoint") + "/" + keys.get("bucket") + "/" + object);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// If any upload fails, all links are dropped, so a partial set is
							// never posted.
							links.setLength(0);
						}
						handler.post(new Runnable() {
							public void run() {
								// An empty link list only counts as failure when images were
								// picked; a text-only post still goes out with link "".
								if (links.length() == 0 && !paths.isEmpty()) {
									done(false);
									return;
								}
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("token", token);
								map.put("bid", bid);
								map.put("content", content);
								map.put("link", links.toString());
								map.put("video", "");
								map.put("videopic", "");
								final OSSPrivateDataTask sunTask = new OSSPrivateDataTask("", SelectorActivity.this, request("ADDSUN", map));
								sunTask.execute(new TaskCallback() {
									public void onSucceed() {
										// The server's code 1000 is the only answer treated as
										// success.
										done(sunTask.code == 1000);
									}

									public void onFailed() {
										done(false);
									}
								});
							}
						});
					}
				}).start();
			}

			@Override
			public void onFailed() {
				done(false);
			}
		});
	}

	/**
	 * Builds {"request": name, "param": map} as JSON. It also adds "mid" to the caller's map, so
	 * the map passed in is changed.
	 */
	private static String request(String name, HashMap<String, Object> map) {
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", name);
		hashMap.put("param", map);
		return JsonHelper.toJson(hashMap);
	}

	/**
	 * Every ending of the send chain, good or bad, comes here and closes the screen.
	 */
	private void done(boolean sent) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, getResources().getString(sent ? R.string.send_success : R.string.send_fail), Toast.LENGTH_SHORT).show();
		finish();
	}
}
