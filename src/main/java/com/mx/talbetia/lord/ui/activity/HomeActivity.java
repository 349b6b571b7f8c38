/*
 * Runs the launch screen: a timer scrolls the welcome lines while a background thread makes the
 * startup requests one after another. It then hands the results to the UI thread. There the mall
 * name and address join the welcome list and the top-ad pictures are preloaded. Next it either
 * shows the upgrade dialog or delays entry to the mall home until the screen has been visible for
 * at least WELCOME_TIME. Every exit path (skip button, delay, either dialog button) goes through
 * enter(), whose flag makes sure the next activity starts only once.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.update.UpdateUtilAPK;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.talbetia.lord.network.TimeTaskScroll;
import com.mx.talbetia.lord.ui.view.UpgradePromptDialog;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 启动页（桌面图标进入）：欢迎语滚动显示，同时做启动请求——开屏广告AD（存入"guang_gao"并缓存图片）、
 * 版本检查UPDATE、使用记录USELOG、商城信息GAC、首页顶部广告TOPAD（预加载图片），然后进入商城首页。
 * 桌面启动时首页"from"为"welcome"（显示开屏广告）；从首页切换商城回到这里时为"home"（自动登录）。
 */
public class HomeActivity extends BaseActivity {
	/** 欢迎页至少显示的时间 */
	private static final long WELCOME_TIME = 2000;

