/*
 * Lists mall events one per row, from maps read by key: "title", "addtime", "pic", "good" and
 * "id". getView fills the title, time and banner picture, then shows up to three goods thumbnails
 * from the nested "good" list. It hides that strip when there are no goods. Tapping a row opens
 * the event screen with the event's id.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.ui.activity.MallEventActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class MallEventListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Each entry maps field names to values; "good" holds a nested list of maps, each read for its
	 * "picture" key.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list ;
	
	
	/**
	 * Views of one event row; lay2 is the strip that holds the three goods thumbnails.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;
		
		public RelativeLayout lay2;
		/**时间**/
		public TextView event_time;
		/**标题**/
		public TextView title;
		/**图片**/
		public ImageView icon;
		
		public ImageView goods_image;
		public ImageView goods_image2;
		public ImageView goods_image3;
		
	}

	//构造函数  
    public MallEventListAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) { 
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }  
  
    public int getCount() {  
    	if(list!=null){
    		return list.size(); 	
    	}else{
    		return 0;
    	}
    }  
  
    public Object getItem(int position) {  
        return list.get(position);  
    }  
  
    public long getItemId(int position) {  
        return position;
    }  

    public View getView(final int position, View convertView, ViewGroup parent) {  
    	ViewHolder holder; 
    	 if (convertView == null) {
             holder = new ViewHolder(); 
             // Views are looked up once when a row is inflated, then reused through the tag when a
             // recycled row is passed in.
             convertView = mInflater.inflate(R.layout.my_malleventlist_item, null);
             holder.layout = (RelativeLayout)convertView.findViewById(R.id.onclick);
             holder.lay2 = (RelativeLayout)convertView.findViewById(R.id.lay2);
             holder.title = (TextView)convertView.findViewById(R.id.event_title);
             holder.event_time = (TextView)convertView.findViewById(R.id.event_time);
             holder.icon = (ImageView)convertView.findViewById(R.id.event_image);
             holder.goods_image = (ImageView)convertView.findViewById(R.id.goods_image);
             holder.goods_image2 = (ImageView)convertView.findViewById(R.id.goods_image2);
             holder.goods_image3 = (ImageView)convertView.findViewById(R.id.goods_image3);
             convertView.setTag(holder); 
         }else {
        	 holder = (ViewHolder) convertView.getTag();
         }
    	 
    	 // The size check keeps list.get off an empty list; a missing or empty title leaves the
    	 // recycled row's text in place.
    	 if(list!=null&&list.size()!=0){
    		 if(list.get(position).get("title")!=null){
	    		 if(list.get(position).get("title").toString().length()!=0){
		    		 // The title passes through TextViewUtil.StringFilter and gets three tab
		    		 // characters appended.
		    		 holder.title.setText(TextViewUtil.StringFilter(list.get(position).get("title").toString())+"\t\t\t");
	    		 }
    		 }
		 }
		 
    	 if(list!=null&&list.size()!=0){
    		 if(list.get(position).get("addtime")!=null){
	    		 if(list.get(position).get("addtime").toString().length()!=0){
		    		 holder.event_time.setText(TextViewUtil.StringFilter(list.get(position).get("addtime").toString()));
	    		 }
    		 }
		 }
    	 
    	 
    	// Starts empty, so a row without "pic" still calls setPicture and replaces the recycled
    	// row's banner.
    	String pic = "";
    	 if(list!=null&&list.size()!=0){
     		 if(list.get(position).get("pic")!=null){
 	    		 if(list.get(position).get("pic").toString().length()!=0){
 	    			pic=list.get(position).get("pic").toString();
 	    		 }
     		 }
		 }
    	 ServiceDialog.setPicture(pic, holder.icon, null);
    	 
    	 ArrayList<LinkedHashTreeMap<String, Object>> good_list = null;
    	 if(list!=null&&list.size()!=0){
     		 if(list.get(position).get("good")!=null){
 	    		 if(list.get(position).get("good").toString().length()!=0){
 	    			// The value of "good" is cast to a list of maps; only the length of its string
 	    			// form is checked beforehand.
 	    			good_list=(ArrayList<LinkedHashTreeMap<String, Object>>) list.get(position).get("good");
 	    		 }
     		 }
		 }
    	 if(good_list!=null&&good_list.size()!=0 && !good_list.equals("")){
    		 holder.lay2.setVisibility(RelativeLayout.VISIBLE);
    		 // Clears all three thumbnails before filling them, because a recycled row may still
    		 // show pictures from an event with more goods.
    		 ServiceDialog.setPicture("", holder.goods_image, null);
    		 ServiceDialog.setPicture("", holder.goods_image2, null);
    		 ServiceDialog.setPicture("", holder.goods_image3, null);
    		 // 最多显示三张商品图片
    		 for(int i = 0 ; i<good_list.size() ; i++){
    			 // Only the first three goods get a thumbnail; a slot with no goods or no picture
    			 // stays cleared.
    			 if(i==3){
    				 break;
    			 }
    			 if(good_list.get(i).get("picture")!=null&& !good_list.get(i).get("picture").equals("")){
    				 if(good_list.get(i).get("picture").toString().length()!=0){
        				 if(i==0){
        					 ServiceDialog.setPicture(good_list.get(i).get("picture").toString(), holder.goods_image, null);
        				 }else if(i==1){
        					 ServiceDialog.setPicture(good_list.get(i).get("picture").toString(), holder.goods_image2, null);
        				 }
        				 else if(i==2){
        					 ServiceDialog.setPicture(good_list.get(i).get("picture").toString(), holder.goods_image3, null);
        				 }
        			 }
    			 }
    		 }
    	 }else{
    		 // GONE rather than INVISIBLE, so a row without goods takes no space for the strip.
    		 holder.lay2.setVisibility(RelativeLayout.GONE);
    	 }
    	 
         final RelativeLayout lay_view =holder.layout;
         // Set on every bind so the listener captures this row's position. The click reads "id"
         // from the list at click time, and "from" marks the request as coming from the home shop.
         holder.layout.setOnClickListener(new View.OnClickListener(){

        	@Override
        	public void onClick(View arg0) {
        		ServiceDialog.ButtonClickZoomInAnimation(lay_view, 0.95f);
        		Intent intent = new Intent();
        	 	intent.setClass(context, MallEventActivity.class);
        		intent.putExtra("id", list.get(position).get("id").toString());
        		intent.putExtra("from", "homeShop");
        		context.startActivity(intent);
        	}
        	 
         });    	 
    	 return convertView;  
    }

}
