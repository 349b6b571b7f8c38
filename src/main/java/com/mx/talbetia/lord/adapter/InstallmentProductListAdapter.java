/*
 * Shows a list of VIPGoodsVo items two per row, so list position p covers the goods at indexes 2p
 * and 2p + 1. getView caches both halves' views in a ViewHolder and fills each visible half
 * through addGoods. On the last row of an odd-length list it hides the right half. For each newly
 * inflated row view, a pre-draw listener that runs once sets both image areas' heights to the left
 * area's measured width, with a 145dp floor. addGoods binds the name, the formatted price and the
 * picture, and makes the half open the goods details screen for that item's id.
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
import com.mx.talbetia.lord.ui.activity.bean.VIPGoodsVo;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentGoodsDetailsActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/************************************************************************
 * 【本类介绍】:<br>分期商品主页一行显示2个商品的适配器
 * 【备注说明】:处理item左右两边（可能会出现的空布局，用于凑齐2个item）<br>
 ************************************************************************
 */

public class InstallmentProductListAdapter extends BaseAdapter {

	/** 商品列表 */
	private ArrayList<VIPGoodsVo> list;
	/** 修饰文本格式 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private LayoutInflater mInflater = null;
	/** 上下文 */
	private Context context;
	/** item布局控件宽度px */
	private int width;
	/** item布局控件宽度取整后的px值 */
	private int sum_width;

	public InstallmentProductListAdapter(Context context,
	                                     ArrayList<VIPGoodsVo> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 5 goods give 5 / 2 = 2, plus 1, so 3 rows; a null list gives 0.
		return list != null ? (list.size() % 2 == 0)
				? (list.size() / 2) : (list.size() / 2) + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.installment_product_list_item, null);

			holder.product_list_item_child = (RelativeLayout)
					convertView.findViewById(R.id.product_list_item_child);

			holder.lay = (RelativeLayout) convertView.findViewById(R.id.lay);

			holder.product_list_item_log = (ImageView) convertView.
					findViewById(R.id.product_list_item_log);

			holder.product_list_item_name = (TextView)
					convertView.findViewById(R.id.product_list_item_name);

			holder.product_list_item_price = (TextView)
					convertView.findViewById(R.id.product_list_item_price);

			holder.product_list_item_point = (TextView)
					convertView.findViewById(R.id.product_list_item_point);

			holder.product_list_item_child2 = (RelativeLayout)
					convertView.findViewById(R.id.product_list_item_child2);

			holder.lay2 = (RelativeLayout) convertView.findViewById(R.id.lay2);

			holder.product_list_item_log2 = (ImageView) convertView.
					findViewById(R.id.product_list_item_log2);

			holder.product_list_item_name2 = (TextView)
					convertView.findViewById(R.id.product_list_item_name2);

			holder.product_list_item_price2 = (TextView)
					convertView.findViewById(R.id.product_list_item_price2);

			holder.product_list_item_point2 = (TextView)
					convertView.findViewById(R.id.product_list_item_point2);

			final RelativeLayout lay_one = holder.lay;
			final RelativeLayout lay_two = holder.lay2;

			// Measured sizes exist only after layout, so the heights are set in a pre-draw
			// listener that removes itself on its first call.
			ViewTreeObserver vto = lay_one.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
					width = lay_one.getMeasuredWidth();

					// width is already an int, so adding 0.5 and truncating gives back the same
					// non-negative value.
					sum_width = (int) (width + 0.5f);