	private ListView welcome_listView;
	private List<String> welcomeList = new ArrayList<String>();
	private Timer timer;
	private Handler handler = new Handler();
	/**
	 * Taken in onCreate so the wait before entering counts from when the screen appeared, not from
	 * when the requests finished.
	 */
	private long startTime;
	/**
	 * Set by the first enter() call. The skip button, the delayed runnable and both dialog buttons
	 * can all call enter(), and every later call returns at once.
	 */
	private boolean entered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom);
		startTime = System.currentTimeMillis();

		welcomeList.add(getResources().getString(R.string.app_name));
		welcome_listView = (ListView) findViewById(R.id.welcome_listView);
		TimeTaskScroll scroll = new TimeTaskScroll(this, welcome_listView, welcomeList);
		timer = new Timer();
		// Runs the scroll task immediately and then every 40 ms until enter() or onDestroy cancels
		// the timer.
		timer.schedule(scroll, 0, 40);

		// 跳过
		findViewById(R.id.text_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});

		// The requests do network work, so they run off the main thread; their results reach the
		// views only through runOnUiThread at the end of startRequests.
		new Thread() {
			public void run() {
				startRequests();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the scroll task when the activity is destroyed without enter(); Timer.cancel has
		// no effect when called a second time.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 启动请求（后台线程）；每个请求单独处理，一个失败不影响其他
	 */
	private void startRequests() {
		// 开屏广告：整段回复存入"guang_gao"，首页从这里读；图片先下载到缓存，首页直接取用
		try {
			// parse returns null for an empty reply or for any code other than 1000, so such a
			// reply takes the else branch and clears the saved ad.
			HashMap<String, Object> ad = parse(HttpRequest.getGuangGao());
			ArrayList<LinkedHashTreeMap<String, String>> list = ad == null ? null
					: (ArrayList<LinkedHashTreeMap<String, String>>) ad.get("result");
			if (list != null && list.size() != 0) {
				PreferenceHelper.getMyPreference().getEditor().putString("guang_gao", JsonHelper.toJson(ad)).commit();
				for (LinkedHashTreeMap<String, String> item : list) {
					ImageUtil.getImg(item.get("picture"), this);
				}
			} else {
				// Removing the key keeps the home page from showing an ad that the server no
				// longer returns.
				PreferenceHelper.getMyPreference().getEditor().remove("guang_gao").commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 使用记录
		try {
			HttpRequest.userInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 商城名称和地址加入欢迎语
		final List<String> lines = new ArrayList<String>();
		try {
			HashMap<String, Object> nameInfo = parse(HttpRequest.getNameInfo());
			if (nameInfo != null && nameInfo.get("result") instanceof LinkedHashTreeMap) {
				LinkedHashTreeMap<String, Object> mall = (LinkedHashTreeMap<String, Object>) nameInfo.get("result");
				// Only non-empty values are kept, name first; for example, a missing address
				// leaves just the name.
				for (String key : new String[] { "name", "address" }) {
					if (mall.get(key) != null && mall.get(key).toString().length() != 0) {
						lines.add(mall.get(key).toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 首页顶部广告图片预加载
		final List<String> topPictures = new ArrayList<String>();
		try {
			HashMap<String, Object> top = parse(HttpRequest.getTopAdsInfoPicture());
			if (top != null && top.get("result") instanceof ArrayList) {
				for (Object item : (ArrayList<?>) top.get("result")) {
					// An item that is not a map throws ClassCastException. This stops the
					// collecting, but pictures already gathered are still preloaded.
					Object picture = ((LinkedHashTreeMap<?, ?>) item).get("picture");
					if (picture != null && picture.toString().length() != 0) {
						topPictures.add(picture.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 版本检查
		LinkedHashTreeMap<String, Object> version = null;
		try {
			HashMap<String, Object> update = parse(HttpRequest.getVersionInfo());
			if (update != null && update.get("result") instanceof LinkedHashTreeMap) {
				version = (LinkedHashTreeMap<String, Object>) update.get("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copied into a final local so the UI-thread runnable can capture it.
		final LinkedHashTreeMap<String, Object> newVersion = version;
		runOnUiThread(new Runnable() {
			public void run() {
				// The user may have skipped while the requests ran, so enter() may already have
				// finished the activity; in that case nothing is updated.
				if (isFinishing()) {
					return;
				}
				// Appends the mall lines after the app name and tells the list's adapter to
				// redraw.
				welcomeList.addAll(lines);
				((android.widget.BaseAdapter) welcome_listView.getAdapter()).notifyDataSetChanged();
				for (String picture : topPictures) {
					MyApplication.getInstance().imageLoader.loadImage(picture, new SimpleImageLoadingListener());
				}
				if (isNewer(newVersion)) {
					showUpgrade(newVersion);
				} else {
					// Waits out the rest of WELCOME_TIME. If the requests took 500 ms, the delay
					// is 1500 ms. If they took 3000 ms, max(0, -1000) gives 0 and enter() runs at
					// once.
					handler.postDelayed(new Runnable() {
						public void run() {
							enter();
						}
					}, Math.max(0, startTime + WELCOME_TIME - System.currentTimeMillis()));
				}
			}
		});
	}

	/** 回复为code 1000时返回整个回复，否则null */
	private static HashMap<String, Object> parse(String reply) {
		// The code is read through its string form as a Double, so a code of 1000, "1000" or
		// 1000.0 all match.
		if (reply == null || reply.length() == 0) {
			return null;
		}
		HashMap<String, Object> map = JsonHelper.fromJson(reply, new TypeToken<HashMap<String, Object>>() {
		});
		if (map != null && map.get("code") != null && Double.valueOf(map.get("code").toString()).intValue() == 1000) {
			return map;
		}
		return null;
	}

	/** 服务器版本比本应用新且有下载地址 */
	private static boolean isNewer(LinkedHashTreeMap<String, Object> version) {
		try {
			// Compares the two versions as floats: a server "1.5" against a local "1.4" gives
			// true. A version text that is not a number gives false, and so does an empty or
			// missing url, so the dialog never appears without something to download.
			return version != null && version.get("url") != null && version.get("url").toString().length() != 0
					&& Float.parseFloat(version.get("version").toString()) > Float.parseFloat(Constant.VERSIONCODE);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 升级提示：立即更新则后台下载安装包（下载完打开安装），两种选择都进入首页 */
	private void showUpgrade(final LinkedHashTreeMap<String, Object> version) {
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_upgrade_layout, null);
		// Not cancelable, so the dialog closes only through one of its two buttons, and each
		// button calls enter().
		UpgradePromptDialog dialog = new UpgradePromptDialog.Builder(this)
				.setTitle(getResources().getString(R.string.new_version) + " " + version.get("version"))
				.setMessage(version.get("content") == null ? "" : version.get("content").toString())
				.setContentView(layout)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(HomeActivity.this, R.string.update_downloading, Toast.LENGTH_SHORT).show();
						// The download gets the application context and installHandler. The file
						// name carries the server version; for example, version 1.5 gives
						// "mall_1.5.apk".
						UpdateUtilAPK.downLoadNewVesionApk(getApplicationContext(), version.get("url").toString(),
								installHandler, "mall_" + version.get("version") + ".apk", 0);
						enter();
					}
				}).setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						enter();
					}
				}).setCancelable(false).create();
		dialog.show();
	}

	/** 安装包下载完成后打开安装 */
	@SuppressLint("HandlerLeak")
	private Handler installHandler = new Handler() {
		// Created on the main thread, so its messages are handled there. Only a message with what
		// 3 and an "APKpath" string opens the installer; any other message is ignored.
		public void handleMessage(Message msg) {
			String path = msg.getData().getString("APKpath");
			if (msg.what == 3 && path != null) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
				// Needed because the installer is started from the application context rather than
				// from an activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getInstance().startActivity(install);
			}
		}
	};

	/** 进入商城首页 */
	private void enter() {
		if (entered) {
			return;
		}
		entered = true;
		timer.cancel();
		Intent intent = new Intent(this, HomeShopActivity.class);
		// A launcher start carries ACTION_MAIN and gets "welcome"; any other intent gets "home".
		intent.putExtra("from", Intent.ACTION_MAIN.equals(getIntent().getAction()) ? "welcome" : "home");
		startActivity(intent);
		// Finishing removes the launch screen from the back stack, so pressing back on the mall
		// home does not return here.
		finish();
	}
}
