/*
 * Lists messages for one of two screens, chosen by the type string "shop_message" or
 * "store_message". Each entry is a map. For shop messages, an entry with exactly three keys is
 * shown as a plain message, and any other as a question with an optional answer. The row's button
 * needs a login token in Database.USER_MAP: with one it opens the chat screen for that message,
 * without one it opens the login screen. Store messages hide the button and show only content and
 * time.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyMessageChatActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class MyMessageListAdapter extends BaseAdapter {
	private Handler handler;
	private Context context;
	private LayoutInflater mInflater = null;
	/**消息数据**/
	private ArrayList<LinkedHashTreeMap<String, Object>> message_list;
	/**
	 * Chooses the layout rules in getView; a type matching neither value keeps the default
	 * visibilities set at the start of each bind.
	 */
	private String type;
	public static class ViewHolder {
		public LinearLayout private_content;
		public TextView qcontent;
		public TextView reply_content;
		public Button button;
	}

	//构造函数  
    public MyMessageListAdapter(Context context,
    		ArrayList<LinkedHashTreeMap<String, Object>> message_list,Handler handler,String type) {  
        this.context = context;  
        this.message_list = message_list;  
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        this.handler = handler;
        this.type = type;
    }  
  
    public int getCount() {  
        if(message_list==null){
        	return 0;
        }else{
        	return message_list.size();
        }
    }  
  
    public Object getItem(int position) {  
    	return message_list.get(position);  
        
    }  
  
    public long getItemId(int position) {  
        return position;  
    }  
    
    public View getView(final int position, View convertView, ViewGroup parent) {  
    	ViewHolder holder;
    	if (convertView == null) {
            holder = new ViewHolder(); 
            convertView = mInflater.inflate(R.layout.message_item, null);
            holder.private_content = (LinearLayout)convertView.findViewById(R.id.private_content);
            holder.qcontent = (TextView)convertView.findViewById(R.id.qcontent);
            holder.reply_content = (TextView)convertView.findViewById(R.id.reply_content);
            holder.button = (Button) convertView.findViewById(R.id.button);
            
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        }
    	
        // Resets visibilities on every bind, because a recycled row may still carry states hidden
        // for the previous message.
        holder.private_content.setVisibility(RelativeLayout.VISIBLE);
        holder.reply_content.setVisibility(RelativeLayout.GONE);
        holder.button.setVisibility(RelativeLayout.VISIBLE);
    	
    	if(type.equals("shop_message")){
    	// A non-empty "token" in the shared user map counts as logged in.
    	if(Database.USER_MAP !=null && Database .USER_MAP.get("token")!=null && Database .USER_MAP.get("token").length()!=0){
	    	// Three keys mark a plain message; other entries carry question and answer fields.
	    	if(message_list.get(position).size()==3){
	    		holder.reply_content.setVisibility(RelativeLayout.GONE);
	        	// The text reads as the content, a tab, then the add time in brackets.
	        	holder.qcontent.setText(message_list.get(position).get("content") + " \t("+ message_list.get(position).get("addtime") +")");
	        }else{
	        	// Question entries get the question label before the content.
	        	holder.qcontent.setText(context.getResources().getString(R.string.the_problem) + message_list.get(position).get("content") + " \t("+ message_list.get(position).get("addtime") +")");
	        	// The answer line is shown only when "an_content" is present and non-empty, with
	        	// the answer label and the answer time.
	        	if(message_list!=null && message_list.get(position).get("an_content")!=null && message_list.get(position).get("an_content").toString().length()!=0 && !message_list.get(position).get("an_content").equals("")){
	        		holder.reply_content.setVisibility(RelativeLayout.VISIBLE);
	        		holder.reply_content.setText(context.getResources().getString(R.string.answer) + message_list.get(position).get("an_content") + " \t("+ message_list.get(position).get("an_time") +")");
	        	}else{
	        		holder.reply_content.setVisibility(RelativeLayout.GONE);
	        	}
	        	
	        }
    	}else{
    		// Without a login, only plain messages are handled here: those with content are shown,
    		// those without are hidden. The text of question entries is not set in this branch.
    		holder.reply_content.setVisibility(RelativeLayout.GONE);
    		if(message_list.get(position).size()==3){
    			if(message_list.get(position).get("content")==null || message_list.get(position).get("content").equals("")){
    				holder.private_content.setVisibility(RelativeLayout.GONE);
    			}
    			else{
    				holder.qcontent.setText(message_list.get(position).get("content") + " \t("+ message_list.get(position).get("addtime") +")");
    			}
        	}
    	}
    	}else if(type.equals("store_message")){
    		// Store messages never offer the chat button.
    		holder.button.setVisibility(RelativeLayout.GONE);
    		if(message_list.get(position).get("content")==null || message_list.get(position).get("content").equals("")){
				holder.private_content.setVisibility(RelativeLayout.GONE);
			}
			else{
				holder.reply_content.setVisibility(RelativeLayout.GONE);
				holder.qcontent.setText(message_list.get(position).get("content") + " \t("+ message_list.get(position).get("addtime") +")");
			}
    	}
    	
    	
    	
    	final Button btn = holder.button;
        // The login check runs again at click time, so a login or logout after binding decides
        // where the tap goes.
        holder.button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ServiceDialog.ButtonClickZoomInAnimation(btn, 0.75f);
				if(Database .USER_MAP !=null && Database .USER_MAP.get("token")!=null && Database .USER_MAP.get("token").length()!=0){
					String content = "";
			    	if(message_list.get(position).size()==3){
			    		content=message_list.get(position).get("content")==null ? "" : message_list.get(position).get("content").toString();
			        }else{
			        	// A missing "an_content" is treated as no reply. The computed content
			        	// is never passed to the chat screen.
			        	String reply_content= message_list.get(position).get("an_content")==null ? null : message_list.get(position).get("an_content").toString();
			           	  if(reply_content==null || reply_content.equals("") || reply_content.length()==0){
			           		content=message_list.get(position).get("content").toString();
			           	  }
			        }
					Intent intent_myMsg = new Intent();
					intent_myMsg.setClass(context, MyMessageChatActivity.class);
					// "msgid" is added only when the entry has a non-empty "id"; otherwise the
					// chat screen is started without it.
					if(message_list.get(position).get("id")!=null && !message_list.get(position).get("id").equals("")){
						intent_myMsg.putExtra("msgid",message_list.get(position).get("id").toString());
					}
					context.startActivity(intent_myMsg);
				}
				else{
					Intent intent = new Intent();
					// "from" tells the login screen the request came from "home".
					intent.putExtra("from", "home");
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
				}
				  
			}
        	 
         });
    	
        return convertView;  
    }

}
