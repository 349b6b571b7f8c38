/*
 * Shows a bottom popup for choosing one product variant from a list, drawn as single-select check
 * boxes in a FlowLayout. initData creates one box per list entry and checks the entry whose "id"
 * equals the incoming selected id. For that entry it shows the image, price, inventory and value.
 * Tapping a box moves mSelectPosition, unchecks the others, refreshes those views and posts a
 * what=1 message carrying "gid" to the caller's handler. Confirm posts the current selection's id.
 * Cancel and taps above the panel post the original selected id. All three then dismiss the popup.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.ui.view.FlowLayout;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SelectPicPopupWindow extends PopupWindow {

	private Button btn_determine, btn_cancel;
	private ImageView commodity_images;
	private TextView price,detail_amount,stye_describe;
	private View mMenuView;
	private Context context;
	private Handler handler;
	private FlowLayout mFlowLayout;
	/**
	 * Index into attributesLIST of the checked entry. It starts at 0, so when no id matches,
	 * confirm reports entry 0's id.
	 */
	private int mSelectPosition = 0;
	/**
	 * The id passed in by the caller. Cancel, outside taps and entries without an id fall back to
	 * it.
	 */
	private String selected_attributes;
	private ArrayList<LinkedHashTreeMap<String,String>> attributesLIST;
	/**
	 * Item views in list order, scanned by notifyAllItemView to uncheck every box but the chosen
	 * one.
	 */
	private List<View> mItemViews = new ArrayList<View>();


	@SuppressLint("InflateParams") public SelectPicPopupWindow(final Activity context, final Handler handler,final ArrayList<LinkedHashTreeMap<String,String>> attributesLIST,final String selected_attributes) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.selected_attributes = selected_attributes;
		this.attributesLIST = attributesLIST;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//加载布局
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);

		btn_determine = (Button) mMenuView.findViewById(R.id.btn_determine);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		commodity_images = (ImageView) mMenuView.findViewById(R.id.commodity_images);
		price = (TextView) mMenuView.findViewById(R.id.price);
		detail_amount = (TextView) mMenuView.findViewById(R.id.detail_amount);
		stye_describe = (TextView) mMenuView.findViewById(R.id.stye_describe);

		mFlowLayout = (FlowLayout) mMenuView.findViewById(R.id.id_flowlayout);

		// Must run after the findViewById calls above, because it writes into the image, price,
		// inventory and description views.
		initData(attributesLIST,selected_attributes);


		// Cancel sends back the original selected id, so the receiver keeps its previous choice.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(btn_cancel,0.75f);

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("gid",selected_attributes);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);

				dismiss();
			}
		});

		btn_determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(btn_determine,0.95f);
				Message msg = new Message();
				Bundle bundle = new Bundle();

				// Sends the id at mSelectPosition, or the original id when that entry's id is null
				// or empty.
				if ((attributesLIST != null) && (attributesLIST.get(mSelectPosition) != null) && (attributesLIST.get(mSelectPosition).get("id") != null) && (attributesLIST.get(mSelectPosition).get("id").equals("") == false)) {
					bundle.putString("gid", attributesLIST.get(mSelectPosition).get("id"));
				}else{
					bundle.putString("gid", selected_attributes);
				}

				msg.setData(bundle);
				msg.what =1;
				handler.sendMessage(msg);

				dismiss();
			}
		});
		//设置按钮监听

		this.setContentView(mMenuView);
		//设置SelectPicPopupWindow的View
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置SelectPicPopupWindow弹出窗体的宽
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置SelectPicPopupWindow弹出窗体的高
		this.setFocusable(true);
		//设置SelectPicPopupWindow弹出窗体可点击
		this.setAnimationStyle(R.style.AnimationWindow);
		//设置SelectPicPopupWindow弹出窗体动画效果

		ColorDrawable dw = new ColorDrawable(0x30000000);
		this.setBackgroundDrawable(dw);

		// A release above pop_layout's top acts like cancel. For example, with the panel top at
		// 600, a release at y=400 posts the original id and dismisses, while y=700 does nothing.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<height){
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("gid",selected_attributes);
						msg.setData(bundle);
						msg.what = 1;
						handler.sendMessage(msg);

						dismiss();
					}
				}
				return true;
			}
		});
	}




	/**
	 * attributesLIST must be non-null, because size() is read before any null check. Items are
	 * inflated with mFlowLayout for layout params but not attached, then added explicitly at the
	 * end of each pass.
	 */
	public void initData(ArrayList<LinkedHashTreeMap<String,String>> attributesLIST,String selected_attributes){
		LayoutInflater mInflater = LayoutInflater.from(context);

		for (int i = 0; i < attributesLIST.size(); i++) {
			final View itemView = mInflater.inflate(R.layout.item_single_select, mFlowLayout, false);
			final CheckBox chk = (CheckBox) itemView.findViewById(R.id.single_select_chk);
			// Every box shares one OnChkClickEvent instance type, which finds its entry through
			// the tag set below.
			chk.setOnClickListener(new OnChkClickEvent());

			if((attributesLIST != null) && (attributesLIST.get(i) != null) && (attributesLIST.get(i).get("value") != null) && (attributesLIST.get(i).get("value").equals("") == false)){
				chk.setText(attributesLIST.get(i).get("value"));
			}else{
				chk.setText("");
			}

			// Tag holds the entry's index, read back by OnChkClickEvent and notifyAllItemView.
			chk.setTag(i);

			// An entry is checked only when its id equals a non-empty selected id. If several
			// entries share that id, all of them are checked and mSelectPosition ends at the last
			// one.
			if((attributesLIST != null) && (attributesLIST.get(i) != null) && (selected_attributes != null) && (selected_attributes.equals("") == false) && (attributesLIST.get(i).get("id") != null) && (attributesLIST.get(i).get("id").equals(selected_attributes))){
				chk.setChecked(true);
				mSelectPosition = i;

				if((attributesLIST.get(i).get("img") != null) && (attributesLIST.get(i).get("img").equals("") == false)){
					setPicture(attributesLIST.get(i).get("img"),commodity_images, ImageView.ScaleType.FIT_CENTER);
				}

				if((attributesLIST.get(i).get("price") != null) && (attributesLIST.get(i).get("price").equals("") == false)){
					// Price text is the currency-symbol resource followed by the raw price string;
					// for example, a "$" symbol and "12.50" give "$12.50".
					price.setText(new StringBuilder().append(context.getResources().getString(R.string.currency_symbol)).append(attributesLIST.get(i).get("price")));
				}

				if((attributesLIST.get(i).get("inventory") != null) && (attributesLIST.get(i).get("inventory").equals("") == false)){
					detail_amount.setText(attributesLIST.get(i).get("inventory"));
				}

				if((attributesLIST.get(i).get("value") != null) && (attributesLIST.get(i).get("value").equals("") == false)){
					stye_describe.setText(new StringBuilder().append(context.getResources().getString(R.string.the_selected_attributes)).append(attributesLIST.get(i).get("value")));
				}else{
					stye_describe.setText(new StringBuilder().append(context.getResources().getString(R.string.the_selected_attributes)));
				}
			}

			mItemViews.add(itemView);

			mFlowLayout.addView(itemView);
		}
	}

	/**
	 * Runs after the CheckBox has already toggled itself. A box now checked is a new selection. A
	 * box now unchecked was tapped while already selected, so it is re-checked and no message is
	 * posted.
	 */
	private class OnChkClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			if (chk.isChecked()) {
				mSelectPosition = (Integer) chk.getTag();
				// Unchecks the other boxes, so at most the tapped one stays checked.
				notifyAllItemView(mSelectPosition);

				if((attributesLIST != null) && (attributesLIST.get(mSelectPosition) != null)){
					if((attributesLIST.get(mSelectPosition).get("img") != null) && (attributesLIST.get(mSelectPosition).get("img").equals("") == false)){
						setPicture(attributesLIST.get(mSelectPosition).get("img"),commodity_images, ImageView.ScaleType.FIT_CENTER);
					}

					if((attributesLIST.get(mSelectPosition).get("price") != null) && (attributesLIST.get(mSelectPosition).get("price").equals("") == false)){
						price.setText(new StringBuilder().append(context.getResources().getString(R.string.currency_symbol)).append(attributesLIST.get(mSelectPosition).get("price")));
					}

					if((attributesLIST.get(mSelectPosition).get("inventory") != null) && (attributesLIST.get(mSelectPosition).get("inventory").equals("") == false)){
						detail_amount.setText(attributesLIST.get(mSelectPosition).get("inventory"));
					}

					if((attributesLIST.get(mSelectPosition).get("value") != null) && (attributesLIST.get(mSelectPosition).get("value").equals("") == false)){
						stye_describe.setText(new StringBuilder().append(context.getResources().getString(R.string.the_selected_attributes)).append(attributesLIST.get(mSelectPosition).get("value")));
					}else{
						stye_describe.setText(new StringBuilder().append(context.getResources().getString(R.string.the_selected_attributes)));
					}
				}

				// Each new selection is reported to the handler immediately, before confirm is
				// pressed, using the same id-or-fallback rule as confirm.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if ((attributesLIST != null) && (attributesLIST.get(mSelectPosition) != null) && (attributesLIST.get(mSelectPosition).get("id") != null) && (attributesLIST.get(mSelectPosition).get("id").equals("") == false)) {
					bundle.putString("gid", attributesLIST.get(mSelectPosition).get("id"));
				}else{
					bundle.putString("gid", selected_attributes);
				}
				msg.setData(bundle);
				msg.what =1;
				handler.sendMessage(msg);
			} else {
				// Re-checking keeps exactly one box checked; tapping the selected box cannot clear
				// it.
				mSelectPosition = (Integer) chk.getTag();
				chk.setChecked(true);
			}
		}
	}
	/**
	 * Compares each item's tag with the field mSelectPosition, which callers set to the same index
	 * before calling.
	 */
	private void notifyAllItemView(int selectPosition) {
		for (View view : mItemViews) {
			CheckBox chk = (CheckBox) view.findViewById(R.id.single_select_chk);
			if ((Integer) chk.getTag() != mSelectPosition) {
				chk.setChecked(false);
			}
		}
	}
	/**
	 * Loads the image through the application-wide image loader and its shared options. The
	 * listener reapplies the scale type at every stage; it turns adjustViewBounds on once the
	 * bitmap arrives and off if loading is cancelled.
	 */
	private void setPicture(String pic, ImageView imageView, final ImageView.ScaleType scaleType) {
		MyApplication.getInstance().imageLoader.displayImage(pic, imageView, MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(scaleType);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(scaleType);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView imageView = (ImageView) view;
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(scaleType);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView imageView = (ImageView) view;
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(scaleType);
			}
		});
	}
}
