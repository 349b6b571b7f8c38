/*
 * Lays out VIP goods two per row, so row n shows items 2n and 2n+1. getView builds each row's
 * ViewHolder once for both halves. Each inflated row also gets a one-time pre-draw listener that
 * sets both image areas' height to the measured width, with a floor of 145dp. On every bind each
 * half is filled or hidden. addGoods writes the name, the price after the currency symbol, the
 * picture and a click that opens GoodsDetailsActivity for the item's id.
 */
package com.mx.talbetia.lord.adapter;

import android.annotation.SuppressLint;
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
import com.mx.talbetia.lord.ui.activity.bean.VIPGoodsVo;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VIPProductListAdapter extends BaseAdapter {

	/**
	 * Shared formatter giving exactly two decimals, e.g. 12.5 becomes 12.50 and 3 becomes 3.00.
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00");
	/**
	 * Last measured width of a first image area, written by the pre-draw listener of whichever row
	 * was laid out most recently and shared by all rows.
	 */
	private int width,sum_width;
	private LayoutInflater mInflater = null;
	private Context context;
	private ArrayList<VIPGoodsVo> list;
	
	public VIPProductListAdapter(Context context,ArrayList<VIPGoodsVo> list) {
		
		this.context=context;
		this.list=list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		
		if(null!=list){
			int count=0;
			// Ceiling of half the size: 4 items give 2 rows, 5 items give 3, the last row holding
			// a single item.
			if(list.size()%2==0){
				count=list.size()/2;
			}else{
				count=list.size()/2+1;
			}
			return count;
		}else{
			 return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
        // 判断一下，等于null的时候我们就去重新加载出对应的布局,如果不为null就利用缓存;
        if (convertView == null) {
        	// 重新创建一个新的ViewHolder
            holder = new ViewHolder();
            
            // 利用Inflater解析出列表子项所对应的布局
            convertView = mInflater.inflate(R.layout.vip_product_list_item, null);
            
            // 把View设置到适配器的ViewHolder中。ViewHolder对应子项布局；
            holder.product_list_item_child=(RelativeLayout) convertView.findViewById(R.id.product_list_item_child);
            
            holder.lay=(RelativeLayout) convertView.findViewById(R.id.lay);
            holder.product_list_item_log=(ImageView) convertView.findViewById(R.id.product_list_item_log);
            holder.product_list_item_name=(TextView) convertView.findViewById(R.id.product_list_item_name);
            holder.product_list_item_price=(TextView) convertView.findViewById(R.id.product_list_item_price);
            holder.product_list_item_point=(TextView) convertView.findViewById(R.id.product_list_item_point);
            // 2
            holder.product_list_item_child2=(RelativeLayout) convertView.findViewById(R.id.product_list_item_child2);
            holder.lay2=(RelativeLayout) convertView.findViewById(R.id.lay2);
            holder.product_list_item_log2=(ImageView) convertView.findViewById(R.id.product_list_item_log2);
            holder.product_list_item_name2=(TextView) convertView.findViewById(R.id.product_list_item_name2);
            holder.product_list_item_price2=(TextView) convertView.findViewById(R.id.product_list_item_price2);
            holder.product_list_item_point2=(TextView) convertView.findViewById(R.id.product_list_item_point2);
            
            final RelativeLayout lay_one=holder.lay;
            final RelativeLayout lay_two=holder.lay2;
            ViewTreeObserver vto = lay_one.getViewTreeObserver();
            // The image area has no size until layout, so its height is set just before the first
            // draw, when its measured width is known.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        	    @Override
        	    public boolean onPreDraw() {
        	    	
        	      // The listener removes itself first so the resize runs only once per inflated
        	      // row; otherwise each setLayoutParams call would lead to another layout pass and
        	      // run it again.
        	      lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
        	      width = lay_one.getMeasuredWidth();
        	      sum_width= (int) (width + 0.5f);
        	      
        	      int the_margin=0;
            	  
            	  float the_value = 145;
	              the_margin=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, the_value, context.getResources().getDisplayMetrics()));
            	  
        	      RelativeLayout.LayoutParams lay_height = (RelativeLayout.LayoutParams) lay_one.getLayoutParams();
        	      // Height is the larger of the width and 145dp: at density 2 the floor is 290 px,
        	      // so a 340 px wide area becomes 340 px tall and a 200 px wide one 290 px.
        	      if(sum_width<the_margin){
        	    	  lay_height.height = the_margin;
        	      }else{
        	    	  lay_height.height = sum_width;
        	      }
        	      lay_one.setLayoutParams(lay_height);
        	      
        	      RelativeLayout.LayoutParams lay_height2 = (RelativeLayout.LayoutParams) lay_two.getLayoutParams();
        	      if(sum_width<the_margin){
        	    	  lay_height2.height = the_margin;
        	      }else{
        	    	  lay_height2.height = sum_width;
        	      }
        	      lay_two.setLayoutParams(lay_height2);
        	      // Returning true lets the current draw proceed.
        	      return true;
        	    }
            });
            
            // 最后必须把ViewHolder设置给Tag
            convertView.setTag(holder);
        } else {
            // 获取到holder。
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Each row covers two items; e.g. row 2 with 5 items computes indexes 4 and 5, fills the
        // left half with item 4 and hides the right half because 5 is past the end.
        for(int i=0;i<2;i++){
        	int index = position*2+i;
        	// Only the right half can run past the end, since getCount rounds up and the left
        	// index 2n is always in range.
        	if(index>list.size()-1){
        		// 最后一个
        		holder.product_list_item_child2.setVisibility(View.INVISIBLE);
        	}else{
        		// 隐藏
            	if(i==0){
            		// 1
            		holder.product_list_item_child.setVisibility(View.INVISIBLE);
            	}else if(i==1){
            		// 2
            		holder.product_list_item_child2.setVisibility(View.INVISIBLE);
            	}
            	
            	// 设置商品信息
            	if(i==0){
            		// 1
            		holder.product_list_item_child.setVisibility(View.VISIBLE);
            		addGoods(index,holder.product_list_item_child,holder.product_list_item_log,holder.product_list_item_name,holder.product_list_item_price,holder.product_list_item_point);
            	}else if(i==1){
            		// 2
            		holder.product_list_item_child2.setVisibility(View.VISIBLE);
            		addGoods(index,holder.product_list_item_child2,holder.product_list_item_log2,holder.product_list_item_name2,holder.product_list_item_price2,holder.product_list_item_point);
            	}
        	}
        }
		
		return convertView;
	}
	
	/* 添加商品数据 */
	public void addGoods(final int position,RelativeLayout layout,ImageView icon,TextView nameTextView,TextView priceTextView,TextView product_list_item_point){
		
		// 设置商品名称
		final VIPGoodsVo vipGoodsVo = list.get(position);
		String name = vipGoodsVo.getName();
		if(null!=name&&!name.equals("")){
			nameTextView.setText(name);
		}
		
		// 设置商品价格
		float fprice = 0f;
		String price = vipGoodsVo.getPrice();
		if(null!=price&&!price.equals("")){
			// A non-numeric price throws NumberFormatException here; a null or empty one is shown
			// as 0.00.
			fprice = Float.parseFloat(price);
		}
		priceTextView.setText(context.getResources().getString(R.string.currency_symbol)+
				decimalFormat.format(fprice));
		
		final RelativeLayout the_lay=layout;
		// The click captures this item's model, so a recycled half always opens the goods it
		// currently shows.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ServiceDialog.ButtonClickZoomInAnimation(the_lay, 0.90f);
				// 商品详情
				Intent intent=new Intent();
				intent.setClass(context, GoodsDetailsActivity.class);
				intent.putExtra("gid", vipGoodsVo.getId());
				intent.putExtra("from", "vip");
				context.startActivity(intent);
			}
		});
		
		// 设置图片
		String picture_url = vipGoodsVo.getGoods_img();
		// The picture is stretched with FIT_XY to fill the image area.
		SetPictureUtil.setPicture(picture_url, icon, ImageView.ScaleType.FIT_XY);
	}
	
	public static class ViewHolder {
		public RelativeLayout product_list_item_child,product_list_item_child2;
		public RelativeLayout lay,lay2;
		public ImageView product_list_item_log,product_list_item_log2;
		public TextView product_list_item_name,product_list_item_name2;
		public TextView product_list_item_price,product_list_item_price2;
		public TextView product_list_item_point,product_list_item_point2;
    }
}
