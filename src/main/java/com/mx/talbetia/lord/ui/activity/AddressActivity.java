/*
 * Lists the user's saved addresses and opens AddressEditActivity to add one. The list is requested
 * in onStart, so coming back from the edit screen reloads it. The request is a UAL call with the
 * stored token and Constant.MID. Code 1000 shows the list through a new AddressAdapter, which is
 * also given the id extra when the from extra is "0". Code 1001 shows the empty-state layout, and
 * a failed task hands the layout id and list to UnNetWork. Both the title-bar add button and the
 * add_address button start the edit screen with from 0.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.adapter.AddressAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.addressTask.GetAddressListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;
import java.util.Map;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private TextView the_title;
    private RelativeLayout left_return_btn;
    private RelativeLayout right_add_btn;
    private LinearLayout noaddress_lay;
    private Button add2;
    private ListView adress_listview;
    private String from;
    private String id;
    /**
     * Kept across reloads so the 1001 branch can notify the adapter built on an earlier load.
     */
    private AddressAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.adress_layout);
        this.initview();
        // Both extras are read as strings and used only later, inside the task callback.
        from = this.getIntent().getStringExtra("from");
        id = this.getIntent().getStringExtra("id");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting here rather than in onCreate keeps the list current after AddressEditActivity
        // finishes, at the cost of one request per start.
        this.getAddressList();
    }

    private void initview() {
        left_return_btn = (RelativeLayout) this.findViewById(R.id.left_return_btn);
        right_add_btn = (RelativeLayout) this.findViewById(R.id.right_add_btn);
        right_add_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) this.findViewById(R.id.the_title);
        the_title.setText(getResources().getString(R.string.address));
        add2 = (Button) this.findViewById(R.id.add_address);
        adress_listview = (ListView) this.findViewById(R.id.adress_listview);
        adress_listview.setVisibility(View.VISIBLE);
        noaddress_lay = (LinearLayout) this.findViewById(R.id.noaddress_lay);

        left_return_btn.setOnClickListener(this);
        right_add_btn.setOnClickListener(this);
        add2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
        case R.id.left_return_btn:
            ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
            finish();
            break;
        case R.id.add_address:
            ServiceDialog.ButtonClickZoomInAnimation(add2, 0.9f);
            in = new Intent(AddressActivity.this, AddressEditActivity.class);
            // from 0 puts AddressEditActivity in add mode: add title, no delete button, and a UAA
            // request on save.
            in.putExtra("from", 0);
            startActivity(in);
            break;
        case R.id.right_add_btn:
            ServiceDialog.ButtonClickZoomInAnimation(right_add_btn, 0.75f);
            in = new Intent(AddressActivity.this, AddressEditActivity.class);
            in.putExtra("from", 0);
            startActivity(in);
            break;

        default:
            break;
        }
    }

    public void getAddressList() {
        Map<String, String> athmap = new HashMap<String, String>();
        // The token is read from Database.USER_MAP on every reload, so a token stored later is
        // picked up on the next start.
        athmap.put("token", Database.USER_MAP.get("token"));
        athmap.put("mid", Constant.MID);
        Map<String, Object> athparam = new HashMap<String, Object>();
        athparam.put("request", "UAL");
        athparam.put("param", athmap);
        String AuthenticationJson = JsonHelper.toJson(athparam);
        final GetAddressListTask getSignatureTask = new GetAddressListTask("", this, (ViewGroup) this
                .findViewById(R.id.address_layout), AuthenticationJson);
        getSignatureTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {

                if (getSignatureTask.code == 1000) {
                    noaddress_lay.setVisibility(View.GONE);
                    adress_listview.setVisibility(View.VISIBLE);
                    // from is compared as the string "0"; any other value, including a missing
                    // extra, builds the adapter without id.
                    if (from != null && from.equals("0")) {
                        adapter = new AddressAdapter(AddressActivity.this, getSignatureTask.ADDRESS_LIST, id);
                        adress_listview.setAdapter(adapter);
                    } else {
                        adapter = new AddressAdapter(AddressActivity.this, getSignatureTask.ADDRESS_LIST);
                        adress_listview.setAdapter(adapter);
                    }
                } else if (getSignatureTask.code == 1001) {
                    noaddress_lay.setVisibility(View.VISIBLE);
                    adress_listview.setVisibility(View.GONE);
                    // removeAll with the list itself as argument empties that list in place before
                    // the adapter from an earlier load, if any, is told its data changed.
                    if (getSignatureTask.ADDRESS_LIST != null)
                        getSignatureTask.ADDRESS_LIST.removeAll(getSignatureTask.ADDRESS_LIST);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed() {
                // The list views are left as they were; UnNetWork receives no first argument, the
                // address_layout id, the task's list and the value 1.
                UnNetWork unnetwork = new UnNetWork();
                unnetwork.setNetWorkParameter(null, R.id.address_layout, getSignatureTask.ADDRESS_LIST, 1);
            }
        });
    }
}
