/*
 * Shows the chat thread for the message id passed in the launching intent's "msgid" extra, and
 * lets the user post a follow-up to it. onCreate stores the id, wires the views, then fetches the
 * thread through getMessageChat with a "MESS" request. Sending posts a "UASK" request with the
 * typed text and the same id as "fid". When that post returns code 1000, the current list is
 * cleared and the whole thread is fetched again. Both requests are JSON maps shaped {"request":
 * name, "param": fields} and carry the token from Database.USER_MAP.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.MyMsgChatAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetMessageChatTask;
import com.mx.talbetia.lord.network.task.MessageConsultingTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyMessageChatActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView the_title ;
	private RelativeLayout left_return_btn,msg_context_lay;
	private Button send_btn;
	private EditText msg_edt;
	private ListView list_message;
	/**
	 * List from the latest GetMessageChatTask result, replaced on each fetch and reversed in place
	 * before it reaches the adapter; null until the first fetch succeeds.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> msg_chat_list = null;
	private GetMessageChatTask getMessageChatTask;
	private MyMsgChatAdapter msgAdapter;
	/**
	 * Thread id from the intent, sent as "id" when fetching and as "fid" when posting a reply.
	 */
	private String str_msgid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_chat_layout);
		// The launching intent must carry extras with a "msgid" entry, because the value is read
		// and converted to a string directly.
		str_msgid = getIntent().getExtras().get("msgid").toString();
		initview();
		getMessageChat(str_msgid);
	}
	
	private void initview(){
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		msg_context_lay = (RelativeLayout) findViewById(R.id.msg_context_lay);
		msg_context_lay.setVisibility(View.VISIBLE);
		msg_edt=(EditText) findViewById(R.id.msg_edt);
		// The watcher only switches the send button's background; it does not enable or disable
		// the button.
		msg_edt.addTextChangedListener(watcher);
		send_btn=(Button) findViewById(R.id.send_btn);
		list_message=(ListView) findViewById(R.id.my_message);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.my_message));
		left_return_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			this.finish();
			break;
		case R.id.send_btn:
			final String input=msg_edt.getText().toString();
			// Only an exact empty string is rejected here, so text of only spaces is still sent;
			// the trim in the watcher affects just the button background.
			if (input!=null&&!input.equals("")) {
				Map<String, Object> MBOX = new HashMap<String, Object>();
				MBOX.put("mid", Constant.MID);
				MBOX.put("token", Database.USER_MAP.get("token"));				
				MBOX.put("ask", input);
				MBOX.put("fid", str_msgid);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("request", "UASK");
				map.put("param", MBOX);
				String jsonRequest =  JsonHelper.toJson(map);
				final MessageConsultingTask detailTask = new MessageConsultingTask(getResources().getString(R.string.consulting_is_submitted), MyMessageChatActivity.this, null, jsonRequest);
				detailTask.execute(new TaskCallback() {
					@Override
					public void onSucceed() {
						// On 1000 the old rows are cleared and the adapter refreshed, so the list
						// stays blank until the new fetch builds a fresh adapter with the reloaded
						// thread.
						if (detailTask.code == 1000) {
							if (msg_chat_list != null) {
								msg_chat_list.clear();
							}
							msg_edt.setText("");
							if (msgAdapter != null) {
								msgAdapter.notifyDataSetChanged();
							}
							getMessageChat(str_msgid);
						}else {
							Toast.makeText(MyMessageChatActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailed() {
						Toast.makeText(MyMessageChatActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	private TextWatcher watcher=new TextWatcher() { 
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
			if (!msg_edt.getText().toString().trim().equals("")) {
				send_btn.setBackground(getResources().getDrawable(R.drawable.ellipse_gray_background_bg233));
			}else {
				send_btn.setBackground(getResources().getDrawable(R.drawable.ellipse_gray_background_bg2));
			}
		}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) { 
		}
			public void afterTextChanged(Editable s) { 
		} 
	};
	

	/**
	 * 获取消息聊天记录
	 */
	public void getMessageChat(String msgid) {
		Map<String, String> MBOX = new HashMap<String, String>();
		MBOX.put("id", msgid);
		MBOX.put("token", Database.USER_MAP.get("token"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "MESS");
		map.put("param", MBOX);
		String jsonRequest =  JsonHelper.toJson(map);
		getMessageChatTask = new GetMessageChatTask("", MyMessageChatActivity.this, (ViewGroup) findViewById(R.id.message_box_layout), jsonRequest);
		getMessageChatTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Copied before the code check, so the field follows the task result for every
				// response code, not only 1000.
				msg_chat_list = getMessageChatTask.chat_list;
				if (getMessageChatTask.code == 1000) {
					//默认可见，并正常请求到消息数据
					list_message.setVisibility(View.VISIBLE);
					if (msg_chat_list != null && msg_chat_list.size() != 0) {
						//倒序集合聊天记录，在设置adapter之前完成
						Collections.reverse(msg_chat_list);						
						// A new adapter is created on every successful fetch instead of updating
						// the existing one.
						msgAdapter = new MyMsgChatAdapter(MyMessageChatActivity.this, msg_chat_list);
						list_message.setAdapter(msgAdapter);
					}else {
						// Code 1000 with a null or empty list hides the list, but unlike code 1001
						// it does not show the no_message view.
						list_message.setVisibility(View.GONE);
					}
				}else if (getMessageChatTask.code == 1001) {
					//默认可见，无数据，隐藏列表，显示无数据布局
					list_message.setVisibility(View.GONE);
					findViewById(R.id.no_message).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailed() {
				// A failed request shows no_message but leaves the list's visibility unchanged.
				findViewById(R.id.no_message).setVisibility(View.VISIBLE);
			}
		});
	}
}
