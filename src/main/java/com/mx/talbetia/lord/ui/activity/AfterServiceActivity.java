/*
 * Shows after-sales service details read from Database.MALL_SERVICE_MAP: address, contact, phone,
 * service description and accessory prices. Each label is set only when the map is non-null and
 * its key (sale_address, saleman, sale_phone, sale_service or sale_price) holds a non-null,
 * non-empty value. Otherwise the label keeps its layout text. Only the phone label is linkified.
 * No request is sent, so the data must already be in the map when the screen opens. The back
 * button finishes the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

public class AfterServiceActivity extends BaseActivity implements View.OnClickListener {
    private TextView the_title;
    private TextView title_name;
    private RelativeLayout left_return_btn;
    private TextView address;
    private TextView contact;
    private TextView phone;
    private TextView detailed;
    private TextView accessories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.after_service_layout);
        // initview reads the map once at creation; later changes to the map are not shown unless
        // the activity is created again.
        this.initview();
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
        // The shared title bar shows only the_title here; title_name is hidden.
        the_title.setText(getResources().getString(R.string.after_sales_service));
        title_name = (TextView) this.findViewById(R.id.title_name);
        title_name.setVisibility(View.GONE);
        address = (TextView) this.findViewById(R.id.after_the_address);
        contact = (TextView) this.findViewById(R.id.after_the_contact);
        phone = (TextView) this.findViewById(R.id.after_the_phone);
        detailed = (TextView) this.findViewById(R.id.after_the_detailed);
        accessories = (TextView) this.findViewById(R.id.after_the_accessories);
        //设置数据


        if (Database.MALL_SERVICE_MAP != null && !Database.MALL_SERVICE_MAP.equals("") && Database.MALL_SERVICE_MAP.get("sale_address") != null &&
                !Database.MALL_SERVICE_MAP.get("sale_address").equals("")) {
            address.setText(Database.MALL_SERVICE_MAP.get("sale_address"));

        }
        if (Database.MALL_SERVICE_MAP != null && !Database.MALL_SERVICE_MAP.equals("") && Database.MALL_SERVICE_MAP.get("saleman") != null &&
                !Database.MALL_SERVICE_MAP.get("saleman").equals("")) {
            contact.setText(Database.MALL_SERVICE_MAP.get("saleman"));

        }
        if (Database.MALL_SERVICE_MAP != null && !Database.MALL_SERVICE_MAP.equals("") && Database.MALL_SERVICE_MAP.get("sale_phone") != null &&
                !Database.MALL_SERVICE_MAP.get("sale_phone").equals("")) {
            phone.setText(Database.MALL_SERVICE_MAP.get("sale_phone"));
            // Linkify runs after setText so the phone number, or any web or email address in that
            // text, becomes a clickable span.
            Linkify.addLinks(phone, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
        if (Database.MALL_SERVICE_MAP != null && !Database.MALL_SERVICE_MAP.equals("") && Database.MALL_SERVICE_MAP.get("sale_service") != null &&
                !Database.MALL_SERVICE_MAP.get("sale_service").equals("")) {
            detailed.setText(Database.MALL_SERVICE_MAP.get("sale_service"));
        }
        if (Database.MALL_SERVICE_MAP != null && !Database.MALL_SERVICE_MAP.equals("") && Database.MALL_SERVICE_MAP.get("sale_price") != null &&
                !Database.MALL_SERVICE_MAP.get("sale_price").equals("")) {
            accessories.setText(Database.MALL_SERVICE_MAP.get("sale_price"));
        }
        // The back button is the only view registered here, and onClick handles only its id.
        left_return_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_return_btn:
            ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
            finish();
            break;
        default:
            break;
        }
    }
}
