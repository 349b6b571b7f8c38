/*
 * Shows a message conversation. Each entry may hold the user's message under "content" and
 * "addtime" and the shop's reply under "an_content" and "an_time". Each row has one bubble per
 * side; both are hidden first and each is shown only when its text is non-empty, so a row can show
 * one, both or neither.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class MyMsgChatAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Entries map field names to string values; a null list gives no rows.
	 */
	private ArrayList<LinkedHashTreeMap<String , String>> message_list;
	
	public static class ViewHolder {
		
		public RelativeLayout my_msg_lay;
		
		public TextView my_msg_text;
		
		public TextView my_msg_time;
		
		public RelativeLayout shop_msg_lay;
		
		public TextView shop_msg_text;
		
		public TextView shop_msg_time;
	} 

	//构造函数  
    public MyMsgChatAdapter(Context context,ArrayList<LinkedHashTreeMap<String , String>> list) {
        this.context = context;
        this.message_list = list;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }  
  
    public int getCount() {  
    	if(message_list!=null){
    		return message_list.size();
    	}else{
    		return 0;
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
        	 // Child views are looked up once at inflation and reused through the tag on recycled
        	 // rows.
        	 convertView = mInflater.inflate(R.layout.msg_chat_item, null);
        	 holder.my_msg_lay =(RelativeLayout)convertView.findViewById(R.id.my_msg_lay);
        	 holder.my_msg_text =(TextView)convertView.findViewById(R.id.my_msg_text);
        	 holder.my_msg_time =(TextView)convertView.findViewById(R.id.my_msg_time);
        	 holder.shop_msg_lay =(RelativeLayout)convertView.findViewById(R.id.shop_msg_lay);
        	 holder.shop_msg_text =(TextView)convertView.findViewById(R.id.shop_msg_text);
        	 holder.shop_msg_time =(TextView)convertView.findViewById(R.id.shop_msg_time);
        	 convertView.setTag(holder); 
        }else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Hiding both bubbles first keeps a recycled row from showing the previous message.
        holder.my_msg_lay.setVisibility(RelativeLayout.GONE);
        holder.shop_msg_lay.setVisibility(RelativeLayout.GONE);
        
        // A null or empty "content" leaves the user bubble hidden.
        if(message_list.get(position).get("content")!=null && !message_list.get(position).get("content").equals("") && message_list.get(position).get("content").length()!=0){
        	holder.my_msg_lay.setVisibility(RelativeLayout.VISIBLE);
        	holder.my_msg_text.setText(message_list.get(position).get("content"));
        	holder.my_msg_time.setText(message_list.get(position).get("addtime"));
        }
        
        // An entry with both content and a reply shows both bubbles in the same row.
        if(message_list.get(position).get("an_content")!=null && !message_list.get(position).get("an_content").equals("") && message_list.get(position).get("an_content").length()!=0){
        	holder.shop_msg_lay.setVisibility(RelativeLayout.VISIBLE);
        	holder.shop_msg_text.setText(message_list.get(position).get("an_content"));
        	holder.shop_msg_time.setText(message_list.get(position).get("an_time"));
        }
    	
        return convertView;  
    }


}
