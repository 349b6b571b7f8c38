/*
 * Shows a shipment-tracking popup that slides in full-width. It lists the payment method, the
 * carrier, the tracking number and a vertical timeline of tracking events. The constructor
 * inflates the layout, sizes the window to the screen minus the status bar, and wires dismissal to
 * the back button and to taps left of the content panel. It then sends a "LOGIS" request for the
 * given order id through GetOrderMessageTask. On success, the returned map fills the carrier and
 * number fields, and one timeline row is inflated per event into logistics_lay.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class PopupWindowOrderTracking extends PopupWindow {

    private TextView pay_way,wayto_express,order_num;
    private RelativeLayout return_btn;
    /**
     * Result map copied from the task. The keys read from it are "comname" (carrier), "typenu"
     * (tracking number) and "logistics" (event list).
     */
    private LinkedHashTreeMap<String,Object> Logistics_data = null;
    /**
     * Event list taken from the "logistics" entry; each element is read for its "context" and
     * "time" strings.
     */
    private  ArrayList<LinkedHashTreeMap<String,String>> list = null;
    private View mMenuView;
    private LinearLayout logistics_lay;

    @SuppressLint("InflateParams")
    public PopupWindowOrderTracking(final Activity context, String paytype, String id) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.order_tracking_dialog, null);

        return_btn = (RelativeLayout) mMenuView.findViewById(R.id.return_btn);
        pay_way = (TextView) mMenuView.findViewById(R.id.pay_way);
        wayto_express = (TextView) mMenuView.findViewById(R.id.wayto_express);
        order_num = (TextView) mMenuView.findViewById(R.id.order_num);
        logistics_lay = (LinearLayout) mMenuView.findViewById(R.id.logistics_lay);

        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceDialog.ButtonClickZoomInAnimation(return_btn,0.75f);
                dismiss();
            }
        });

        //设置按钮监听
        this.setContentView(mMenuView);
        // Width is the full screen width. Height is the screen height minus the status bar, whose
        // height is taken as the top of the visible display frame; for example, a 1920-pixel
        // screen with frame.top 72 gives a 1848-pixel popup.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        this.setWidth(screenWidth);
        this.setHeight(screenHeight - statusBarHeight);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.RighttoLeftAnimationWindow);

        // Translucent black background (ARGB alpha 0x30, roughly 19% opacity) drawn behind the
        // content.
        ColorDrawable dw = new ColorDrawable(0x30000000);
        this.setBackgroundDrawable(dw);

        // The root view consumes every touch, and it dismisses only on release when x lies left of
        // pop_layout's left edge. For example, if that edge is at 200, a release at x=150 closes
        // the popup and a release at x=250 does not.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int point = mMenuView.findViewById(R.id.pop_layout).getLeft();
                int currentPoint = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(currentPoint<point){
                        dismiss();
                    }
                }
                return true;
            }
        });


        // A null paytype or "1" shows cash on delivery; any other non-null value shows online
        // payment.
        if((paytype != null) && (paytype.equals("1") == false)){
            pay_way.setText(context.getResources().getString(R.string.online_payment2));
        }else{
            pay_way.setText(context.getResources().getString(R.string.cash_on_delivery));
        }


        // Request body is {"request":"LOGIS","param":{"id":id}}, serialized by JsonHelper.
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("id", id);

        HashMap<String, Object> hashMap = new HashMap<String,Object>();
        hashMap.put("request", "LOGIS");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);


        // The task delivers its parsed result through ORDER_DETAIL_MAP, which the success callback
        // below reads.
        final GetOrderMessageTask logisticsDataTask = new GetOrderMessageTask("", context, null, json, "2");
        logisticsDataTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // A null or empty result map leaves every view as inflated.
                if ((logisticsDataTask.ORDER_DETAIL_MAP != null) && (logisticsDataTask.ORDER_DETAIL_MAP.size() != 0) && (logisticsDataTask.ORDER_DETAIL_MAP.equals("") == false)) {

                    Logistics_data = logisticsDataTask.ORDER_DETAIL_MAP;

                    // Each text field is set only when its key holds a non-empty value; otherwise
                    // the layout's default text stays.
                    if ((Logistics_data != null) && (Logistics_data.equals("") == false) && (Logistics_data.get("comname") != null) && (Logistics_data.get("comname").equals("") == false) && (Logistics_data.get("comname").toString().length() != 0)) {
                        wayto_express.setText(Logistics_data.get("comname").toString());
                    }

                    if ((Logistics_data != null) && (Logistics_data.equals("") == false) && (Logistics_data.get("typenu") != null) && (Logistics_data.get("typenu").equals("") == false) && (Logistics_data.get("typenu").toString().length() != 0)) {
                        order_num.setText(Logistics_data.get("typenu").toString());
                    }

                    if ((Logistics_data != null) && (Logistics_data.equals("") == false) && (Logistics_data.get("logistics") != null) && (Logistics_data.get("logistics").equals("") == false) && (Logistics_data.get("logistics").toString().length() != 0)) {
                        // The cast expects "logistics" to be a list of string-to-string maps.
                        list = (ArrayList<LinkedHashTreeMap<String,String>>) Logistics_data.get("logistics");
                    }

                    if ((list != null) && (list.equals("") == false) && (list.size() != 0)) {
                        final LayoutInflater inflater = context.getLayoutInflater();

                        // Clears any previous rows so the layout holds only the rows from this
                        // response.
                        logistics_lay.removeAllViews();


                        for (int i = 0; i < list.size(); i++) {
                            View view = inflater.inflate(R.layout.logistics_listview_item_child, null);
                            ImageView dot_image = (ImageView) view.findViewById(R.id.dot_image);
                            TextView line = (TextView) view.findViewById(R.id.line);
                            TextView line2 = (TextView) view.findViewById(R.id.line2);
                            TextView the_content = (TextView) view.findViewById(R.id.the_content);
                            TextView the_time = (TextView) view.findViewById(R.id.the_time);


                            // The first row gets a white background, the positioning icon and
                            // darker text, and it hides the connector line above its dot.
                            if (i == 0) {
                                view.setBackgroundResource(R.color.white);
                                line.setVisibility(View.INVISIBLE);
                                dot_image.setImageDrawable(context.getResources().getDrawable(R.drawable.positioning_pic));
                                the_content.setTextColor(0xFF201F1F);
                                the_time.setTextColor(0xFF201F1F);
                            }

                            // The last row hides the connector line below its dot; a one-event
                            // list hides both lines on its single row.
                            if (i == (list.size() - 1)) {
                                line2.setVisibility(View.INVISIBLE);
                            }

                            // A missing or empty "context" clears the row text instead of leaving
                            // placeholder text from the item layout.
                            if ((list.get(i) != null) && (list.get(i).equals("") == false) && (list.get(i).get("context") != null) && (list.get(i).get("context").equals("") == false) && (list.get(i).get("context").length() != 0)) {
                                the_content.setText(list.get(i).get("context"));
                            } else {
                                the_content.setText("");
                            }


                            if ((list.get(i) != null) && (list.get(i).equals("") == false) && (list.get(i).get("time") != null) && (list.get(i).get("time").equals("") == false) && (list.get(i).get("time").length() != 0)) {
                                the_time.setText(list.get(i).get("time"));
                            } else {
                                the_time.setText("");
                            }

                            logistics_lay.addView(view);
                        }
                    }
                }
            }
            // Failure does nothing, so the popup stays open showing only the payment method and
            // the layout defaults.
            @Override
            public void onFailed() {}
        });
    }
}
