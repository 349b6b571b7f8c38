/*
 * Previews a recorded video and posts it, with optional text, to a server. On creation it asks the
 * server for upload settings (endpoint, key pair, bucket) and builds an OSS client from them.
 * onStart reads the local video path from the intent and starts a muted, looping preview. Send
 * checks the text, then toSend uploads the video and a thumbnail on a worker thread and posts
 * message 1 to mHandler, which on the UI thread sends an "ADDSUN" request with the uploaded URLs
 * and closes the screen. Back key and cancel both go through a confirm-exit dialog.
 */
package com.mx.talbetia.sdk.videorecord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.VideoPlayerTwoActivity;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class VideoActivity extends BaseActivity {
	
	private TextView cancel, selectimg_send;
	private EditText edittext;
	private ImageView video_new_img_video;
	private VideoView videoview;
	/**
	 * endpoint, accessKeyId, accessKeySecret and testBucket keep their initial values until
	 * getData's callback fills them; the send button compares them against those values to decide
	 * whether to re-request settings.
	 */
	private String endpoint = "";
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String testBucket = "";
	/**
	 * Text captured when send is tapped; mHandler reads it later, after the upload.
	 */
	private String edittextStr = "";
	/**
	 * Stays null until a getData request succeeds.
	 */
	private OSS oss;
	/**
	 * btnbool starts true and gates the send button; it turns false once a send starts, so later
	 * taps are ignored. toast starts false and is set true on each tap, then cleared by any failed
	 * input check.
	 */
	private boolean toast,btnbool = true;
	/**
	 * Shown by toSend and dismissed by whichever mHandler path finishes the send.
	 */
	private ProgressDialog progressDialog = null;
	private TextView btn_video;
	/**
	 * path is the local video from the intent; path and videoPath start null while picpath starts
	 * empty, so checks test both null and empty.
	 */
	private String path,videoPath,picpath = "";//videoPath: 上传后的视频地址。picpath :上传后的封面地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_video_recording);
		// The settings request is asynchronous, so its callback may arrive after the views are set
		// up.
		getData();
		findViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read here rather than in onCreate, so the path is re-read and the preview re-initialised
		// each time the activity becomes visible.
		if (getIntent().getExtras()!=null) {
			path = getIntent().getExtras().getString("path");
		}
		init();
	}
	
	protected void findViews() {
		cancel = (TextView) findViewById(R.id.cancel);
		selectimg_send = (TextView) findViewById(R.id.selectimg_send);
		edittext = (EditText) findViewById(R.id.edittext);
		video_new_img_video = (ImageView) findViewById(R.id.video_new_img_video);
		videoview = (VideoView) findViewById(R.id.videoView);
		btn_video = (TextView) findViewById(R.id.btn_video);
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(v, 0.75F);
				showAlertDialog();
			}
		});
		
		btn_video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full player only when a video path exists, passing an empty image URL.
				if (path!=null && !path.equals("") && path.length()!=0) {
					Intent intent = new Intent();
					intent.setClass(VideoActivity.this, VideoPlayerTwoActivity.class);
					intent.putExtra("video_url", path);
					intent.putExtra("img_url", "");
					startActivity(intent);
				}
			}
		});
		
		// The thumbnail view is hidden and its click listener does nothing.
		video_new_img_video.setVisibility(View.GONE);
		video_new_img_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		selectimg_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a send is in progress the whole tap is ignored.
				if (btnbool) {
					toast = true;
					// If any setting is missing or the client is not built, the tap only
					// re-requests settings; the user must tap again once they arrive.
					if (endpoint.equals("")|| accessKeyId.equals("") || accessKeySecret.equals("") || testBucket.equals("")
							|| oss == null) {
						getData();
					}else {
					edittextStr = edittext.getText().toString();
					// edittext.length() is the EditText's character count. Empty text with no
					// video is rejected.
					if (edittext.length() == 0 && (path == null || path.equals(""))) {
						Toast.makeText(VideoActivity.this,
								getResources().getString(R.string.cannot_be_empty2), Toast.LENGTH_SHORT)
								.show();
						toast = false;
					}
					// For example, 501 characters clears toast and nothing is sent.
					if (edittext.length() > 500) {
						Toast.makeText(VideoActivity.this,getResources().getString(R.string.edit_content_characters),
								Toast.LENGTH_SHORT).show();
						toast = false;
					}
					if (toast) {
						toSend(edittextStr, path);
					}
					}
				}

			}
		});
	}
	
	protected void init() {
		// Listeners are set before setVideoPath so the prepared callback is in place when the
		// video loads.
		videoview.setOnCompletionListener(mOnCompletionListener);
		videoview.setOnPreparedListener(mOnPreparedListener);
		videoview.setVideoPath(path);
		videoview.requestFocus();
	}
	
	/**
	 * 发送
	 * 
	 * @param textContent
	 *            要发送的内容
	 * @param vpath
	 *            要上传的视频
	 */
	public void toSend(final String textContent, final String vpath) {
		// With a video, uploads run on a new thread; without one, only non-empty text is sent.
		if (vpath!=null && !vpath.equals("")) {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.being_sent),
					true);
			new Thread(new Runnable() {
				public void run() {
					btnbool = false;
					// Object keys share this base: Constant.MID, a slash, DisplayUtil.cid, an
					// underscore and the current time in milliseconds.
					String videoname =Constant.MID+"/"+ DisplayUtil.cid+"_"+System.currentTimeMillis();
					// Only names ending in .mp4 or .MP4 are uploaded; any other extension skips
					// both uploads, videoPath stays unset, and mHandler reports failure.
					if (vpath.endsWith(".mp4") || vpath.endsWith(".MP4")) {
						String uploadObject = videoname+".mp4";
						PutObjectRequest put = new PutObjectRequest(testBucket, uploadObject, vpath);
						try {
							oss.putObject(put);
							// The public URL is set only after putObject returns; if it throws,
							// videoPath keeps its previous value.
							videoPath = endpoint + "/" + testBucket + "/"+ uploadObject;
						} catch (ClientException e) {
							e.printStackTrace();
						} catch (ServiceException e) {
						}
						
						
						// The thumbnail key is the same base plus "_pic.png".
						String videopic = videoname+"_pic"+".png";
						// A 320x240 micro thumbnail is taken from the local file, then passed
						// through ImageUtil.comp; the thumbnail upload is skipped if the result is
						// null.
						Bitmap bm = getVideoThumbnail(vpath, 320, 240,MediaStore.Video.Thumbnails.MICRO_KIND);
						Bitmap bitmap = ImageUtil.comp(bm);
						if (bitmap !=null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Bytes are JPEG-compressed at quality 100 and uploaded from memory.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] datas = baos.toByteArray();
							PutObjectRequest put2 = new PutObjectRequest(testBucket,videopic, datas);
							try {
								oss.putObject(put2);
								picpath = endpoint + "/" + testBucket + "/" + videopic;
							} catch (ClientException e) {
								e.printStackTrace();
							} catch (ServiceException e) {
							}
						}
					}

					// Message 1 is sent whatever the upload outcome; mHandler judges success from
					// videoPath.
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			}).start();
		}else {
			// Text-only send: no upload, message 1 is posted straight from the UI thread.
			if (!textContent.equals("") && textContent.length()!=0) {
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.being_sent),
						true);

				btnbool = false;
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}else {
				// Nothing to send, so the button is re-enabled.
				btnbool = true;
			}
		}
	}
	
	/**
	 * 获取服务器数据
	 */
	public void getData() {
		// Builds {"request":"OSS","param":{"mid":Constant.MID}} and runs it through
		// OSSPrivateDataTask.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "OSS");
		hashMap.put("param", map);
		String resultString = JsonHelper.toJson(hashMap);
		Log.i("resultString", "resultString OSS== "+ hashMap);
		final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask(
				"", null, null, resultString);
		ossPrivateDataTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Settings are applied only for code 1000 with a non-empty map; otherwise the
				// fields keep their old values. onFailed does nothing, so the next send tap
				// retries.
				if (ossPrivateDataTask.code == 1000) {
					if (ossPrivateDataTask.OSS_PRIVATE_DATA != null
							&& ossPrivateDataTask.OSS_PRIVATE_DATA.size() != 0) {
						endpoint = ossPrivateDataTask.OSS_PRIVATE_DATA
								.get("endpoint");
						
						accessKeyId = ossPrivateDataTask.OSS_PRIVATE_DATA
								.get("accessKeyId");
						
						accessKeySecret = ossPrivateDataTask.OSS_PRIVATE_DATA
								.get("accessKeySecret");

						testBucket = ossPrivateDataTask.OSS_PRIVATE_DATA
								.get("bucket");

						// The credential provider is built from the key pair just fetched.
						OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
								accessKeyId, accessKeySecret);

						ClientConfiguration conf = new ClientConfiguration();
						conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
						conf.setSocketTimeout(15 * 1000); // socket超时，15秒
						conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
						conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

						// oss为全局变量
						OSSLog.enableLog();
						// A new client replaces oss on each successful fetch.
						oss = new OSSClient(getApplicationContext(),
								endpoint, credentialProvider, conf); // 初始化OSS
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});

	}
	
	/**
	 * Created as a field of an activity, so this Handler runs on the UI thread; the upload thread
	 * posts here rather than touching the dialog or views itself.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Failure when videoPath is empty and either a video was given or the text is
				// empty. Example: a video whose upload threw leaves videoPath empty while path is
				// set, so the dialog closes, a failure toast shows and the screen finishes. A
				// text-only send ("hi", no path) reaches the else branch.
				if ((videoPath == null || videoPath.equals("")) && ((path != null && !path.equals("")) || edittextStr.equals("") || edittextStr.length()==0)) { // 没有上传成功
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(VideoActivity.this, getResources().getString(R.string.send_fail),Toast.LENGTH_SHORT)
							.show();
                    finish();
				}else {
					// Posts the text with the uploaded video and thumbnail URLs; picpath stays
					// empty if only the thumbnail upload failed.
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("mid", Constant.MID);
					map.put("token", DisplayUtil.token);
					map.put("bid", DisplayUtil.bid);
					map.put("content", edittextStr);
					map.put("link", "");
					map.put("video", videoPath);
					map.put("videopic", picpath);
				
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("request", "ADDSUN");
					hashMap.put("param", map);
					String resultString = JsonHelper.toJson(hashMap);
					final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask(
							"", null, null, resultString);
					ossPrivateDataTask.execute(new TaskCallback() {

						@Override
						public void onSucceed() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// Code 1000 shows success; any other code shows failure; the screen
							// finishes in both cases.
							if (ossPrivateDataTask.code == 1000) {
								Toast.makeText(VideoActivity.this, getResources().getString(R.string.send_success),  Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(VideoActivity.this, getResources().getString(R.string.send_fail),  Toast.LENGTH_SHORT)
								.show();
							}
							finish();
						}

						@Override
						public void onFailed() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Toast.makeText(VideoActivity.this, getResources().getString(R.string.send_fail),  Toast.LENGTH_SHORT)
							.show();
							finish();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so no key press reaches the default handling; back
        // opens the exit dialog instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAlertDialog();
        }
        return true; // 拦截返回
    }

    /**
     * The positive button closes the dialog and finishes the activity; the negative button only
     * closes the dialog.
     */
    public void showAlertDialog() {
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(R.string.the_exit_edit));
        builder.setPositiveButton(getResources().getString(R.string.the_out),
                new android.content.DialogInterface.OnClickListener() {

                    /**
                     * 确认按钮的点击事件
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });

        builder.create().show();
    }

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer player) {
			// Restarting on completion makes the preview loop.
			if (player != null)
				player.start();
		}
	};

	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("OnPreparedListener", "mp-" + mp.isPlaying());
			// The preview plays muted; both the player and the view are started.
			mp.setVolume(0, 0);
			mp.start();
			videoview.start();
		}
	};

	/**
	 * 获取视频略缩图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy has been made.
		Bitmap bitmap = null;
		// 获取视频的略缩图
		bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, kind), width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		
		return bitmap;
	}


}
