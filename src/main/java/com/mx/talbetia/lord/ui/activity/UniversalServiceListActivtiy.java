/*
 * An Android screen that loads a list of service apps from the server each time it starts and
 * shows each one with its icon, name, description and an action button. getList sends the request
 * through GetUniversalServiceListTask, which leaves its result in the shared
 * Database.UniversalService_LIST. The success callback then binds or refreshes the adapter and
 * sizes the per-row arrays. Tapping a row's button either launches the installed app or starts a
 * download through UpdateUtilAPK. Download messages come back to mHandler, which updates the row's
 * state and progress, redraws the list and installs the APK when the file is complete.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.update.UpdateUtilAPK;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetUniversalServiceListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UniversalServiceListActivtiy extends BaseActivity{

	private RelativeLayout left_return_btn;
	private TextView the_title;
	private ListView gameList;
	/**
	 * Recreated with the list's size on each successful load. getView and mHandler index it by row
	 * position.
	 */
	public boolean[] GamevIsInstalled;
	public int[] GameProgress;
	/**
	 * Per-row download state, indexed by list position: 0 not started, 1 downloading, 2
	 * installing, 3 failed or reset, 4 downloaded or installed. It only ever grows and is never
	 * reallocated, so row states survive a list reload.
	 */
	private int[] isdownloads = new int[5];

	private MyAdapter gameAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_universal_service);
		// Clears the shared list so that a list left from an earlier screen cannot pass the
		// non-empty check in getList's callback.
		Database.UniversalService_LIST = null;
		init();
	}

	private void init() {
		this.left_return_btn = ((RelativeLayout) findViewById(R.id.left_return_btn));
		this.the_title = ((TextView) findViewById(R.id.the_title));
		this.the_title.setVisibility(View.VISIBLE);
		this.the_title.setText(getResources().getString(R.string.universal_service));
		this.gameList = ((ListView) findViewById(R.id.list_game));

		this.left_return_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				ServiceDialog.ButtonClickZoomInAnimation(
						UniversalServiceListActivtiy.this.left_return_btn,
						0.75F);
				UniversalServiceListActivtiy.this.finish();
			}
		});
	}
	
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen reloads the list; a null view and false
		// select a plain load rather than a refresh.
		getList(getResources().getString(R.string.please_later), null, false);
	}

	public void getList(String waiting, ViewGroup view, boolean isrefresh) {
		// Builds the body {"request":"JUMP","param":{"mid":MID,"type":"1"}} before it is
		// serialized to JSON.
		HashMap<String, String> map = new HashMap<>();
		map.put("mid", Constant.MID);
		map.put("type", "1");

		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("request", "JUMP");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);
		final GetUniversalServiceListTask getListTask = new GetUniversalServiceListTask(
				waiting, UniversalServiceListActivtiy.this, view, json, isrefresh);
		getListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Only code 1000 with a non-empty list counts as data; any other result, including
				// an empty list, falls to the no-data toast.
				if ((getListTask.code == 1000)
						&& (Database.UniversalService_LIST != null)&&
								!Database.UniversalService_LIST.equals("") &&
								Database.UniversalService_LIST.size() != 0){

					// The first successful load binds the adapter to the shared list; later loads
					// only ask it to redraw.
					if (gameAdapter == null) {
						gameAdapter = new MyAdapter(
								UniversalServiceListActivtiy.this,
								Database.UniversalService_LIST);
						gameList.setAdapter(gameAdapter);
					} else {
						gameAdapter.notifyDataSetChanged();
					}

					GameProgress = new int[Database.UniversalService_LIST.size()];
					GamevIsInstalled = new boolean[Database.UniversalService_LIST
							.size()];
					// 下载状态数组需覆盖列表的每一项
					if (isdownloads.length < Database.UniversalService_LIST.size()) {
						// copyOf keeps the existing states and pads new slots with 0. For example,
						// 7 rows grow the array from 5 to 7, and rows 5 and 6 start as not
						// downloaded.
						isdownloads = Arrays.copyOf(isdownloads,
								Database.UniversalService_LIST.size());
					}
					
				} else {
					Toast.makeText(
							UniversalServiceListActivtiy.this,
							UniversalServiceListActivtiy.this.getResources()
									.getString(R.string.temporarily_no_data), Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(UniversalServiceListActivtiy.this,
						getResources().getString(R.string.failed_get_data), Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle mBundle = msg.getData();
			int position = mBundle.getInt("position");
			switch (msg.what) {
			case 0:// 正在下载。。。。。。
				isdownloads[position] = 1;
				GameProgress[position] = mBundle.getInt("progress");
				gameAdapter.notifyDataSetChanged();
				break;
			// A what of 1 moves the row to state 2, which getView shows as installing.
			case 1:
				isdownloads[position] = 2;
				GameProgress[position] = mBundle.getInt("progress");
				gameAdapter.notifyDataSetChanged();
				break;
			case 2:// 下载失败
				isdownloads[position] = 3;
				gameAdapter.notifyDataSetChanged();
				break;
			case 3:// 文件下载完成
				isdownloads[position] = 4;// 下载完成
				String path = mBundle.getString("APKpath");
				if (path != null && !path.equals("")) {
					// Installation only starts when the message carries a non-empty file path.
					installApk(path);
				}
				gameAdapter.notifyDataSetChanged();
				break;
			}

		};
	};

	public class MyAdapter extends BaseAdapter {

		/**
		 * 上文字内容的ArrayList
		 */
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		/**
		 * 视图容器
		 */
		private LayoutInflater mInflater = null;

		/**
		 * 类的构造函数
		 * 
		 * @param context
		 */
		@SuppressWarnings("unchecked")
		public MyAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressWarnings("unchecked")
		public MyAdapter(Context context,
				ArrayList<LinkedHashTreeMap<String, Object>> aList) {
			this.list = aList;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * 获得listView的长度。
		 */
		@Override
		public int getCount() {
			// Reports zero rows when the adapter was built without a list.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position); // 返回某个子项
		}

		@Override
		public long getItemId(int position) {
			return position; // 某个子项的Position
		}

		/**
		 * 引用ViewHolder内部类
		 */
		public final class ViewHolder {
			public ImageView game_img;
			public TextView game_name;
			public TextView game_text1;
			public TextView download;
			public LinearLayout my_progress_lay;
			public ProgressBar my_progress;
			public TextView my_progress_text;
		}

		/**
		 * 加载列表项的视图。
		 */
		@SuppressWarnings("static-access")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are recycled: a fresh view is inflated and its children cached in a ViewHolder
			// only when no convertView is offered.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.universal_service_item,
						null);
				holder.game_img = (ImageView) convertView
						.findViewById(R.id.game_img);
				holder.game_name = (TextView) convertView
						.findViewById(R.id.game_name);
				holder.game_text1 = (TextView) convertView
						.findViewById(R.id.game_text1);
				holder.download = (TextView) convertView
						.findViewById(R.id.download);
				holder.my_progress_lay = (LinearLayout) convertView
						.findViewById(R.id.my_progress_lay);
				holder.my_progress = (ProgressBar) convertView
						.findViewById(R.id.my_progress);
				holder.my_progress_text = (TextView) convertView
						.findViewById(R.id.my_progress_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A missing icon leaves the empty string, which is still passed to setPicture.
			String icon = "";
			if (list != null && !list.equals("")) {
				if (list.get(position).get("icon") != null
						&& !list.get(position).get("icon").equals("")) {
					icon = list.get(position).get("icon").toString();
				}
			}
			ServiceDialog.setPicture(icon, holder.game_img,
					ImageView.ScaleType.FIT_CENTER);

			if (list != null && !list.equals("")) {
				if (list.get(position).get("name") != null
						&& !list.get(position).get("name").equals("")) {
					holder.game_name
							.setText((String) list.get(position).get("name"));
				}
			}
			if (list != null && !list.equals("")) {
				if (list.get(position).get("content") != null
						&& !list.get(position).get("content").equals("")) {
					holder.game_text1.setText((String) list.get(position).get(
							"content"));
				}
			}

			// The installed check runs on every bind, so an app installed or removed outside this
			// screen is picked up the next time the row is drawn.
			if (list != null && !list.equals("")) {
				if (list.get(position).get("a_name") == null
						|| list.get(position).get("a_name").equals("")) {
					GamevIsInstalled[position] = false;
				} else {
					GamevIsInstalled[position] = isAvilible(
							UniversalServiceListActivtiy.this, list.get(position)
									.get("a_name").toString());
				}
			} else {
				GamevIsInstalled[position] = false;
			}
			// An installed package forces state 4, whatever download progress the row had.
			if (GamevIsInstalled[position])
				isdownloads[position] = 4;

			if (isdownloads[position] == 4) {
				holder.my_progress_lay.setVisibility(View.GONE);
				if (GamevIsInstalled[position]) {
					holder.download.setText("打开");
					holder.download
							.setBackgroundResource(R.drawable.ellipse_red_background_bg3);
				} else {
					// State 4 without an installed package means the file finished but the app is
					// not installed, so the row reverts to 3 and a tap downloads again.
					isdownloads[position] = 3;
					holder.download.setText("下载");
					holder.download
							.setBackgroundResource(R.drawable.ellipse_red_background_bg2);
				}
			} else if (isdownloads[position] == 2) {
				holder.my_progress_lay.setVisibility(View.GONE);
				holder.download.setText("安装中");
				holder.download
						.setBackgroundResource(R.drawable.ellipse_darkgrey_background_bg2);
			} else if (isdownloads[position] == 1) {// 下载中
				holder.download.setText("下载中");
				holder.download
						.setBackgroundResource(R.drawable.ellipse_darkgrey_background_bg2);
				// A progress of 0 hides the bar, so a row shows no bar until the first non-zero
				// progress arrives.
				if (GameProgress != null && GameProgress[position] != 0) {
					holder.my_progress_lay.setVisibility(View.VISIBLE);
					int pro = GameProgress[position];

					holder.my_progress.setProgress(pro);
					// The secondary bar runs half again ahead of the real progress; for example,
					// 40 gives 60.
					holder.my_progress.setSecondaryProgress(pro + pro / 2);

					holder.my_progress_text.setText("下载进度：" + pro + "%");
				} else {
					holder.my_progress_lay.setVisibility(View.GONE);
				}
			} else {
				holder.my_progress_lay.setVisibility(View.GONE);
				holder.download.setText("下载");
				holder.download
						.setBackgroundResource(R.drawable.ellipse_red_background_bg2);
			}

			holder.download.setTag(position);
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap does nothing unless the row has a non-empty apk_name, a_name and url.
					if (list == null || list.equals("")) {
						return;
					}

					if (list.get(position).get("apk_name") == null
							|| list.get(position).get("apk_name").equals("")) {
						return;
					}

					if (list.get(position).get("a_name") == null
							|| list.get(position).get("a_name").equals("")) {
						return;
					}

					if (list.get(position).get("url") == null
							|| list.get(position).get("url").equals("")) {
						return;
					}

					String filename = (String) list.get(position).get(
							"apk_name");
					final String packageName = (String) list.get(position).get(
							"a_name");
					String url = (String) list.get(position).get("url");
					// An installed row in state 4 launches the app. States 0 and 3 start a
					// download. Taps on rows in states 1 and 2 are ignored.
					if (GamevIsInstalled[position] && isdownloads[position] == 4) {
						Intent LaunchIntent = getPackageManager()
								.getLaunchIntentForPackage(packageName);
						startActivity(LaunchIntent);
					} else if (isdownloads[position] == 0
							|| isdownloads[position] == 3) {
						UpdateUtilAPK.downLoadNewVesionApk(
								UniversalServiceListActivtiy.this, url, mHandler,
								filename, position);
						// Marking the row as downloading at once means a second tap before the
						// first handler message cannot start another download.
						isdownloads[position] = 1;
						if (gameAdapter == null) {
							gameAdapter = new MyAdapter(
									UniversalServiceListActivtiy.this);
							gameList.setAdapter(gameAdapter);
						} else {
							gameAdapter.notifyDataSetChanged();
						}
					}
				}
			});

			return convertView;
		}
	}

	// 判断应用是否已经安装
	private boolean isAvilible(Context context, String packageName) {
		// Scans every installed package and compares names without regard to case; it returns
		// false when nothing matches.
		boolean flag = false;
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (((PackageInfo) pinfo.get(i)).packageName
					.equalsIgnoreCase(packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 安装应用
	private void installApk(String SavePathBase) {
		File apkfile = new File(SavePathBase);
		// A missing file only shows a long toast and installs nothing.
		if (!apkfile.exists()) {
			Toast.makeText(this, "要安装的文件不存在，请检查路径", Toast.LENGTH_LONG)
					.show();
		} else {
			// 通过Intent安装APK文件
			Intent intent = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(
							Uri.parse("file://" + apkfile.toString()),
							"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
}
