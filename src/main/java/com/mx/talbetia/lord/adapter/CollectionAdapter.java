/*
 * Binds a list of favorites to list rows, where each favorite is a LinkedHashTreeMap of server
 * fields, and picks one of two row layouts from the type string: "1" for goods and "2" for stores.
 * Goods rows show the name, price, points and image. Their delete panel slides open with an
 * animation, and they send delete or add-to-cart requests as JSON through task objects that report
 * back by callback. Store rows show a logo, a name, a badge and up to three goods thumbnails, and
 * each of these opens its own screen. The arrayList field keeps the positions of goods rows whose
 * panel is open, and sum keeps the slide distance measured from the delete image. A successful
 * delete removes the item from the shared list and calls notifyDataSetChanged, so every row is
 * bound again.
 */
package com.mx.talbetia.lord.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.DeleteCollectionTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.activity.HomeStoreActivity;
import com.mx.talbetia.lord.ui.activity.ShoppingCartActivity;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.talbetia.lord.ui.view.ActivityJump;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, reading resources, showing toasts and starting screens; the
	 * add-to-cart path casts it to Activity, so it has to be one there.
	 */
	private Context context;

	private LayoutInflater mInflater = null;
	/**
	 * The caller's own list reference is kept, so a removal after a delete changes the caller's
	 * list too.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Set from the clicked row on each delete_btn click and then animated; these fields are shared
	 * by all rows.
	 */
	private ImageView delete_pic1;
	private RelativeLayout content_area1;
	/**
	 * Slide distance in pixels, taken from the delete image width plus 0.5 and truncated, e.g. 120
	 * gives 120.5f and then 120; it stays 0 until the first pre-draw, so a click before that
	 * animates by 0.
	 */
	private int sum;
	private int width;
	/**
	 * "1" selects goods rows and "2" selects store rows; the same value is sent as the delete
	 * request type.
	 */
	private String type;
	/**
	 * Shared by every row, but each add_btn click sets it and then reads it at once.
	 */
	private boolean bool = true;
	/**
	 * Positions, as strings, of goods rows whose delete panel is currently slid open.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * Holds the delete image of the row bound most recently; its pre-draw listener writes width
	 * and sum.
	 */
	private ImageView delete_pic2;//展示动画

	public CollectionAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list,String type) {
		super();
		this.context = context;
		this.list = list;
		this.type = type;
		// The inflater comes from the system service, so the context must be able to supply one.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No range check is done here, so the position must be below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after a delete removes a row.
		return position;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated only when none is recycled; the holder fills only the fields of the
		// current type's layout and leaves the rest null.
		if (convertView == null) {
			holder = new ViewHolder();
			if (type.equals("1")) {
				convertView = mInflater.inflate(
						R.layout.my_collection_listview_item, null);
				holder.click_lay = (RelativeLayout) convertView
						.findViewById(R.id.click_lay);
				holder.content_area = (RelativeLayout) convertView
						.findViewById(R.id.content_area);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.price2 = (TextView) convertView.findViewById(R.id.price2);
				holder.attribute = (TextView) convertView
						.findViewById(R.id.attribute);
				holder.delete_btn = (Button) convertView
						.findViewById(R.id.delete_btn);
				holder.add_btn = (Button) convertView.findViewById(R.id.add_btn);
				holder.delete_pic = (ImageView) convertView
						.findViewById(R.id.delete_pic);
				holder.pic_delete = (ImageView) convertView
						.findViewById(R.id.pic_delete);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.goods_image);
				holder.send_integral_price_title = (RelativeLayout) convertView
						.findViewById(R.id.send_integral_price_title);
				holder.send_integral_unit = (TextView) convertView
						.findViewById(R.id.send_integral_unit);
				holder.send_integral_price = (TextView) convertView
						.findViewById(R.id.send_integral_price);
				holder.the_integral_price_title = (RelativeLayout) convertView
						.findViewById(R.id.the_integral_price_title);
				holder.the_integral_unit = (TextView) convertView
						.findViewById(R.id.the_integral_unit);
				holder.the_integral_price = (TextView) convertView
						.findViewById(R.id.the_integral_price);
			}else if (type.equals("2")) {
				convertView = mInflater.inflate(
						R.layout.my_storecollection_listview_item, null);
				holder.mall_brand_item_lay = (RelativeLayout) convertView
						.findViewById(R.id.mall_brand_item_lay);
				holder.mall_brand_more_dynamic = (TextView) convertView
						.findViewById(R.id.mall_brand_more_dynamic);
				holder.mall_brand_item_log = (ImageView) convertView
						.findViewById(R.id.mall_brand_item_log);
				holder.mall_brand_item_name = (TextView) convertView
						.findViewById(R.id.mall_brand_item_name);
				holder.mall_brand_item_message_log = (TextView) convertView
						.findViewById(R.id.mall_brand_item_message_log);
				holder.mall_brand_item_goods_log = (ImageView) convertView
						.findViewById(R.id.mall_brand_item_goods_log);
				holder.mall_brand_item_goods_log2 = (ImageView) convertView
						.findViewById(R.id.mall_brand_item_goods_log2);
				holder.mall_brand_item_goods_log3 = (ImageView) convertView
						.findViewById(R.id.mall_brand_item_goods_log3);
			}
			// The holder is kept in the tag so recycled views skip the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type.equals("1")) {
			//商品名称
			if (list != null&&list.size() != 0&&list.get(position).get("name")!=null&&!list.get(position).get("name").equals("")) {
				holder.name.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));
			}
			// Every optional field is hidden first and turned back on only when the item has data,
			// because a recycled row still shows the last item's state.
			holder.price.setVisibility(View.GONE);
			holder.price2.setVisibility(View.GONE);
			
			holder.attribute.setVisibility(View.INVISIBLE);
			holder.send_integral_price_title.setVisibility(View.INVISIBLE);
			holder.the_integral_price_title.setVisibility(View.INVISIBLE);
			//商品属性
			if (list != null&&list.size() != 0&&list.get(position).get("value")!=null&&!list.get(position).get("value").equals("")) {
				holder.attribute.setVisibility(View.VISIBLE);
				holder.attribute.setText(list.get(position).get("value").toString());
			}
			
			//初始化删除
			delete_pic2 = (ImageView) convertView.findViewById(R.id.delete_pic);
			// The listener removes itself on its first pre-draw, so the width is measured once per
			// bind, after layout has given the image a size.
			ViewTreeObserver viewTreeObserver = delete_pic2.getViewTreeObserver();  
			viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
						@Override  
						public boolean onPreDraw() {  
							delete_pic2.getViewTreeObserver().removeOnPreDrawListener(this);  
							width = delete_pic2.getMeasuredWidth();
							sum = (int) (width + 0.5f);
							return true;  
						}  
					});
			// Binding resets the row: the position leaves the open set, and the 0-to-0
			// translations snap a recycled row that was slid open back to rest.
			arrayList.remove(String.valueOf(position));
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(holder.delete_pic,	"translationX", 0 , 0),ObjectAnimator.ofFloat(holder.content_area,	"translationX", 0 , 0));
			set.setDuration(300).start();
			//商品价格
			if (list != null&&list.size() != 0&&list.get(position).get("dprice")!=null&&list.get(position).get("dprice").toString().length()!=0&&Float.parseFloat(list.get(position).get("dprice").toString())!=0) {
				holder.price.setText(context.getResources().getString(R.string.currency_symbol)+list.get(position).get("dprice").toString());
				holder.price2.setText(context.getResources().getString(R.string.currency_symbol)+list.get(position).get("price").toString());
				holder.price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.price.setVisibility(View.VISIBLE);
				holder.price2.setVisibility(View.VISIBLE);
			}else {
				holder.price2.setVisibility(View.GONE);
				if (list != null&&list.get(position).get("price")!=null&&list.get(position).get("price").toString().length()!=0&&Float.parseFloat(list.get(position).get("price").toString())!=0) {
					holder.price.setText(context.getResources().getString(R.string.currency_symbol)+list.get(position).get("price").toString());
					holder.price.setVisibility(View.VISIBLE);
				}else {
					holder.price.setText("");
					holder.price.setVisibility(View.GONE);
				}
			}
			
			//赠送积分
			if (list != null&&list.size() != 0&&list.get(position).get("qmjifen")!=null&&!list.get(position).get("qmjifen").equals("")&&!list.get(position).get("qmjifen").equals("0")) {
				holder.send_integral_price_title.setVisibility(View.VISIBLE);
				holder.send_integral_unit.setText(context.getResources().getString(R.string.award_points));
				holder.send_integral_price.setText(list.get(position).get("qmjifen").toString());
			}
			//消耗积分
			if (list != null&&list.size() != 0&&list.get(position).get("njifen")!=null&&!list.get(position).get("njifen").equals("")&&!list.get(position).get("njifen").equals("0")) {
				holder.the_integral_price_title.setVisibility(View.VISIBLE);
				holder.the_integral_unit.setText(context.getResources().getString(R.string.consumption_integral));
				holder.the_integral_price.setText(list.get(position).get("njifen").toString());
			}
			
			//商品图片
			String imag = "";
			if (list != null&&list.size() != 0&&list.get(position).get("picture")!=null&&list.get(position).get("picture").toString().length()!=0) {
				imag = list.get(position).get("picture").toString();
			}
			ServiceDialog.setPicture(imag, holder.icon, ImageView.ScaleType.CENTER_CROP);
			
			// Anonymous listeners capture only final locals, hence these copies.
			final RelativeLayout click_lay2  = holder.click_lay;
			holder.click_lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//原地缩放动画
					ServiceDialog.ButtonClickZoomInAnimation(click_lay2,0.98f);
					Intent intent = new Intent(context,GoodsDetailsActivity.class);
					// gid has to be present, since toString is called on it directly; pid falls
					// back to an empty string.
					intent.putExtra("gid", list.get(position).get("gid").toString());
					intent.putExtra("from", "CollectionAdapter");
					if (list != null&&list.size() != 0&&list.get(position).get("pid")!=null&&!list.get(position).get("pid").equals("")) {
						intent.putExtra("pid", list.get(position).get("pid").toString());
					}else {
						intent.putExtra("pid", "");
					}
					
					context.startActivity(intent);
				}
			});
			
			// Captured so the click looks up the views of this row, not those of whichever row the
			// shared fields last pointed to.
			final View views = convertView;
			final Button deletebtn = holder.delete_btn;
			holder.delete_btn.setOnClickListener(new View.OnClickListener() {
				// 展示删除
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(deletebtn, 0.9f);
					delete_pic1 = (ImageView) views.findViewById(R.id.delete_pic);
					content_area1 = (RelativeLayout) views.findViewById(R.id.content_area);
					// The click toggles the panel: a closed row slides both views from 0 to sum
					// and is marked open, and an open row slides back and is unmarked.
					if (!arrayList.contains(String.valueOf(position))) {
						
						arrayList.add(String.valueOf(position));
						AnimatorSet set = new AnimatorSet();
						set.playTogether(ObjectAnimator.ofFloat(delete_pic1, "translationX",	0 , sum),ObjectAnimator.ofFloat(content_area1,	"translationX", 0 , sum));
						set.setDuration(300).start();
					} else {
						
						arrayList.remove(String.valueOf(position));
						AnimatorSet set = new AnimatorSet();
						set.playTogether(ObjectAnimator.ofFloat(delete_pic1, "translationX",	sum , 0),ObjectAnimator.ofFloat(content_area1,	"translationX",	sum , 0));
						set.setDuration(300).start();
					}
					
				}
			});
			final ImageView deletepic = holder.delete_pic;
			// 隐藏删除
			holder.delete_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(deletepic, 0.9f);
					AnimatorSet set = new AnimatorSet();
					// This animates this row's views back from sum to rest.
					set.playTogether(ObjectAnimator.ofFloat(deletepic, "translationX",	sum , 0),ObjectAnimator.ofFloat(holder.content_area,	"translationX", sum , 0));
					set.setDuration(300).start();
					arrayList.remove(String.valueOf(position));
				}
			});
			final ImageView picdelete = holder.pic_delete;
			//删除点击事件
			holder.pic_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(picdelete, 0.9f);
					arrayList.remove(String.valueOf(position));
					Object pidValue = list.get(position).get("pid");
					// The position is captured when the row is bound. The delete callback later
					// removes the entry that was at that index when clicked.
					DeleteCollection(type,list.get(position).get("gid").toString(),position,pidValue != null ? pidValue.toString() : "");

				}
			});
			
			final Button addbtn = holder.add_btn;
			// 添加进购物车
			holder.add_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(addbtn, 0.9f);
					
					// Goods without a nonzero price are not sent to the cart; a toast explains
					// this instead.
					if (list.get(position).get("price")!=null&&list.get(position).get("price").toString().length()!=0&&Float.parseFloat(list.get(position).get("price").toString())!=0) {
						bool = true;
					}else {
						Toast.makeText(context, context.getResources().getString(R.string.not_priced_nto_cart), Toast.LENGTH_SHORT).show();
						bool = false;
					}
					if (bool) {
						// The request body is
						// {"request":"ADDCAR","param":{mid,uid,gid,pid,token}}; uid comes from the
						// item and the token from Database.USER_MAP.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("mid", Constant.MID);
						map.put("uid", list.get(position).get("uid").toString());
						map.put("gid", list.get(position).get("gid").toString());
						if (list != null&&list.size() != 0&&list.get(position).get("pid")!=null&&!list.get(position).get("pid").equals("")) {
							map.put("pid", list.get(position).get("pid").toString());
						}else {
							map.put("pid", "");
						}
						map.put("token", Database.USER_MAP.get("token"));

						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("request", "ADDCAR");
						hashMap.put("param", map);

						String json = JsonHelper.toJson(hashMap);
						// The task is given the colleciton_layout view of the hosting activity, so
						// the context must be an Activity holding that id.
						AddGoodsTask addGoodsTask = new AddGoodsTask("",context,(ViewGroup) ((Activity) context).findViewById(R.id.colleciton_layout),json);
						addGoodsTask.execute(new TaskCallback() {

							@Override
							public void onSucceed() {
								
								// The local cart count is stored in preferences under the
								// phone_account value. Both branches store cartCount + 1, e.g. 0
								// becomes 1 and 3 becomes 4.
								String phone_account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
								//获取设置个人账号相应的数据
								int cartCount = PreferenceHelper.getMyPreference().getSetting().getInt(phone_account, 0);
								if(cartCount!=0){
									//商品数量+1
									PreferenceHelper.getMyPreference().getEditor().putInt(phone_account, cartCount + 1).commit();
								}
								else{
									PreferenceHelper.getMyPreference().getEditor().putInt(phone_account, 1).commit();
								}
								
								// Yes finishes the current activity and then opens the cart; no
								// leaves the user on this screen.
								CommonDialog.two(context, context.getResources().getString(R.string.have_to_cart), context.getResources().getString(R.string.warm_prompt), false,
										context.getResources().getString(R.string.go_shopping_cart), context.getResources().getString(R.string.stay_in_this),
										new DialoListener() {

											@Override
											public void yes() {
												((Activity) context).finish();
												Intent intent = new Intent(context, ShoppingCartActivity.class);
												context.startActivity(intent);
											}

											@Override
											public void no() {
											}

										});
							}

							@Override
							public void onFailed() {
								// The failure text joins two resource strings.
								Toast.makeText(context, context.getResources().getString(R.string.add_to_cart)+context.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			
		}else if (type.equals("2")) {
			// All three thumbnails are hidden first, and each one is shown only if threegood has
			// an entry for it.
			holder.mall_brand_item_goods_log.setVisibility(View.INVISIBLE);
			holder.mall_brand_item_goods_log2.setVisibility(View.INVISIBLE);
			holder.mall_brand_item_goods_log3.setVisibility(View.INVISIBLE);
			
			if (list != null&&list.size() != 0&&list.get(position).get("pic")!=null&&!list.get(position).get("pic").equals("")) {
				ServiceDialog.setPicture(list.get(position).get("pic").toString(), holder.mall_brand_item_log, ImageView.ScaleType.FIT_CENTER);
			}
			if (list != null&&list.size() != 0&&list.get(position).get("app_name")!=null&&!list.get(position).get("app_name").equals("")) {
				holder.mall_brand_item_name.setText(list.get(position).get("app_name").toString());
			}
			// A discount that is not empty and not "0" gives the pink preferential badge;
			// otherwise the badge uses the new-arrival text and color.
			if (list != null&&list.size() != 0&&list.get(position).get("discount")!=null&&!list.get(position).get("discount").equals("")&&list.get(position).get("discount").toString().length()!=0&&!list.get(position).get("discount").toString().equals("0")) {
				holder.mall_brand_item_message_log.setBackgroundColor(0xFFE458B3);
				holder.mall_brand_item_message_log.setText(context.getResources().getString(R.string.preferential));
			}else {
				holder.mall_brand_item_message_log.setBackgroundColor(context.getResources().getColor(R.color.title_background_color4));
				holder.mall_brand_item_message_log.setText(context.getResources().getString(R.string.on_the_new));
			}
			if (list != null&&list.size() != 0&&list.get(position).get("threegood")!=null&&!list.get(position).get("threegood").equals("")) {
				
				// An unchecked cast; a threegood value that is not a list throws
				// ClassCastException.
				ArrayList<LinkedHashTreeMap<String, Object>> threegood = (ArrayList<LinkedHashTreeMap<String, Object>>) list.get(position).get("threegood");
				if (threegood != null&&threegood.size() !=0) {
					// The loop stops at the end of the list or after three entries; k 0, 1 and 2
					// map to the three image views in order.
					for (int k = 0; k < threegood.size()&&k!=3;k++) {
						
						if (k == 0) {
							holder.mall_brand_item_goods_log.setVisibility(View.VISIBLE);
							addGoods(threegood, k, holder.mall_brand_item_goods_log);
						}else if (k == 1) {
							holder.mall_brand_item_goods_log2.setVisibility(View.VISIBLE);
							addGoods(threegood, k, holder.mall_brand_item_goods_log2);
						}else if (k == 2) {
							holder.mall_brand_item_goods_log3.setVisibility(View.VISIBLE);
							addGoods(threegood, k, holder.mall_brand_item_goods_log3);
						}
					}
				}
			}
			final RelativeLayout brandItemLay = holder.mall_brand_item_lay;
			holder.mall_brand_item_lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//原地缩放动画
					ServiceDialog.ButtonClickZoomInAnimation(brandItemLay,0.9f);
					// The row and the "more" text both open the store screen with the same
					// position and list.
					ActivityJump.startIntent(position, context, HomeStoreActivity.class, "HOMESHOP", list,null);
				}
			});
			
			final TextView moreDynamic = holder.mall_brand_more_dynamic;
			holder.mall_brand_more_dynamic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//原地缩放动画
					ServiceDialog.ButtonClickZoomInAnimation(moreDynamic,0.9f);
					ActivityJump.startIntent(position, context, HomeStoreActivity.class, "HOMESHOP", list,null);
				}
			});
		}
		 
		
		return convertView;
	}
	
	/**
	 * Fields for both layouts; only those of the adapter's type are filled.
	 */
	public static class ViewHolder {
		public RelativeLayout click_lay;
		public RelativeLayout content_area;
		public TextView name;
		public TextView price;
		public TextView price2;
		public TextView attribute;
		public Button delete_btn;
		public Button add_btn;
		public ImageView icon;
		public ImageView delete_pic;
		public ImageView pic_delete;
		public RelativeLayout send_integral_price_title;//赠送积分补头
		public TextView send_integral_unit;
		public TextView send_integral_price;
		public RelativeLayout the_integral_price_title;//消耗积分补头
		public TextView the_integral_unit;
		public TextView the_integral_price;
		public RelativeLayout mall_brand_item_lay;
		public ImageView mall_brand_item_log;
		public TextView mall_brand_item_name;
		public TextView mall_brand_item_message_log;
		public ImageView mall_brand_item_goods_log;
		public ImageView mall_brand_item_goods_log2;
		public ImageView mall_brand_item_goods_log3;
		public TextView mall_brand_more_dynamic;
	}
	
	/**
	 * Sets a thumbnail's image and its click-through to goods details. The index must be in range.
	 * When the entry is null or empty, nothing is set, and the icon keeps the listener from an
	 * earlier bind.
	 */
	public void addGoods(final ArrayList<LinkedHashTreeMap<String, Object>> goods_list,final int index,final ImageView icon){
		if (goods_list != null&&goods_list.get(index)!=null&&goods_list.get(index).size()!=0) {
			
			if (goods_list.get(index).get("picture")!=null&&goods_list.get(index).get("picture").toString().length()!=0&&!goods_list.get(index).get("picture").toString().equals("")) {
				ServiceDialog.setPicture(goods_list.get(index).get("picture").toString(), icon, ImageView.ScaleType.CENTER_CROP);
			}
			icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//原地缩放动画
					ServiceDialog.ButtonClickZoomInAnimation(icon,0.9f);
					Intent intent = new Intent();
					intent.setClass(context, GoodsDetailsActivity.class);
					intent.putExtra("gid", goods_list.get(index).get("gid").toString());
					intent.putExtra("from", "MyShopListGoods");
					// Logs the whole goods list on each click.
					Log.i("resultString", "map == "+String.valueOf(goods_list));
					context.startActivity(intent);
				}
			});
		}
	}
	
	//删除接口
	public void DeleteCollection(String type,String oid,final int position,String pid) {
		// The request body is {"request":"FAVDEL","param":{mid,token,type,oid,pid}}, where oid is
		// the goods or store id.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);// 商店ID号
		map.put("token", Database.USER_MAP.get("token"));
		map.put("type", type); // 1.商品 2.店铺
		map.put("oid", oid);// 商品或店铺ID号
		map.put("pid", pid);//商品规格

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "FAVDEL");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);
		// remove(Object) later drops the first entry equal to this map, so a shift in indexes
		// while the request runs does not matter.
		final LinkedHashTreeMap<String, Object> item = list.get(position);
		// The progress container is looked up on Database.currentActivity, not on this adapter's
		// context.
		DeleteCollectionTask deleteGoodsTask = new DeleteCollectionTask("", context,
				(ViewGroup) Database.currentActivity.findViewById(R.id.colleciton_layout), json);
		deleteGoodsTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				
				Toast.makeText(context, context.getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
				// This removes the entry captured when the request was sent and then rebinds
				// every row.
				list.remove(item);
				notifyDataSetChanged();
			}

			@Override
			public void onFailed() {
				
				// On failure the list and the rows are left as they are.
				Toast.makeText(context, context.getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
