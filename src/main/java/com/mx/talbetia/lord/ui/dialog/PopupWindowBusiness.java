/*
 * Shows a store's business hours in a popup sized to the screen minus the status bar, which slides
 * in from right to left. The constructor inflates the layout and sizes the window from the display
 * metrics and the decor view's visible frame. It wires a back button and a tap-outside listener,
 * both of which dismiss. It then writes every hours entry into one TextView, converting each start
 * and end with DateUtil.secToTime. A null or empty list shows a fixed notice instead.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.DateUtil;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

/**
 *
 * 文件描述：门店营业时间
 *
 */
@SuppressLint("ViewConstructor")
public class PopupWindowBusiness extends PopupWindow{

    private View mMenuView;
    private RelativeLayout return_btn;
    private TextView tv_business_hours;
    /**
     * Each map must hold "start" and "end" as integer strings. A missing or non-numeric value
     * makes Integer.parseInt throw while the popup is being built.
     */
    public PopupWindowBusiness(Activity context,ArrayList<LinkedHashTreeMap<String, String>> business_list) {
            super(context);

            // 实例化控件
            LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(context.LAYOUT_INFLATER_SERVICE);

            mMenuView = inflater.inflate(R.layout.order_business_dialog, null);

            return_btn = (RelativeLayout)mMenuView.findViewById(R.id.return_btn);
            tv_business_hours = (TextView)mMenuView.findViewById(R.id.tv_business_hours);

            return_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            ServiceDialog.ButtonClickZoomInAnimation(return_btn, 0.75f);
                            dismiss();
                    }
            });

            // 设置SelectPicPopupWindow的View
            setContentView(mMenuView);
            // 按屏幕尺寸减去状态栏高度设置弹窗大小，适配不同屏幕

            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            Rect frame = new Rect();
            context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the window's visible frame is taken as the status bar height.
            int statusBarHeight = frame.top;

            setWidth(screenWidth);
            // For example, a display 1920 pixels high whose visible frame starts at 63 gives a
            // popup 1857 pixels high, filling the area below the status bar.
            setHeight(screenHeight - statusBarHeight);
            // 设置SelectPicPopupWindow弹出窗体可点击
            setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体动画效果
            setAnimationStyle(R.style.RighttoLeftAnimationWindow);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x30000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            setBackgroundDrawable(dw);
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                            // Compares the release x with pop_layout's left edge, so only a tap
                            // left of the panel dismisses. Every event is consumed by returning
                            // true.
                            int left = mMenuView.findViewById(R.id.pop_layout).getLeft();

                            int x = (int) event.getX();

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                    if (x < left) {// 如果点击位置在控件外部，则销毁
                                            dismiss();
                                    }
                            }
                            return true;
                    }
            });

            StringBuffer sb_businesshours = new StringBuffer();
            if (business_list!= null && !business_list.equals("") && business_list.size() != 0) {
                    // The header and every row use tabs for column spacing, and each entry adds a
                    // blank line before its start and end pair.
                    sb_businesshours.append("\t\t开始\t\t\t~\t\t结束\n");
                    for (int i = 0; i < business_list.size(); i++) {
                            int start_time = Integer.parseInt(business_list.get(i).get("start"));
                            int end_time = Integer.parseInt(business_list.get(i).get("end"));
                            sb_businesshours.append("\n");
                            sb_businesshours.append("\t\t");
                            sb_businesshours.append(DateUtil.secToTime(start_time));
                            sb_businesshours.append("\t\t~\t\t");
                            sb_businesshours.append(DateUtil.secToTime(end_time));
                            sb_businesshours.append("\n");
                    }
                    tv_business_hours.setText(sb_businesshours.toString());
            }else {
                    // Reached when the list is null or has no entries; no parsing happens on this
                    // path.
                    tv_business_hours.setText("店主没有标明营业时间");
            }
    }
}
