/*
 * Shows one of three message lists, chosen by the "FROM_LAY" intent extra: the shop message list
 * ("MLIST"), the store news list ("STORENEWS"), or, for a push notification, the shop list behind
 * a login check. getMessageList and getStoreMessageRadioList each build a JSON request and run a
 * GetMessageListTask. On code 1000 they bind the returned rows to a MyMessageListAdapter and save
 * the row ids to preferences; on code 1001 or failure they show the empty view. The Handler built
 * in initview reloads the current list on message 0, which is sent after a consultation is
 * submitted from the header button's dialog.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.MyMessageListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetMessageListTask;
import com.mx.talbetia.lord.network.task.MessageConsultingTask;
import com.mx.talbetia.lord.ui.view.CustomDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息盒子
 */
public class MessageBoxActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private TextView editor_btn_text;
	private ListView list_message;
	private RelativeLayout editor_btn;
	/**
	 * Set once in onCreate from FROM_LAY, then read by onStart, onClick and the handler, so all of
	 * them depend on onCreate having run first.
	 */
	private String from = null;
	private GetMessageListTask getMessageListTask;
	/**
	 * Collects message ids over every successful load of this activity instance and is not cleared
	 * between loads.
	 */
	private ArrayList<String> old_mesId = new ArrayList<String>();
	/**
	 * Rows from the latest load; the handler clears it before asking for a reload.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> message_list = null;
	private Handler handler;
	/**
	 * Remembered-login flag from the "check_box_login" setting, false when unset; on the push path
	 * it lets the list load without a token.
	 */
	private boolean isCheck;
	private MyMessageListAdapter adapter;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_box_layout);

		initview();
		
		// The launching intent must carry FROM_LAY. A value other than the three handled below
		// leaves the default title and loads nothing.
		from = this.getIntent().getExtras().get("FROM_LAY").toString();
	
		isCheck = PreferenceHelper.getMyPreference().getSetting().getBoolean("check_box_login",false);
		 
		if (from.equals("shop_message")) {
			the_title.setText(getResources().getString(R.string.the_message_box));
			getMessageList("shop_message");
		} else if (from.equals("store_message")) {
			the_title.setText(getResources().getString(R.string.the_national_radio));
			// Store news hides the consulting button, so consultations can only be sent from the
			// shop and push views.
			editor_btn.setVisibility(View.GONE);
			getStoreMessageRadioList("store_message");
		}else if (from.equals("jpush")){//	极光推送消息
			 
			the_title.setText(getResources().getString(R.string.the_message_box));
			Log.i("resultString", "resultString isCheck== " + isCheck);
			// With no remembered login and no usable token, LoginActivity is opened without
			// finishing this screen; coming back with a token then loads the list through onStart.
			if (!isCheck && (Database.USER_MAP == null
					|| Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").length() == 0)) {
				Intent intent = new Intent();
				intent.putExtra("from", "home");
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);	
			} else {
				getMessageList("shop_message");			
			}
		}
	 
			
		
	}
	@Override
	protected void onStart() {
	 
		super.onStart();
		// Only the push path reloads on start. When a token already exists, onCreate and onStart
		// both request the list on the first launch.
		if (Database.USER_MAP != null
				&& Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() !=0 &&from.equals("jpush")) {
			getMessageList("shop_message");
		} 
	}
	@SuppressLint("HandlerLeak")
	private void initview() {

		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		editor_btn = (RelativeLayout) findViewById(R.id.editor_btn);
		editor_btn.setVisibility(View.VISIBLE);
		editor_btn_text = (TextView) findViewById(R.id.editor_btn_text);
		editor_btn_text.setText(getResources().getString(R.string.consulting));
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.the_message_box));
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);
		list_message = (ListView) findViewById(R.id.have_message);

		left_return_btn.setOnClickListener(this);
		editor_btn.setOnClickListener(this);

		// Message 0 is the only case handled. The handler is also given to each
		// MyMessageListAdapter, so the adapter can post reloads too.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (message_list != null) {
						message_list.clear();
					}
					if (from.equals("shop_message")) {
						getMessageList("shop_message");
					} else if (from.equals("store_message")) {
						getStoreMessageRadioList("store_message");
					}else if (from.equals("jpush")) {
						the_title.setText(MessageBoxActivity.this.getResources().getString(
								R.string.the_message_box));
						// On the push path this reloads when the remembered-login setting is on
						// or the user has a non-empty token.
						if(isCheck || (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
								&& Database.USER_MAP.get("token").length() != 0)){
							getMessageList("shop_message");					
						}
					}

					break;
				}
			}

		};

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.left_return_btn:

			// On the push path, back starts HomeShopActivity before finishing; otherwise it only
			// finishes.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			if (from.equals("jpush")) {
				Intent intent = new Intent();
				intent.setClass(MessageBoxActivity.this, HomeShopActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				this.finish();
			}
			break;
		case R.id.editor_btn:

			ServiceDialog.ButtonClickZoomInAnimation(editor_btn, 0.75f);
			// Consulting needs a non-empty token; without one the user is sent to LoginActivity
			// with "from" set to "home".
			if (Database.USER_MAP != null
					&& Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() !=0) {
				showAlertDialog();
			} else {
				Intent intent = new Intent();
				intent.putExtra("from", "home");
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 弹出询问对话框
	 */
	public void showAlertDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.input_consult_content));
		builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {

			// 提交询问内容到服务器
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				String content_message = null;
				content_message = builder.getMessage().toString();
				// Empty input does nothing and the dialog stays open.
				if (content_message != null && !content_message.equals("")) {

					HashMap<String, Object> map_p = new HashMap<String, Object>();
					map_p.put("mid", Constant.MID);
					// The token was checked in onClick before this dialog opened, so USER_MAP is
					// expected to hold it here.
					map_p.put("token", Database.USER_MAP.get("token"));
					map_p.put("ask", content_message);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("request", "UASK");
					map.put("param", map_p);

					String data = JsonHelper.toJson(map);
					
					final MessageConsultingTask detailTask = new MessageConsultingTask(getResources().getString(R.string.consulting_is_submitted), MessageBoxActivity.this,
							null, data);
					detailTask.execute(new TaskCallback() {
						@Override
						public void onSucceed() {
							// Only code 1000 dismisses the dialog and posts message 0 to reload
							// the list. Any other code, or a failed request, shows a toast and
							// keeps the dialog open for another try.
							if (detailTask.code == 1000) {
								Toast.makeText(MessageBoxActivity.this, getResources().getString(R.string.toast_reminder_colourful9),
										Toast.LENGTH_LONG).show();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								handler.sendEmptyMessage(0);
								dialog.dismiss();
							} else {
								Toast.makeText(MessageBoxActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onFailed() {
							Toast.makeText(MessageBoxActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds an "MLIST" request with mid, adding the token only when it is non-empty, so the
	 * request can also be sent without a login.
	 */
	public void getMessageList(final String type) {

		HashMap<String, String> map_p = new HashMap<String, String>();
		map_p.put("mid", Constant.MID);
		if (Database.USER_MAP != null
				&& Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			map_p.put("token", Database.USER_MAP.get("token"));
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "MLIST");
		map.put("param", map_p);

		String data = JsonHelper.toJson(map);

		// The task gets the root layout and the type; the same type is passed on to the adapter.
		getMessageListTask = new GetMessageListTask("", this,
				(ViewGroup) findViewById(R.id.message_box_layout), data, type);
		getMessageListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The field is replaced before the code is checked, so even a 1001 result
				// overwrites the previous rows.
				message_list = getMessageListTask.message_list;
				if (getMessageListTask.code == 1000) {
					list_message.setVisibility(View.VISIBLE);
					// A 1000 result with no rows hides the list but does not show the no_message
					// view.
					if (message_list != null && message_list.size() != 0) {
						adapter = new MyMessageListAdapter(MessageBoxActivity.this, message_list, handler, type);
						list_message.setAdapter(adapter);
					} else {
						list_message.setVisibility(View.GONE);
					}
					// This loop is skipped when the list is null and does nothing when it is empty.
					for (int i = 0; message_list != null && i < message_list.size(); i++) {
						old_mesId.add(message_list.get(i).get("id").toString());
					}
					// Saves the ids in List.toString form, e.g. "[12, 15]", and their count as a
					// string, "2". Because old_mesId keeps earlier loads, a second load of the
					// same two messages stores four ids and "4".
					PreferenceHelper.getMyPreference().getEditor()
							.putString("OLD_MESID", old_mesId.toString()).commit();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("OMESID", String.valueOf(old_mesId.size())).commit();

				} else if (getMessageListTask.code == 1001) {
					// Code 1001 hides the list and shows the no_message view.
					list_message.setVisibility(View.GONE);
					MessageBoxActivity.this.findViewById(R.id.no_message).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				// A failed request shows no_message but leaves any list already on screen visible.
				MessageBoxActivity.this.findViewById(R.id.no_message).setVisibility(View.VISIBLE);
			}

		});
	}

	/**
	 * 店铺新闻
	 * 
	 * @param type
	 *            店铺新闻类型区分
	 */
	public void getStoreMessageRadioList(final String type) {

		// Store news is keyed by Constant.UID instead of mid and token, so it loads without a
		// login.
		HashMap<String, String> map_p = new HashMap<String, String>();
		map_p.put("uid", Constant.UID);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "STORENEWS");
		map.put("param", map_p);

		String data = JsonHelper.toJson(map);

		getMessageListTask = new GetMessageListTask("", this,
				(ViewGroup) findViewById(R.id.message_box_layout), data, type);
		getMessageListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// From here on this callback handles results the same way as getMessageList,
				// including adding ids to the shared old_mesId.
				message_list = getMessageListTask.message_list;
				if (getMessageListTask.code == 1000) {
					list_message.setVisibility(View.VISIBLE);
					if (message_list != null && message_list.size() != 0) {
						adapter = new MyMessageListAdapter(MessageBoxActivity.this, message_list, handler, type);
						list_message.setAdapter(adapter);
					} else {
						list_message.setVisibility(View.GONE);
					}
					for (int i = 0; message_list != null && i < message_list.size(); i++) {
						old_mesId.add(message_list.get(i).get("id").toString());
					}
					PreferenceHelper.getMyPreference().getEditor()
							.putString("OLD_MESID", old_mesId.toString()).commit();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("OMESID", String.valueOf(old_mesId.size())).commit();

				} else if (getMessageListTask.code == 1001) {
					list_message.setVisibility(View.GONE);
					MessageBoxActivity.this.findViewById(R.id.no_message).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				MessageBoxActivity.this.findViewById(R.id.no_message).setVisibility(View.VISIBLE);
			}

		});
	}
}
