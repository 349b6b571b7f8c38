/*
 * Shows the about screen. The title bar gets its back button and heading, and the version label is
 * filled from the installed package's versionName. An ABOUT request carrying Constant.MID is sent
 * through GetAboutOurTask. On success with code 1000, the first string of the task's list becomes
 * the heading. The remaining strings, joined by newlines, become the body, which is linkified for
 * web addresses, email addresses and phone numbers. The back button plays a zoom animation and
 * finishes the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAboutOurTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutOurActivity extends BaseActivity implements View.OnClickListener {
    private TextView the_title;
    private TextView title_name;
    private TextView about_our_title;
    private TextView about_our_content;
    private RelativeLayout left_return_btn;
    /**
     * Holds the list copied from the task in onSucceed; the view fields are bound once in
     * initview.
     */
    private List<String> baout_our_list = null;
    private TextView about_our_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initview, because the findViewById calls there read from
        // it.
        this.setContentView(R.layout.about_our_layout);
        this.initview();
        getCollection();// 先请求网络
        baout_our_list = null;// 对象总的内容告置为空

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initview() {

        left_return_btn = (RelativeLayout) this.findViewById(R.id.left_return_btn);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) this.findViewById(R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(R.string.about_us));
        title_name = (TextView) this.findViewById(R.id.title_name);
        title_name.setVisibility(View.GONE);
        about_our_title = (TextView) this.findViewById(R.id.about_our_title);
        about_our_content = (TextView) this.findViewById(R.id.about_our_content);

        about_our_version = (TextView) this.findViewById(R.id.about_our_version);
        // Looking up this app's own package info can throw; the exception is printed and the
        // version label keeps its laid-out text.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            about_our_version.setText(pi.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        left_return_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_return_btn:
            // 0.75f is the scale handed to the shared click animation; the title-bar buttons in
            // these screens use 0.75f and the large form buttons use 0.9f.
            ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
            finish();
            break;
        default:
            break;
        }
    }

    public void getCollection() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mid", Constant.MID);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("request", "ABOUT");
        param.put("param", map);
        // The request body is a map with request ABOUT and a nested param map holding only mid,
        // serialized by JsonHelper.
        String tbSharesJson = JsonHelper.toJson(param);
        // Declared final because the anonymous callback reads its code and baout_our_list fields
        // after execution.
        final GetAboutOurTask getAboutOurTask = new GetAboutOurTask("", this, (ViewGroup) this
                .findViewById(R.id.about_our_layout), tbSharesJson);
        getAboutOurTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                baout_our_list = getAboutOurTask.baout_our_list;

                // Any other code leaves the title and content as they were, and onFailed is empty,
                // so a failed request changes nothing except that the version stays shown.
                if (getAboutOurTask.code == 1000) {
                    // A null or empty list is ignored; with exactly one element only the title is
                    // set and the content stays untouched.
                    if (baout_our_list != null && baout_our_list.size() != 0) {
                        about_our_title.setText(baout_our_list.get(0));
                        if (baout_our_list.size() >= 2) {
                            StringBuffer str = new StringBuffer();
                            String strn = "\n";
                            // Joins elements 1 to n-1 with a newline between them but none at the
                            // end: for the list t, a, b, a is appended with a newline, strn then
                            // becomes empty, and b is appended bare.
                            for (int i = 1; i < baout_our_list.size(); i++) {
                                if (i == baout_our_list.size() - 1) {
                                    strn = "";
                                }
                                str.append(baout_our_list.get(i) + strn);
                            }
                            about_our_content.setText(str);
                            // Linkify runs after setText because it scans the text currently in
                            // the view to add clickable spans.
                            Linkify.addLinks(about_our_content,
                                    Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        });

    }
}