					//145dp
					int the_margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145f,
							context.getResources().getDisplayMetrics()));

					RelativeLayout.LayoutParams lay_height = (RelativeLayout.LayoutParams)lay_one.getLayoutParams();

					// Sizes the image area to its width, but never below 145dp: a width of 300 px
					// with a floor of 435 px gives a height of 435.
					if (sum_width < the_margin) {
						lay_height.height = the_margin;
					}else {
						lay_height.height = sum_width;
					}
					lay_one.setLayoutParams(lay_height);

					RelativeLayout.LayoutParams lay_height2 = (RelativeLayout.LayoutParams)lay_two.getLayoutParams();

					if (sum_width < the_margin) {
						lay_height2.height = the_margin;
					}else {
						lay_height2.height = sum_width;
					}
					lay_two.setLayoutParams(lay_height2);

					// Returning true lets this frame draw with the new heights.
					return true;
				}
			});
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//防止出现多个item中都出现空白item
		for (int j = 0; j < 2; j++) {

			int index = position * 2 + j;
			if(index > list.size() - 1){

				holder.product_list_item_child2.setVisibility(View.INVISIBLE);

				break;
			}

			if (j == 0) {

				holder.product_list_item_child.setVisibility(View.INVISIBLE);
			}else if (j == 1){

				holder.product_list_item_child2.setVisibility(View.INVISIBLE);
			}

			if (j == 0) {

				holder.product_list_item_child.setVisibility(View.VISIBLE);

				addGoods(index, holder.product_list_item_child,
						holder.product_list_item_log, holder.product_list_item_name,
						holder.product_list_item_price, holder.product_list_item_point);

			} else if (j == 1) {

				holder.product_list_item_child2.setVisibility(View.VISIBLE);

				addGoods(index, holder.product_list_item_child2,
						holder.product_list_item_log2, holder.product_list_item_name2,
						holder.product_list_item_price2, holder.product_list_item_point);
			}
		}
		return convertView;
	}

	/***
	 * 添加商品
	 * @param position 商品在 list 中的位置
	 * @param layout 点击事件范围
	 * @param icon 要填充的商品图片
	 * @param nameTextView 商品名称
	 * @param priceTextView 商品价格
	 * @param product_list_item_point 商品积分
	 **/
	public void addGoods(int position, RelativeLayout layout, ImageView icon,
			TextView nameTextView, TextView priceTextView, TextView product_list_item_point) {

		// position here is an index into list, not a row position.
		final VIPGoodsVo vipGoodsVo = list.get(position);

		String name = vipGoodsVo.getName();
		if(name != null && !name.equals("")){
			nameTextView.setText(name);
		}

		String price = vipGoodsVo.getPrice();
		// A missing or empty price shows as 0.00; a non-numeric one makes parseFloat throw
		// NumberFormatException.
		float fprice = 0;
		if(price != null && !price.equals("")) {
			fprice = Float.parseFloat(price);
		}

		priceTextView.setText(context.getResources().
				getString(R.string.currency_symbol) + decimalFormat.format(fprice));

		// Set again on every bind and capturing this item, so a recycled half opens the goods it
		// currently shows.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ServiceDialog.ButtonClickZoomInAnimation(layout, 0.9f);

				Intent intent = new Intent();
				intent.setClass(context, InstallmentGoodsDetailsActivity.class);
				intent.putExtra("gid", vipGoodsVo.getId());
				context.startActivity(intent);
			}
		});

		String picture_url = vipGoodsVo.getGoods_img();

		//添加图片
		SetPictureUtil.setPicture(picture_url,
				icon, ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Views for both halves of one row, attached as the row view's tag so recycled rows reuse
	 * them.
	 */
	public static class ViewHolder {

		/** item的左侧图片布局 */
		public RelativeLayout lay;
		/** item的左侧商品相关信息布局 */
		public RelativeLayout product_list_item_child;
		/** 商品图片 */
		public ImageView product_list_item_log;
		/** 商品name */
		public TextView product_list_item_name;
		/** 商品price */
		public TextView product_list_item_price;
		/** 商品point */
		public TextView product_list_item_point;

		/** item的右侧图片布局 */
		public RelativeLayout lay2;
		/** item的右侧商品相关信息布局 */
		public RelativeLayout product_list_item_child2;
		/** 商品图片 */
		public ImageView product_list_item_log2;
		/** 商品name */
		public TextView product_list_item_name2;
		/** 商品price */
		public TextView product_list_item_price2;
		/** 商品point */
		public TextView product_list_item_point2;
	}
}
