/*
 * Shows a popup for choosing one attribute variant of an installment product, with its image,
 * price, inventory and description, and reports the chosen id back to the caller's Handler. The
 * constructor inflates the layout, calls initData to build one CheckBox per attribute map inside a
 * FlowLayout, and fills the header from the map whose "id" equals selected_attributes. It then
 * wires two buttons and an outside-tap listener. OnChkClickEvent and notifyAllItemView share the
 * mSelectPosition field, so after any box click exactly one box is checked and the header follows
 * it. Every result is a Message with what 1 and a "gid" string in its Bundle. Cancel and outside
 * taps send the original id; confirm and box clicks send the chosen map's id.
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

/**
 *
 * 文件描述：分期商品详情商品图片和分期信息
 *
 */
@SuppressLint("ViewConstructor")
public class InstallmentSelectPicPopupWindow extends PopupWindow {

    private View mMenuView;
    private Button btn_determine, btn_cancel;
    private ImageView commodity_images;
    private TextView price, detail_amount,stye_describe;
    private FlowLayout mFlowLayout;
    private Context context;
    private Handler handler;
    /**
     * Each map describes one variant and is read by the keys "id", "value", "img", "price" and
     * "inventory". List index i matches CheckBox tag i and mItemViews index i.
     */
    private ArrayList<LinkedHashTreeMap<String, String>> attributesLIST;
    /**
     * Id of the variant selected when the popup opened. Cancel and outside taps send it unchanged,
     * and it is the fallback when the chosen map has no id.
     */
    private String selected_attributes;
    /**
     * 当前选中的item
     */
    private int mSelectPosition = 0;
    /**
     * 所有item的集合
     */
    private List<View> mItemViews = new ArrayList<View>();
    /**
     * handler receives every result Message, so it must be non-null before any button, box or
     * outside tap fires.
     */
    public InstallmentSelectPicPopupWindow(Activity context, Handler handler,
                                           final ArrayList<LinkedHashTreeMap<String, String>> attributesLIST, final String selected_attributes) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.selected_attributes = selected_attributes;
        this.attributesLIST = attributesLIST;
        // 实例化控件
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.installment_alert_dialog, null);
        // Views are looked up once and kept in fields so initData and the click listeners can
        // update them later without searching again.
        btn_determine = (Button) mMenuView.findViewById(R.id.btn_determine);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        commodity_images = (ImageView) mMenuView.findViewById(R.id.commodity_images);
        price = (TextView) mMenuView.findViewById(R.id.price);
        detail_amount = (TextView) mMenuView.findViewById(R.id.detail_amount);
        stye_describe = (TextView) mMenuView.findViewById(R.id.stye_describe);
        mFlowLayout = (FlowLayout) mMenuView.findViewById(R.id.id_flowlayout);
        // 初始化数据
        initData(attributesLIST, selected_attributes);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel ignores any box the user picked, reports the id passed in at
                // construction, then closes.
                ServiceDialog.ButtonClickZoomInAnimation(btn_cancel, 0.75f);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("gid", selected_attributes);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
                dismiss();
            }
        });
        // 确定按钮
        btn_determine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(btn_determine, 0.95f);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Falls back to selected_attributes when the map at mSelectPosition has a null or
                // empty "id". For example, with mSelectPosition 2 and map 2 holding id "", the
                // message carries the original id.
                if (attributesLIST!=null && attributesLIST.get(mSelectPosition)!=null&&
                        attributesLIST.get(mSelectPosition).get("id")!=null&&!attributesLIST.get(mSelectPosition).get("id").equals("")
                		) {
                	bundle.putString("gid", attributesLIST.get(mSelectPosition).get("id"));
				}else {
					bundle.putString("gid", selected_attributes);
				}
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
                dismiss();
            }
        });
        // The popup spans the full width and wraps its height. setFocusable(true) lets it take
        // focus, so it receives key events such as back.
        setContentView(mMenuView);
        // 设置SelectPicPopupWindow的View
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体可点击
        setAnimationStyle(R.style.AnimationWindow);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        ColorDrawable dw = new ColorDrawable(0x30000000);
        // 实例化一个ColorDrawable颜色为半透明
        setBackgroundDrawable(dw);
        // 设置SelectPicPopupWindow弹出窗体的背景
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Compares the release y, in mMenuView coordinates, with pop_layout's top edge, so
                // a release above the panel counts as an outside tap.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // 如果点击位置在控件外部，则销毁
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", selected_attributes);
                        msg.setData(bundle);
                        msg.what = 1;
                        handler.sendMessage(msg);
                        dismiss();
                    }
                }
                // Returns true for every event, so the touch is consumed whether or not the popup
                // is dismissed.
                return true;
            }
        });

    }

    /**
    * 初始化数据
    *
    * @param attributesLIST 属性列表
    * @param selected_attributes 当前选中的属性id
    */
    public void initData(ArrayList<LinkedHashTreeMap<String, String>> attributesLIST, String selected_attributes) {
        // Each item is inflated against mFlowLayout with attachToRoot false, so it gets the
        // FlowLayout's layout params; it is attached later by addView.
        LayoutInflater mInflater = LayoutInflater.from(context);
        // The list is dereferenced here before any null check below, so the list itself must be
        // non-null; only its elements are checked for null.
        for (int i = 0; i < attributesLIST.size(); i++) {
            View itemView = mInflater.inflate(
                    R.layout.installment_item_single_select,
                    mFlowLayout, false);
            // 设置每个CheckBox点击事件
            CheckBox chk = (CheckBox) itemView
                    .findViewById(R.id.single_select_chk);
            // Each box gets its own OnChkClickEvent. The index tag set below is how that listener
            // knows which map was tapped.
            chk.setOnClickListener(new OnChkClickEvent());
            if (attributesLIST !=null&&attributesLIST.get(i)!=null&&attributesLIST.get(i).get("value")!=null&&!attributesLIST.get(i).get("value").equals("")) {
            	chk.setText(attributesLIST.get(i).get("value"));
			}else {
				chk.setText("");
			}
            chk.setTag(i);

			// A box starts checked only when selected_attributes is non-empty and equals that
			// map's "id". The loop does not stop at a match, so the last match sets
			// mSelectPosition. If nothing matches, no box is checked and mSelectPosition stays 0,
			// so confirm reports map 0's id.
			if (attributesLIST !=null&&attributesLIST.get(i)!=null&&selected_attributes!=null&&!selected_attributes.equals("")&&attributesLIST.get(i).get("id")!=null&&attributesLIST.get(i).get("id").equals(selected_attributes)) {

				chk.setChecked(true);
				mSelectPosition = i;

				// Header fields are written only for non-empty values, so a missing price or
				// inventory leaves the layout's existing text.
				if (attributesLIST.get(i).get("img")!=null&&!attributesLIST.get(i).get("img").equals("")) {
					setPicture(attributesLIST.get(i).get("img"), commodity_images, ImageView.ScaleType.FIT_CENTER);
				}
				if (attributesLIST.get(i).get("price")!=null&&!attributesLIST.get(i).get("price").equals("")) {
					// For example, a price of "199" is shown as the currency_symbol string
					// followed by 199.
					price.setText(context.getResources().getString(R.string.currency_symbol)+attributesLIST.get(i).get("price"));
				}
				if (attributesLIST.get(i).get("inventory")!=null&&!attributesLIST.get(i).get("inventory").equals("")) {
					detail_amount.setText(attributesLIST.get(i).get("inventory"));
				}
				if (attributesLIST.get(i).get("value")!=null&&!attributesLIST.get(i).get("value").equals("")) {
					stye_describe.setText(context.getResources().getString(R.string.the_selected_attributes)+attributesLIST.get(i).get("value"));
				}else {
					stye_describe.setText(context.getResources().getString(R.string.the_selected_attributes));
				}
			}

            // mItemViews is filled in the same order as attributesLIST, so notifyAllItemView can
            // walk every box.
            mItemViews.add(itemView);
            mFlowLayout.addView(itemView);
        }
    }
    /**
    * 点击事件，处理单选
    *
    */
    private class OnChkClickEvent implements View.OnClickListener {
        /**
         * Turns the independent CheckBoxes into a single-choice group and reports each new pick at
         * once.
         */
        @Override
        public void onClick(View v) {
            CheckBox chk = (CheckBox) v;
            // The click has already toggled the box, so isChecked being true means a previously
            // unchecked box was just picked.
            if (chk.isChecked()) {// 选中某条CheckBox,赋值
                // The tag holds the list index set in initData. It must be stored before
                // notifyAllItemView runs, because that method compares against this field.
                mSelectPosition = (Integer) chk.getTag();
                // 刷新所有的item，使之前的状态恢复
                notifyAllItemView(mSelectPosition);
                // Updates the header by the same non-empty rules as initData. The description
                // falls back to the bare label when "value" is empty.
                if (attributesLIST!=null&&attributesLIST.get(mSelectPosition)!=null) {
                	if (attributesLIST.get(mSelectPosition).get("img")!=null&&!attributesLIST.get(mSelectPosition).get("img").equals("")) {
                		setPicture(attributesLIST.get(mSelectPosition).get("img"), commodity_images, ImageView.ScaleType.FIT_CENTER);
        			}
                	if (attributesLIST.get(mSelectPosition).get("price")!=null&&!attributesLIST.get(mSelectPosition).get("price").equals("")) {
                		price.setText(context.getResources().getString(R.string.currency_symbol)+attributesLIST.get(mSelectPosition).get("price"));
        			}
                	if (attributesLIST.get(mSelectPosition).get("inventory")!=null&&!attributesLIST.get(mSelectPosition).get("inventory").equals("")) {
                		detail_amount.setText(attributesLIST.get(mSelectPosition).get("inventory"));
        			}
                	if (attributesLIST.get(mSelectPosition).get("value")!=null&&!attributesLIST.get(mSelectPosition).get("value").equals("")) {
                		stye_describe.setText(context.getResources().getString(R.string.the_selected_attributes)+attributesLIST.get(mSelectPosition).get("value"));
        			}else {
        				stye_describe.setText(context.getResources().getString(R.string.the_selected_attributes));
        			}
				}
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Uses the same id choice as confirm, but a box click leaves the popup open after
                // reporting.
                if (attributesLIST!=null && attributesLIST.get(mSelectPosition)!=null&&
                        attributesLIST.get(mSelectPosition).get("id")!=null&&!attributesLIST.get(mSelectPosition).get("id").equals("")
                		) {
                	bundle.putString("gid", attributesLIST.get(mSelectPosition).get("id"));
				}else {
					bundle.putString("gid", selected_attributes);
				}
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
            } else {// 状态为不选中，重新赋值状态
                // Tapping the already checked box unchecks it; re-checking it keeps one box
                // selected, and no message is sent.
                mSelectPosition = (Integer) chk.getTag();
                chk.setChecked(true);
            }
        }
    }

    /**
    * 刷新所有的CheckBoxItem，选中当前item，恢复之前选中的item样式
    *
    */
    private void notifyAllItemView(int selectPosition) {
        // Unchecks every box whose tag differs from mSelectPosition, so only the clicked box stays
        // checked. For example, with four boxes and mSelectPosition 1, boxes 0, 2 and 3 are
        // cleared.
        for (View view : mItemViews) {
            CheckBox chk1 = (CheckBox) view
                    .findViewById(R.id.single_select_chk);

            if (((Integer) chk1.getTag()) != mSelectPosition) {
                chk1.setChecked(false);
            }
        }
    }

    private void setPicture(String pic, ImageView imageView, final ImageView.ScaleType scaleType) {
        // Loads pic asynchronously with the app-wide image loader and the display options held in
        // MyApplication. Each callback reapplies scaleType to the view it is handed.
        MyApplication.getInstance().imageLoader.displayImage(pic, imageView,
                MyApplication.getInstance().options, new ImageLoadingListener() {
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
                        // Only a finished load turns adjustViewBounds on, so the view follows the
                        // bitmap's aspect ratio. A cancelled load turns it off, and start or
                        // failure leave it unchanged.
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
