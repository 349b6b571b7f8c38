/*
 * Shows a small menu popup with change-password and log-out buttons, and handles both clicks in
 * its own onClick. Change password starts ChangePassWordActivity from Database.currentActivity and
 * closes the menu. Log out closes the menu and asks for confirmation with a two-button
 * CommonDialog. Confirming signs off the analytics profile, clears Database.USER_MAP and sends
 * empty message 0 to the caller's Handler.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.ui.activity.ChangePassWordActivity;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.obdevel.R;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 文件描述：我的vip菜单
 *
 */
@SuppressLint("ViewConstructor")
public class MyPicPopupWindow extends PopupWindow implements View.OnClickListener {

    private View mMenuView;
    private Button change_password, log_out;
    private Context context;
    private Handler handler;

    /**
     * handler is used only after a confirmed log-out, to receive message 0.
     */
    public MyPicPopupWindow(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        // 实例化控件
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.my_menu, null);
        change_password = (Button) mMenuView.findViewById(R.id.change_password);
        log_out = (Button) mMenuView.findViewById(R.id.log_out);
        // 设置按钮监听
        change_password.setOnClickListener(this);
        log_out.setOnClickListener(this);
        setContentView(mMenuView);
        // 设置SelectPicPopupWindow的View
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体可点击
        setAnimationStyle(R.style.AnimationPreview);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 实例化一个ColorDrawable颜色为半透明
        setBackgroundDrawable(dw);
        // 设置SelectPicPopupWindow弹出窗体的背景
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password:
                // Starts from Database.currentActivity rather than the popup's context, so that
                // static must point at a live Activity when the button is tapped. The "type" extra
                // is the string "1".
                Intent intent2 = new Intent(Database.currentActivity, ChangePassWordActivity.class);
                intent2.putExtra("type", "1");
                Database.currentActivity.startActivity(intent2);
                dismiss();
                break;
            case R.id.log_out:
                // The menu is dismissed before the dialog appears, so either dialog choice leaves
                // the menu closed.
                dismiss();
                CommonDialog.two(context,context.getResources().getString(R.string.sure_log_out),context.getResources()
                        .getString(R.string.warm_prompt),true,context.getResources()
                        .getString(R.string.determine),context.getResources()
                        .getString(R.string.cancel),new DialoListener() {

                    @Override
                    public void yes() {
                        MobclickAgent.onProfileSignOff();
                        // USER_MAP is cleared before message 0 is sent, so the handler already
                        // sees no user data when it runs.
                        Database.USER_MAP = null;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void no() {
                    
                    }

                });
                break;

            default:
                break;
        }
    }
}
