/*
 * Shows integration goods in a list two per row. getCount turns the goods count into a row count,
 * getView fills the left and right cells of each row through addGoods, and a pre-draw listener
 * sizes each cell's picture area. Row position p covers goods indices 2p and 2p+1, so a list of 5
 * goods gives 3 rows, the last with only its left cell shown. Tapping a cell opens the goods
 * detail screen with that item's gid. Prices use the shared two-decimal format, and points are
 * shown as awarded or consumed by their sign.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.activity.bean.IntegrationGoodsVo;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IntegrationProductListAdapter extends BaseAdapter {
	/**
	 * Formats every price with exactly two decimals, so 12.5 becomes "12.50" and 0 becomes "0.00".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00");
	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Goods shown by the adapter; each row reads two consecutive entries, and a null list yields
	 * no rows.
	 */
	private ArrayList<IntegrationGoodsVo> list;
	
	/**
	 * Holds the views of one row: fields without a suffix belong to the left cell, fields ending
	 * in 2 to the right cell.
	 */
	public static class ViewHolder {
		/**产品**/
		public RelativeLayout product_list_item_child , lay;
		public ImageView product_list_item_log;
		public TextView product_list_item_name;
		public TextView product_list_item_price;
		public TextView product_list_item_point;
		public RelativeLayout product_list_item_child2 , lay2;
		public ImageView product_list_item_log2;
		public TextView product_list_item_name2;
		public TextView product_list_item_price2;
		public TextView product_list_item_point2;
		
	}

	//构造函数  
    public IntegrationProductListAdapter(Context context,ArrayList<IntegrationGoodsVo> list) {  
        this.context = context;
    	this.list = list;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }  
  
    //每行显示两个商品
    public int getCount() {  
    	// Rounds half the goods count up: 4 goods give 2 rows, 5 give 3, and an empty list gives
    	// 0.
    	if(list!=null){
    		if(list.size()%2==0){
    			return list.size()/2; 
    		}else{
    			return list.size()/2+1;
    		}
    		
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
             // A row is inflated only when no recycled view is passed in, so the lookups and the
             // pre-draw listener below run once per inflated row, not on every bind.
             convertView = mInflater.inflate(R.layout.vip_product_list_item, null);
             holder.product_list_item_child = (RelativeLayout)convertView.findViewById(R.id.product_list_item_child);
             holder.lay = (RelativeLayout)convertView.findViewById(R.id.lay);
             holder.product_list_item_log = (ImageView)convertView.findViewById(R.id.product_list_item_log);
             holder.product_list_item_name = (TextView)convertView.findViewById(R.id.product_list_item_name);
             holder.product_list_item_price = (TextView)convertView.findViewById(R.id.product_list_item_price);
             holder.product_list_item_point = (TextView)convertView.findViewById(R.id.product_list_item_point);
             
             holder.product_list_item_child2 = (RelativeLayout)convertView.findViewById(R.id.product_list_item_child2);
             holder.lay2 = (RelativeLayout)convertView.findViewById(R.id.lay2);
             holder.product_list_item_log2 = (ImageView)convertView.findViewById(R.id.product_list_item_log2);
             holder.product_list_item_name2 = (TextView)convertView.findViewById(R.id.product_list_item_name2);
             holder.product_list_item_price2 = (TextView)convertView.findViewById(R.id.product_list_item_price2);
             holder.product_list_item_point2 = (TextView)convertView.findViewById(R.id.product_list_item_point2);
             
             final RelativeLayout lay_one =holder.lay ;
             final RelativeLayout lay_two =holder.lay2 ;
             ViewTreeObserver vto = lay_one.getViewTreeObserver(); 
             // A cell's width is known only after layout, so its height is set just before the
             // first draw.
             vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

					@Override
					public boolean onPreDraw() {
						// Removing the listener first makes the resize happen once; without it
						// every later draw would reset the layout params again.
						lay_one.getViewTreeObserver().removeOnPreDrawListener(this); 
						width=lay_one.getMeasuredWidth();
						// Adding 0.5 to an int before the cast does not change it, so sum_width
						// equals the measured width.
						sum_width=(int) (width+0.5f);
			    	      // Height floor of 145 dp converted to pixels; at a density of 2 it is
			    	      // 290 px.
			    	      int the_margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, context.getResources().getDisplayMetrics()));
			              android.widget.RelativeLayout.LayoutParams lay_height = (android.widget.RelativeLayout.LayoutParams) lay_one.getLayoutParams();
			             // Makes the cell as tall as it is wide but never below the floor: a width
			             // of 320 px gives 320, while a width of 250 px with a 290 px floor gives
			             // 290.
			             if(sum_width<the_margin){
			            	 lay_height.height=the_margin;
			             }else{
			            	 lay_height.height=sum_width;
			             }
			             lay_one.setLayoutParams(lay_height);
			             
			             // The right cell takes the same height, computed from the left cell's
			             // width, so both cells in a row line up.
			             android.widget.RelativeLayout.LayoutParams lay_height2 = (android.widget.RelativeLayout.LayoutParams) lay_two.getLayoutParams();
				         if(sum_width<the_margin){
				        	 lay_height2.height=the_margin;
				         }else{
				        	 lay_height2.height=sum_width;
				         }
				         lay_two.setLayoutParams(lay_height2);
						// Returning true lets the current draw go ahead with the new heights.
						return true;
					}        	 
		         });
             convertView.setTag(holder); 
         }else {
        	 holder = (ViewHolder) convertView.getTag();
         }
    	
    	// j = 0 fills the left cell with goods 2p, j = 1 the right cell with goods 2p+1.
    	for(int j = 0; j < 2; j++){
			int index= position*2+j;
			// Past the last goods the right cell is made invisible, not removed, so the left cell
			// keeps its place. Since getCount rounds up, this happens only for j = 1 on the last
			// row of an odd-sized list.
			if(index > list.size()-1){
				holder.product_list_item_child2.setVisibility(RelativeLayout.INVISIBLE) ;
		    	break;
		    }
			
			if(j==0){
				holder.product_list_item_child.setVisibility(RelativeLayout.INVISIBLE);
			}else if(j==1){
				holder.product_list_item_child2.setVisibility(RelativeLayout.INVISIBLE);
			}
			
			if(j==0){
				holder.product_list_item_child.setVisibility(RelativeLayout.VISIBLE) ;
				addGoods(index,holder.product_list_item_child,holder.product_list_item_log,holder.product_list_item_name,holder.product_list_item_price,holder.product_list_item_point);
			}else if(j==1){
				holder.product_list_item_child2.setVisibility(RelativeLayout.VISIBLE) ;
				addGoods(index,holder.product_list_item_child2,holder.product_list_item_log2,holder.product_list_item_name2,holder.product_list_item_price2,holder.product_list_item_point2);
			}
		}
    	
    	 return convertView;  
    }  
    /**
     * Written by the pre-draw listener of whichever row measured last; all rows share these two
     * fields.
     */
    private int width;
    private int sum_width;
    /**
     * Binds one goods entry, found by its index in the list rather than by row, into the given
     * cell views and sets the cell's click handler.
     */
    public void addGoods(int position, RelativeLayout layout, ImageView icon ,TextView nameTextView,TextView priceTextView,TextView  product_list_item_point){
 		final IntegrationGoodsVo vipGoodsVo=list.get(position);;
 		
 		
 		/**名称*/
 		String name = vipGoodsVo.getName();
 		// A missing or empty name leaves the text the recycled cell already showed.
 		if(name!=null && !name.equals("")){
 			nameTextView.setText(name);
 		}
 		
 		/**积分*/
 		String point=vipGoodsVo.getQmjifen();
 		
 		// An integer point value is shown as its absolute value. It takes the awarded label when
 		// zero or positive and the consumed label when negative; for example, "-30" shows the
 		// consumption label followed by 30.
 		if(point!=null && !point.equals("")){
 			int pointIntegerAbs=0;
 	 		try{
 	 			int pointInteger=Integer.valueOf(point);
 	 			pointIntegerAbs=Math.abs(pointInteger);
 	 			if(pointInteger>=0){
 	 				product_list_item_point.setText(context.getResources().getString(R.string.award_points)+pointIntegerAbs);
 	 				product_list_item_point.setVisibility(View.VISIBLE);
 	 			}
 	 			else{
 	 				product_list_item_point.setText(context.getResources().getString(R.string.consumption_integral)+pointIntegerAbs);
 	 				product_list_item_point.setVisibility(View.VISIBLE);
 	 			}
 	 		}
 	 		catch(Exception e){
 	 			// A value that does not parse as an integer, such as "1.5", shows the award label
 	 			// with 0, because pointIntegerAbs is still 0 when parsing fails.
 	 			product_list_item_point.setText(context.getResources().getString(R.string.award_points)+pointIntegerAbs);
 	 			product_list_item_point.setVisibility(View.VISIBLE);
 	 		}
 		}
 		else{
 			// INVISIBLE keeps the space of the points line, so the cells stay aligned.
 			product_list_item_point.setVisibility(View.INVISIBLE);
 		}
 		
 		/**价格**/
 		String price = vipGoodsVo.getPrice();
 		// A missing or empty price shows as 0.00 after the currency symbol.
 		float fprice=0;
 		if(price!=null && !price.equals("")){
 			fprice=Float.parseFloat(price);
 		}
 		priceTextView.setText(context.getResources().getString(R.string.currency_symbol)+decimalFormat.format(fprice));
 		
		// The listener is replaced on every bind, so a recycled cell opens the goods it currently
		// shows. The "from" extra marks the request as coming from the integration list.
		layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ServiceDialog.ButtonClickZoomInAnimation(layout,0.9f);
				Intent intent = new Intent();
				intent.setClass(context, GoodsDetailsActivity.class);
				intent.putExtra("gid", vipGoodsVo.getGid());
				intent.putExtra("from", "integration");
				context.startActivity(intent);
			}
			
		});
 		
 		/**图片**/
 		String picture_url = vipGoodsVo.getGoods_img();
 		// The picture is stretched to fill the image view without keeping its aspect ratio.
 		SetPictureUtil.setPicture(picture_url,icon,ImageView.ScaleType.FIT_XY);
     } 
  

}
