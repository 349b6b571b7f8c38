/*
 * Renders a shopping cart grouped by shop. Each list row is one shop, and getView inflates one
 * child view per cart item into that row, binding name, spec, count, image, prices and points.
 * Selection state lives in two shared maps on Database: MALL_isCheckedMap (shop position to item
 * index to Boolean) and MALL_isCheckedMapID (shop position to item index to that index as a
 * string). The shop and item checkboxes write these maps, and the price total reads them. Plus,
 * minus and delete buttons send NUMEDIT or CARCUT requests through background tasks; on success
 * they update the local data, re-index the selection maps, refresh and signal the handler with
 * message 0. The but_List flags switch between an edit mode with delete buttons and a checkout
 * mode with selection boxes and a per-shop checkout button that opens MyCheckOrderActivity with
 * the selected total.
 */
package com.mx.talbetia.lord.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddOrDecreaseGoodsTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.DeleteGoodsTask;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 继承BaseAdapter
 */
public class MallShopCarGoodsAdapter extends BaseAdapter{
	/**
	 * Used for inflating, resources, toasts and starting activities; getView and the task setup
	 * cast it to Activity, so it must be one.
	 */
	private Context context = null;
	private LayoutInflater mInflater = null;
	/**
	 * One map per shop; getView reads its "app_name", "cartList" (a list of item maps) and "uid"
	 * keys, and the count buttons write new counts straight into these item maps.
	 */
	private ArrayList<LinkedHashTreeMap<String,Object>> list;
	/**
	 * Receives an empty message 0 after every item selection change, successful count change and
	 * successful delete.
	 */
	private Handler handler;
	/**
	 * Mode flags: containing "but_List" means edit mode (delete buttons, hidden checkout),
	 * containing "no_but_List" means checkout mode; it is read on every bind and image click, so
	 * changing its contents and refreshing switches mode.
	 */
	private ArrayList<String>  but_List;
	/**
	 * DecimalFormat rounds extra digits half-even by default, so 3.456 is shown as 3.46.
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.
	/**
	 * 构造函数
	 * @param context
	 * @param list
	 */
	public MallShopCarGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String,Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Both lists are stored by reference, so later changes made to them by the caller show on the
	 * next refresh.
	 */
	public MallShopCarGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String,Object>> list,ArrayList<String> but_List,Handler handler) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.but_List = but_List;
		this.handler = handler;
	}


	/**
	 * A null list shows as empty rather than failing.
	 */
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are plain positions, so they shift when a shop is removed and are not stable.
	 */
	public long getItemId(final int position) {
		return position;
	}


	/**
	 * Binds one shop row: reuses or creates the ViewHolder, sets the shop checkbox from the item
	 * flags, rebuilds all item views, sums count times price over the selected items, and wires
	 * the checkout button with that total.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		//声明一个存放店铺详情的类
		final ViewHolder holder;
		//初始化内容布局
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shopping_car_item, null);
			holder.check_selected = (CheckBox) convertView.findViewById(R.id.check_selected);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);//店铺名
			holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);//整个商品列表布局

			holder.sum_price = (TextView) convertView.findViewById(R.id.sum_price);
			holder.mall_shopcar_buy_num = (TextView) convertView.findViewById(R.id.mall_shopcar_buy_num);
			holder.to_buy = (RelativeLayout) convertView.findViewById(R.id.to_buy);

			// The holder is stored on the view so a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if(list!=null&&list.size()!=0&&list.get(position).get("app_name")!=null&&!list.get(position).get("app_name").equals("")){
			holder.store_name.setText(list.get(position).get("app_name").toString());//店铺名
		}

		// Clearing the listener first keeps the setChecked calls below from firing the listener
		// left over from the shop this recycled view showed before.
		holder.check_selected.setOnCheckedChangeListener(null);
		//根据是否选中来改变选择图片
		if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0 && Database.MALL_isCheckedMap.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMap.get(String.valueOf(position)).equals("")) {
			// Shop box state from item flags: no true value means unchecked, no false value means
			// checked, and a mix stays unchecked; e.g. {"0":true,"1":false} gives unchecked,
			// {"0":true,"1":true} gives checked.
			if (!Database.MALL_isCheckedMap.get(String.valueOf(position)).containsValue(true)) {
				holder.check_selected.setChecked(false);
			} else if (!Database.MALL_isCheckedMap.get(String.valueOf(position)).containsValue(false)) {
				holder.check_selected.setChecked(true);
			} else if (Database.MALL_isCheckedMap.get(String.valueOf(position)).containsValue(false)) {
				holder.check_selected.setChecked(false);
			}
		}


		// The shop checkbox only changes stored state when the shop has a non-empty cartList.
		holder.check_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(list!=null&&list.size()!=0&&list.get(position).get("cartList")!=null&&!list.get(position).get("cartList").equals("")&&list.get(position).get("cartList").toString().length()!=0){
					// Checking selects the whole shop by replacing both maps for this position
					// with fresh ones, every index k flagged true and recorded as ID k; for three
					// items that gives flags 0 to 2 all true and IDs {"0":"0","1":"1","2":"2"}.
					if(isChecked){
						HashMap<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
						HashMap<String, String> isCheckedMapID = new HashMap<String, String>();
						for (int k = 0; k < ((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).size(); k++) {
							isCheckedMap.put(String.valueOf(k), true);
							isCheckedMapID.put(String.valueOf(k), String.valueOf(k));
						}
						Database.MALL_isCheckedMap.put(String.valueOf(position), isCheckedMap);
						Database.MALL_isCheckedMapID.put(String.valueOf(position), isCheckedMapID);
					}else{
						if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0 && Database.MALL_isCheckedMap.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMap.get(String.valueOf(position)).equals("")) {
							// Unchecking clears items only when all were selected; a partly
							// selected shop keeps its item choices, since its box is already shown
							// unchecked.
							if(!Database.MALL_isCheckedMap.get(String.valueOf(position)).containsValue(false)){//此时是全部选中状态
								HashMap<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
								for (int k = 0; k < ((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).size(); k++) {
									isCheckedMap.put(String.valueOf(k), false);
									Database.MALL_isCheckedMapID.get(String.valueOf(position)).remove(String.valueOf(k));//如果是现在处于全选状态，取消选择，就要删除掉对应的ID
								}
								Database.MALL_isCheckedMap.put(String.valueOf(position), isCheckedMap);
							}
						}
					}
				}

				// Refreshing rebinds every row so item boxes and totals follow the new flags;
				// unlike item clicks, this path sends no handler message.
				notifyDataSetChanged();

			}
		});
		//编辑状态下隐藏去结算按钮，结算状态下显示
		if (but_List.contains("but_List")) {
			holder.to_buy.setVisibility(View.INVISIBLE);//编辑状态
		}
		if (but_List.contains("no_but_List")) {
			holder.to_buy.setVisibility(View.VISIBLE);//结算状态
		}

		// Running totals for this shop, reset on every bind and filled only from selected items in
		// the loop below.
		float single_price = 0.00f;//单个商品价格
		int single_count = 0;//商品的数量
		float sum_price = 0.00f;//商品总价
		int sum_number = 0;//商品总数量
		//声明一个存放商品详情的类---3级
		ArrayList<LinkedHashTreeMap<String,Object>> cartList = new ArrayList<LinkedHashTreeMap<String,Object>>();

		//取出店铺中的商品信息
		if(list!=null&&list.size()!=0&&list.get(position).get("cartList")!=null&&!list.get(position).get("cartList").equals("")&&list.get(position).get("cartList").toString().length()!=0){
			 // The cast requires cartList to be an ArrayList; any other type throws
			 // ClassCastException here.
			 cartList = (ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList");//三级---某处店铺的商品列表
		}else{
			cartList = null;//店铺里没有商品数据
		}
		// Requires context to be an Activity; the cast fails for any other Context.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		// Item views are rebuilt on every bind, so the children of a recycled row must be removed
		// first or items of the previous shop would stay.
		holder.item_layout.removeAllViews();

		//开始遍历店铺里商品详情数据
		if(cartList!=null&&cartList.size()!=0){
			for (int i = 0; i < cartList.size(); i++) {
				final int newposition = i;
				View view = inflater.inflate(R.layout.shopping_car_listview_item, null);
				CheckBox choose = (CheckBox) view.findViewById(R.id.choose);//商品选择
				ImageView delete_btn = (ImageView) view.findViewById(R.id.delete_btn);//删除
				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.goods_image_lay);//图片布局
				ImageView icon = (ImageView) view.findViewById(R.id.goods_image);//图标
				TextView name = (TextView) view.findViewById(R.id.name);//项目名字
				TextView attribute = (TextView) view.findViewById(R.id.attribute);//项目属性
				TextView price2 = (TextView) view.findViewById(R.id.price2);//原来的价格
				TextView price = (TextView) view.findViewById(R.id.price);//现在的价格
				TextView decrease = (TextView) view.findViewById(R.id.decrease);//减
				TextView add = (TextView) view.findViewById(R.id.add);//加
				TextView num = (TextView) view.findViewById(R.id.numb);//商品数量
				RelativeLayout send_integral_price_title=(RelativeLayout) view.findViewById(R.id.send_integral_price_title);//赠送积分
				TextView send_integral_unit=(TextView)view.findViewById(R.id.send_integral_unit);//积分单位
				TextView send_integral_price=(TextView) view.findViewById(R.id.send_integral_price);//积分的数量
				RelativeLayout the_integral_price_title=(RelativeLayout) view.findViewById(R.id.the_integral_price_title);//抵扣积分
				TextView the_integral_unit=(TextView) view.findViewById(R.id.the_integral_unit);
				TextView the_integral_price=(TextView) view.findViewById(R.id.the_integral_price);
				// Defaults for each new item view: spec and original price hidden, both points
				// rows gone, so an item lacking those fields shows only what it has.
				attribute.setVisibility(View.INVISIBLE);//先把属性区域隐藏掉
				price2.setVisibility(View.INVISIBLE);
				price.setVisibility(View.VISIBLE);
				price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原来的价格加删除线
				send_integral_price_title.setVisibility(View.GONE);//积分布局
				the_integral_price_title.setVisibility(View.GONE);
				if(cartList.get(newposition).get("name")!=null&&!cartList.get(newposition).get("name").equals("")){//商品名字
					name.setText(cartList.get(newposition).get("name").toString());//商品名称
				}

				if(cartList.get(newposition).get("value")!=null&&!cartList.get(newposition).get("value").equals("")){//规格
					attribute.setVisibility(View.VISIBLE);//显示
					attribute.setText(cartList.get(newposition).get("value").toString());//项目属性
				}

				if(cartList.get(newposition).get("count")!=null&&!cartList.get(newposition).get("count").equals("")){//数量
					num.setText(cartList.get(newposition).get("count").toString());//数量
				}

				String pic = "";
				if(cartList.get(newposition).get("picture")!=null&&!cartList.get(newposition).get("picture").equals("")){//图片
					pic = cartList.get(newposition).get("picture").toString();
				}
				ServiceDialog.setPicture(pic, icon, ImageView.ScaleType.CENTER_CROP);
				// Prices only show when price parses to non-zero; when dprice is also non-zero it
				// is shown as the current price with price struck through, e.g. price 20 and
				// dprice 15 show 15 next to a struck 20.
				if(cartList.get(newposition).get("price")!=null&&!cartList.get(newposition).get("price").equals("")&&cartList.get(newposition).get("price").toString().length()!=0&&Float.parseFloat(cartList.get(newposition).get("price").toString())!=0){
					if(cartList.get(newposition).get("dprice")!=null&&!cartList.get(newposition).get("dprice").equals("")&&cartList.get(newposition).get("dprice").toString().length()!=0&&Float.parseFloat(cartList.get(newposition).get("dprice").toString())!=0){//dprice有值，才显示原价，否则只显示现在的价格
						price.setText(context.getResources().getString(R.string.currency_symbol)+cartList.get(newposition).get("dprice").toString());//现在的价格
						price2.setText(context.getResources().getString(R.string.currency_symbol)+cartList.get(newposition).get("price").toString());//原来的价格
						price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原来的价格加删除线
						price2.setVisibility(View.VISIBLE);
					}else{//没有原来的价格，所以不显示原来的价格
						price.setText(context.getResources().getString(R.string.currency_symbol)+cartList.get(newposition).get("price").toString());//现在的价格
						price2.setVisibility(View.GONE);
					}
				}
				if(cartList.get(newposition).get("qmjifen")!=null&&!cartList.get(newposition).get("qmjifen").equals("")){
					// The cast assumes qmjifen is stored as a String; the sign picks the row: 0 or
					// more shows the award row, below zero the consumption row, both with the
					// absolute value, so "-50" shows 50 under consumption.
					String point=(String)cartList.get(newposition).get("qmjifen");
					if(point!=null&&!point.equals("")){
						try{
							int pointInteger=Integer.valueOf(point);
							int pointIntegerAbs= Math.abs(pointInteger);
							if(pointInteger>=0){
								send_integral_unit.setText(context.getResources().getString(R.string.award_points));//返积分
								send_integral_price.setText(""+pointIntegerAbs);//赠送积分的数量
								send_integral_price_title.setVisibility(View.VISIBLE);
								}else{
								the_integral_price_title.setVisibility(View.VISIBLE);
								the_integral_unit.setText(context.getResources().getString(R.string.consumption_integral));
								the_integral_price.setText(""+pointIntegerAbs);
							}
						}catch(Exception e){
							send_integral_price_title.setVisibility(View.GONE);
							the_integral_price_title.setVisibility(View.GONE);
						}

					}else{
						send_integral_price_title.setVisibility(View.GONE);
						the_integral_price_title.setVisibility(View.GONE);
					}
				}

				// Restores the item box from this shop's flags; items with no entry keep the state
				// the layout gives them.
				if(Database.MALL_isCheckedMap!=null&&Database.MALL_isCheckedMap.size()!=0&&Database.MALL_isCheckedMap.get(String.valueOf(position))!=null&&!Database.MALL_isCheckedMap.get(String.valueOf(position)).equals("")&&Database.MALL_isCheckedMap.get(String.valueOf(position)).containsKey(String.valueOf(newposition))){
					choose.setChecked(Database.MALL_isCheckedMap.get(String.valueOf(position)).get(String.valueOf(newposition)));
				}

				//如果是在编辑页面，显示的是删除按钮，否则显示的是选择按钮
				if(but_List.contains("but_List")){
					choose.setVisibility(View.INVISIBLE);//非结算状态，即是编辑状态
					delete_btn.setVisibility(View.VISIBLE);//显示删除按钮
				}
				if(but_List.contains("no_but_List")){
					choose.setVisibility(View.VISIBLE);//结算状态
					delete_btn.setVisibility(View.INVISIBLE);//删除按钮未显示
				}
				//商品的选择
				choose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A CheckBox toggles itself before the click listener runs, so isChecked
						// already reports the new state.
						if (((CheckBox) v).isChecked()) {
							// Only maps that already exist for this shop are updated; with no
							// entry for the shop nothing is stored.
							if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0 && Database.MALL_isCheckedMap.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMap.get(String.valueOf(position)).equals("")) {
								Database.MALL_isCheckedMap.get(String.valueOf(position)).put(String.valueOf(newposition), true);
							}
							if (Database.MALL_isCheckedMapID != null && Database.MALL_isCheckedMapID.size() != 0 && Database.MALL_isCheckedMapID.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMapID.get(String.valueOf(position)).equals("")) {
								Database.MALL_isCheckedMapID.get(String.valueOf(position)).put(String.valueOf(newposition), String.valueOf(newposition));//选中则记录ID
							}
						} else {
							if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0 && Database.MALL_isCheckedMap.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMap.get(String.valueOf(position)).equals("")) {
								Database.MALL_isCheckedMap.get(String.valueOf(position)).put(String.valueOf(newposition), false);
							}
							if (Database.MALL_isCheckedMapID != null && Database.MALL_isCheckedMapID.size() != 0 && Database.MALL_isCheckedMapID.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMapID.get(String.valueOf(position)).equals("")) {
								Database.MALL_isCheckedMapID.get(String.valueOf(position)).remove(String.valueOf(newposition));//ID不选则，删除掉ID
							}
						}
						notifyDataSetChanged();//刷新店铺里的商品选择
						// Signals the owner with message 0 after the selection change.
						handler.sendEmptyMessage(0);//点击处理
					}
				});
				//商品id
				final String id = cartList.get(newposition).get("id").toString();
				//商品count
				final String count = cartList.get(newposition).get("count").toString();
				//商品的规格ID
				final String pid = cartList.get(newposition).get("pid").toString();
				//删除---单个删除
				delete_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ServiceDialog.ButtonClickZoomInAnimation(v,0.85f);
						Map<String,String> map = new HashMap<String, String>();//字符串数据
						map.put("mid", Constant.MID);//会员id
						map.put("gid", id);//商品ID
						map.put("pid", pid);//商品规格ID
						map.put("token", Database.USER_MAP.get("token"));//TOKEN
						// Items without a type are sent as type "1"; the count buttons and the
						// image click use the same default.
						if(((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type")!=null&&!((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type").equals("")){
							map.put("type", (String) ((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type"));//商品类型
						}else{
							map.put("type", "1");
						}
						Map<String, Object> RequestMap = new HashMap<String, Object>();
						// The request body is
						// {"request":"CARCUT","param":{mid,gid,pid,token,type}}, serialized by
						// JsonHelper.
						RequestMap.put("request", "CARCUT");//APP端请求协议
						RequestMap.put("param", map);//参数封装
						String json = JsonHelper.toJson(RequestMap);
						// The task is given the page root found by R.id.mall_shop_car_page in the
						// hosting Activity.
						DeleteGoodsTask calcCountTask = new DeleteGoodsTask("",context,(ViewGroup) ((Activity) context).findViewById(R.id.mall_shop_car_page),json);
						calcCountTask.execute(new TaskCallback() {
							@Override
							public void onSucceed() {
								// On success the item is removed from Database.MALL_SHOPCAR_LIST
								// at the captured shop and item indices, which assumes that list
								// has the same layout as this adapter's data.
								if(Database.MALL_SHOPCAR_LIST!=null&&Database.MALL_SHOPCAR_LIST.get(position)!=null&&Database.MALL_SHOPCAR_LIST.get(position).get("cartList")!=null){
									((ArrayList)Database.MALL_SHOPCAR_LIST.get(position).get("cartList")).remove(newposition);//某个店铺所有的商品里面的某个商品
								}
								// An emptied shop is dropped, and both shop-keyed maps shift down
								// so later shops keep their selections: deleting shop 1 of three
								// moves shop 2's entries to key "1".
								if(Database.MALL_SHOPCAR_LIST.get(position).get("cartList")==null||Database.MALL_SHOPCAR_LIST.get(position).get("cartList").equals("")||((ArrayList)Database.MALL_SHOPCAR_LIST.get(position).get("cartList")).size()==0){
									Database.MALL_SHOPCAR_LIST.remove(position);//店铺里没有商品了，移除该店铺
									removeIndexKey(Database.MALL_isCheckedMap, position);
									removeIndexKey(Database.MALL_isCheckedMapID, position);
								}else{

								// The flag and ID for the deleted index are dropped and later
								// indices move down by one, so the removed item no longer counts
								// toward the total.
								if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0 && Database.MALL_isCheckedMap.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMap.get(String.valueOf(position)).equals("")) {
									// E.g. flags {"0":true,"1":false,"2":true} with item 1 deleted
									// become {"0":true,"1":true}.
									removeIndexKey(Database.MALL_isCheckedMap.get(String.valueOf(position)), newposition);//如果有key，就直接删除
								}
								if (Database.MALL_isCheckedMapID != null && Database.MALL_isCheckedMapID.size() != 0 && Database.MALL_isCheckedMapID.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMapID.get(String.valueOf(position)).equals("")) {
									// removeIndexID also rewrites values so each ID equals its key
									// again, which the total's containsValue check relies on.
									removeIndexID(Database.MALL_isCheckedMapID.get(String.valueOf(position)), newposition);//如果有ID，就直接删除
								}
								}
								// Signals message 0 before the rebind.
								handler.sendEmptyMessage(0);
								notifyDataSetChanged();//刷新，不然老是显示刚才的值

							}

							@Override
							public void onFailed() {
								// The failure path leaves the cart data and selection maps
								// untouched.
								Toast.makeText(context, context.getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
							}
						});

					}
				});
				//减
				decrease.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						ServiceDialog.ButtonClickZoomInAnimation(v,0.75f);
						// A count of "1" is never decreased here, so this button cannot take an
						// item below 1.
						if(!count.equals("1")){
							String mark = "-";
							String type = "";
							if(((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type")!=null&&!((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type").equals("")){
								type = (String) ((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type");
							}else{
								type = "1";
							}
							// Clicks are disabled until the request ends, so a second tap cannot
							// send another edit; both success and failure re-enable the button.
							v.setClickable(false);
							//发起网络请求
							Map<String,String> map = new HashMap<String, String>();//字符串数据
							map.put("mid", Constant.MID);//会员id
							map.put("gid", id);//商品ID
							map.put("type", type);//商品类型
							map.put("token", Database.USER_MAP.get("token"));//TOKEN
							map.put("mark", mark);//操作加还是减的符号
							Map<String, Object> RequestMap = new HashMap<String, Object>();
							// Same request shape as the delete, but with "NUMEDIT" and a "mark" of
							// "-" or "+" in place of pid.
							RequestMap.put("request", "NUMEDIT");//APP端请求协议
							RequestMap.put("param", map);//参数封装
							String json = JsonHelper.toJson(RequestMap);
							AddOrDecreaseGoodsTask calcCountTask = new AddOrDecreaseGoodsTask("",context,(ViewGroup) ((Activity) context).findViewById(R.id.mall_shop_car_page),json);
							calcCountTask.execute(new TaskCallback() {
								@Override
								public void onSucceed() {
									// The new count is the value captured at bind time minus one,
									// e.g. "3" becomes "2"; it is written into the item map in
									// list, and the rebind captures the new count for the next
									// tap.
									String count_sum = String.valueOf((Integer.valueOf(count)-1));
									((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).put("count", count_sum);
 									notifyDataSetChanged();
									v.setClickable(true);
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onFailed() {
									// The failure path re-enables the button and shows the toast
									// on the UI thread through Database.currentActivity.
									Database.currentActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											v.setClickable(true);
											Toast.makeText(context,context.getResources().getString(R.string.reduce_failure), Toast.LENGTH_SHORT).show();
										}
									});

								}
							});

						}
					}
				});

				//加
				add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						String type = "";
						if(((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type")!=null&&!((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type").equals("")){
							type = (String) ((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type");
						}else{
							type = "1";
						}
						ServiceDialog.ButtonClickZoomInAnimation(v,0.75f);
						// Disabled while the request is pending, as with the decrease button.
						v.setClickable(false);
						//发起网络请求
						String mark = "+";
						Map<String,String> map = new HashMap<String, String>();//字符串数据
						map.put("mid", Constant.MID);//会员id
						map.put("gid", id);//商品ID
						map.put("type", type);//商品类型
						map.put("token", Database.USER_MAP.get("token"));//TOKEN
						map.put("mark", mark);//操作加还是减的符号
						Map<String, Object> RequestMap = new HashMap<String, Object>();
						RequestMap.put("request", "NUMEDIT");//APP端请求协议
						RequestMap.put("param", map);//参数封装
						String json = JsonHelper.toJson(RequestMap);
						AddOrDecreaseGoodsTask calcCountTask = new AddOrDecreaseGoodsTask("",context,(ViewGroup) ((Activity) context).findViewById(R.id.mall_shop_car_page),json);
						calcCountTask.execute(new TaskCallback() {
							@Override
							public void onSucceed() {
								// Same as the decrease path but adds one, e.g. "3" becomes "4";
								// this code sets no upper limit.
								String count_sum = String.valueOf((Integer.valueOf(count)+1));
								((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).put("count", count_sum);
								notifyDataSetChanged();
								v.setClickable(true);
								handler.sendEmptyMessage(0);
							}

							@Override
							public void onFailed() {
								Database.currentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										v.setClickable(true);
										Toast.makeText(context,context.getResources().getString(R.string.add_failure), Toast.LENGTH_SHORT).show();
									}
								});

							}
						});
					}
				});

				//点击图片的跳转
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ServiceDialog.ButtonClickZoomInAnimation(v,0.92f);
						// In edit mode the image opens nothing and only shows a toast.
						if (but_List.contains("but_List")) {
							Toast.makeText(context, context.getResources().getString(R.string.edit_state), Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(context, GoodsDetailsActivity.class);//商品详情
							intent.putExtra("gid",id);//商品ID
							//处理在购物车和我的积分兑换中的商品详情
							String type = "";
							if(((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type")!=null&&!((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type").equals("")){
								type = (String) ((ArrayList<LinkedHashTreeMap<String,Object>>)list.get(position).get("cartList")).get(newposition).get("type");
							}else{
								type = "1";
							}
							// The type picks the "from" extra: "1" gives shopping_car, "2" vip and
							// "3" integration; any other type sends no "from" extra.
							if(type.equals("1")){
								intent.putExtra("from","shopping_car");
							}else if(type.equals("2")){
								intent.putExtra("from","vip");
							}else if(type.equals("3")){
								intent.putExtra("from","integration");
							}
							//处理规格问题
							if(pid!=null&&!pid.equals("")){
								intent.putExtra("pid",pid);//规格ID
							}else{
								intent.putExtra("pid","");//为空的规格ID
							}

							context.startActivity(intent);
						}
					}
				});

				//是否选中
				if(cartList.get(newposition).get("count")!=null&&!cartList.get(newposition).get("count").equals("")&&cartList.get(newposition).get("count").toString().length()!=0){
					// The count is parsed for every item, but the total only uses it when the item
					// is selected.
					single_count = Integer.valueOf(cartList.get(newposition).get("count").toString());
				}
				// An item counts as selected when its index appears among this shop's ID values;
				// the Boolean flag in MALL_isCheckedMap is not consulted here.
				if (Database.MALL_isCheckedMapID != null && Database.MALL_isCheckedMapID.size() != 0 && Database.MALL_isCheckedMapID.get(String.valueOf(position)) != null && !Database.MALL_isCheckedMapID.get(String.valueOf(position)).equals("") && Database.MALL_isCheckedMapID.get(String.valueOf(position)).containsValue(String.valueOf(newposition))) {
					// The per-item amount is count times dprice when dprice is above zero, else
					// count times price, and 0 when price is missing or not positive. E.g. count
					// 2, price 20, dprice 15 adds 30; count 2 with no dprice adds 40.
					if(cartList.get(newposition).get("price")!=null&&!cartList.get(newposition).get("price").equals("")&&cartList.get(newposition).get("price").toString().length()!=0&&Float.parseFloat(cartList.get(newposition).get("price").toString())>0){
						if(cartList.get(newposition).get("dprice")!=null&&!cartList.get(newposition).get("dprice").equals("")&&Float.valueOf(cartList.get(newposition).get("dprice").toString())>0){//优惠价
							single_price = single_count*Float.valueOf(cartList.get(newposition).get("dprice").toString());
						}else{
							single_price = single_count*Float.valueOf(cartList.get(newposition).get("price").toString());
						}
					}else{
						single_price = 0.00f;
					}
					sum_price = sum_price + single_price;
					sum_number = sum_number +single_count;
				}

				holder.item_layout.addView(view);
			}
		}

		//选择则改变颜色
		if(sum_price != 0.00f){
			holder.to_buy.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ellipse_red_background_bg));
			holder.sum_price.setTextColor(context.getResources().getColor(R.color.font_little_red_color));
		}else{
			holder.to_buy.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ellipse_darkgrey_background_bg2));
			holder.sum_price.setTextColor(context.getResources().getColor(R.color.font_color));
		}
		holder.sum_price.setText(context.getResources().getString(R.string.currency_symbol)+decimalFormat.format(sum_price));
		// Shows the selected item quantity as "(n)", e.g. selected counts 2 and 3 give "(5)".
		holder.mall_shopcar_buy_num.setText("("+sum_number+")");
		// Final copy so the checkout listener sees this bind's total.
		final float sum_price2 = sum_price;//总价
		//去结算
		holder.to_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(v,0.9f);
				// Checkout needs a non-zero total, at least one selected ID for this shop and a
				// non-empty uid; a missing uid does nothing and shows no toast.
				if(sum_price2!=0.00f){
					if(Database.MALL_isCheckedMapID==null||Database.MALL_isCheckedMapID.size()==0||Database.MALL_isCheckedMapID.get(String.valueOf(position))==null||Database.MALL_isCheckedMapID.get(String.valueOf(position)).equals("")||Database.MALL_isCheckedMapID.get(String.valueOf(position)).size()==0){//此店铺没有选中的商品
						Toast.makeText(context,context.getResources().getString(R.string.toast_reminder_colourful7),Toast.LENGTH_SHORT).show();
					}else{
						if(list!=null&&list.size()!=0&&list.get(position).get("uid")!=null&&!list.get(position).get("uid").equals("")){
							Intent shopcar_intent = new Intent(context, MyCheckOrderActivity.class);
							shopcar_intent.putExtra("from","shoppingcar");
							shopcar_intent.putExtra("sum",sum_price2);//总价
							shopcar_intent.putExtra("uid",list.get(position).get("uid").toString());//商铺ID
							// Position is passed as a String extra, while sum is a float extra.
							shopcar_intent.putExtra("position",String.valueOf(position));//position
							context.startActivity(shopcar_intent);
						}
					}
				}else{
					Toast.makeText(context,context.getResources().getString(R.string.toast_reminder_colourful7), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}


	/**
	 * Removes the entry at index and moves each higher integer key down by one, so keys stay
	 * aligned with the list after a removal. All keys must be integer strings. Example:
	 * {"0":a,"1":b,"2":c} with index 1 becomes {"0":a,"1":c}; gaps are kept, so {"0":a,"3":d} with
	 * index 0 becomes {"2":d}.
	 */
	private static <V> void removeIndexKey(Map<String, V> map, int index) {
		if (map == null) return;
		map.remove(String.valueOf(index));
		int max = -1;
		// The maximum is taken after the removal; on an empty map it stays -1 and the shift loop
		// does nothing.
		for (String key : map.keySet()) max = Math.max(max, Integer.parseInt(key));
		for (int k = index + 1; k <= max; k++) {
			V value = map.remove(String.valueOf(k));
			if (value != null) map.put(String.valueOf(k - 1), value);
		}
	}

	/**
	 * Shifts like removeIndexKey, then sets each value to its key, so {"0":"0","2":"2"} with index
	 * 1 becomes {"0":"0","1":"1"}.
	 */
	private static void removeIndexID(Map<String, String> map, int index) {
		if (map == null) return;
		removeIndexKey(map, index);
		// Setting values through entrySet during iteration is allowed, because it does not change
		// the map's structure.
		for (Map.Entry<String, String> entry : map.entrySet()) entry.setValue(entry.getKey());
	}

	//声明店铺详情的类
	public static class ViewHolder {
		/**
		 * Shop-level select-all box.
		 */
		public CheckBox check_selected;
		public TextView  store_name;//商铺名
		public LinearLayout item_layout;//商品列表

		public TextView sum_price;//总价
		public TextView mall_shopcar_buy_num;//商品总数量
		public RelativeLayout to_buy;//去结算
	}
}
