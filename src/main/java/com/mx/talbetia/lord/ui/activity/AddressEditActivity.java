/*
 * Form screen for adding an address (from 0) or editing one (from 1), chosen by the int extra
 * from; id names the address in edit mode. In edit mode, onStart fetches the address with a UAI
 * request and fills the receiver, phone and address fields and the default checkbox. Save
 * validates the fields in order and stops at the first empty or too short value. It then sends UAA
 * when adding, or UAU with the id when editing, and finishes on success. The delete button is
 * shown only in edit mode; it asks for confirmation in a CommonDialog and sends UAD, finishing on
 * success.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.addressTask.AddAddresstTask;
import com.mx.talbetia.lord.network.task.addressTask.DeleteAddresstTask;
import com.mx.talbetia.lord.network.task.addressTask.GetAddresstMessageTask;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;
import java.util.Map;

public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
    private TextView the_title;
    private RelativeLayout left_return_btn;
    private RelativeLayout right_delete_btn;
    private RelativeLayout choose_address_btn;
    private CheckBox default_address;
    private Button save;
    /**
     * 0 means add and 1 means edit; any other value sets no title or button text and puts no
     * request key into the save body.
     */
    private int from;
    private String id;
    private EditText name_editext;
    private EditText mobile_editext;
    private EditText choose_address;
    private EditText address_editext;
    /**
     * Mirrors the checkbox through its listener, including the setChecked(true) from the prefill,
     * and decides isdefault on save.
     */
    private boolean default_address_box;
    /**
     * Set once a validation toast has been shown during the current save, so later checks are
     * skipped and only the first problem is reported.
     */
    private boolean toast;
    private boolean address_loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.adress_edit_layout);
        // Defaults to 0, so an intent without the extra opens the add form.
        from = this.getIntent().getIntExtra("from", 0);
        id = this.getIntent().getStringExtra("id");
        default_address_box = false;
        toast = false;
        // initview runs after from is read because it picks the title, button text and
        // delete-button visibility from it.
        this.initview();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only edit mode prefills the form, through a UAI request, until a request is under way or has succeeded.
        if (from == 1 && !address_loaded) {
            // Set before execute so that another onStart while the request is running does not
            // start a second one.
            address_loaded = true;
            // 修改地址 address_detail_layout
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            map.put("token", Database.USER_MAP.get("token"));
            map.put("mid", Constant.MID);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("request", "UAI");
            param.put("param", map);
            String json = JsonHelper.toJson(param);
            final GetAddresstMessageTask addresstMessageTask = new GetAddresstMessageTask("", this, (ViewGroup)
                    this.findViewById(R.id.address_detail_layout), json);
            addresstMessageTask.execute(new TaskCallback() {

                @Override
                public void onSucceed() {

                    // Fields are filled from ADDRESS_MAP by the keys receiver, phone and address;
                    // the choose_address field is not filled.
                    name_editext.setText(addresstMessageTask.ADDRESS_MAP.get("receiver"));
                    mobile_editext.setText(addresstMessageTask.ADDRESS_MAP.get("phone"));
                    address_editext.setText(addresstMessageTask.ADDRESS_MAP.get("address"));
                    // Only the value "1" checks the box; checking it fires the listener registered
                    // in initview, so default_address_box becomes true as well.
                    if (addresstMessageTask.ADDRESS_MAP.get("isdefault").equals("1")) {
                        default_address.setChecked(true);
                    }
                }

                @Override
                public void onFailed() {
                    address_loaded = false;
                    Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.failed_get_address), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initview() {
        the_title = (TextView) this.findViewById(R.id.the_title);
        left_return_btn = (RelativeLayout) this.findViewById(R.id.left_return_btn);
        right_delete_btn = (RelativeLayout) this.findViewById(R.id.right_delete_btn);
        choose_address_btn = (RelativeLayout) this.findViewById(R.id.choose_address_btn);
        default_address = (CheckBox) this.findViewById(R.id.default_address);
        save = (Button) this.findViewById(R.id.save);
        name_editext = (EditText) this.findViewById(R.id.name);
        mobile_editext = (EditText) this.findViewById(R.id.mobile_phone);
        choose_address = (EditText) this.findViewById(R.id.choose_address);
        address_editext = (EditText) this.findViewById(R.id.address);
        if (from == 0) {
            the_title.setText(getResources().getString(R.string.add_anew_address));
            save.setText(getResources().getString(R.string.submit_goods_information));
            right_delete_btn.setVisibility(View.GONE);
        } else if (from == 1) {
            the_title.setText(getResources().getString(R.string.modify_the_address));
            save.setText(getResources().getString(R.string.save));
            right_delete_btn.setVisibility(View.VISIBLE);
        }

        left_return_btn.setOnClickListener(this);
        right_delete_btn.setOnClickListener(this);
        choose_address_btn.setOnClickListener(this);
        save.setOnClickListener(this);
        // The save handler reads default_address_box, not the view, so this listener is what
        // carries the box state into the request.
        default_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                default_address_box = arg1;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_return_btn:
            ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
            finish();
            break;

        case R.id.choose_address_btn:
            // Nothing follows the animation; this button does not change the choose_address field.
            ServiceDialog.ButtonClickZoomInAnimation(choose_address_btn, 0.75f);
            break;

        case R.id.save: {
            ServiceDialog.ButtonClickZoomInAnimation(save, 0.9f);
            // Reset on each click so each save attempt reports its own first error.
            toast = false;
            String name = name_editext.getText().toString();
            String mobiel = mobile_editext.getText().toString();
            String address = address_editext.getText().toString();
            // The checks run name, then phone, then address; with every field empty, only the name
            // toast is shown.
            if (!toast && name.length() == 0) {
                Toast.makeText(this, this.getResources().getString(R.string.contact_canot_empty), Toast.LENGTH_SHORT)
                        .show();
                toast = true;
            }

            if (!toast) {
                if (mobiel.length() == 0) {
                    Toast.makeText(this, this.getResources().getString(R.string.phone_number_canot_empty),
                            Toast.LENGTH_SHORT).show();
                    toast = true;
                } else if (mobiel.length() < 11) {
                    Toast.makeText(this, this.getResources().getString(R.string.toast_reminder_colourful12),
                            Toast.LENGTH_SHORT).show();
                    toast = true;
                }
            }

            if (!toast && address.length() == 0) {
                Toast.makeText(this, this.getResources().getString(R.string.address_cannot_empty), Toast.LENGTH_SHORT)
                        .show();
                toast = true;
            }

            if (!toast) {

                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("phone", mobiel);
                map2.put("address", address);
                map2.put("mid", Constant.MID);
                map2.put("receiver", name);
                map2.put("token", Database.USER_MAP.get("token"));
                // Only the edit request carries id; the add request has no id key.
                if (from == 1) {
                    map2.put("id", id);
                }
                // isdefault is sent as the string "1" or "0" from the mirrored flag.
                if (default_address_box) {
                    map2.put("isdefault", "1");
                } else {
                    map2.put("isdefault", "0");
                }

                Map<String, Object> param2 = new HashMap<String, Object>();
                // Both modes go through AddAddresstTask; only the request name differs, UAA when
                // adding and UAU when editing.
                if (from == 0) {
                    param2.put("request", "UAA");
                } else if (from == 1) {
                    param2.put("request", "UAU");
                }

                param2.put("param", map2);
                String json2 = JsonHelper.toJson(param2);
                final AddAddresstTask addAddresstTask = new AddAddresstTask("", this,
                        (ViewGroup) findViewById(R.id.address_detail_layout), json2);
                addAddresstTask.execute(new TaskCallback() {

                    @Override
                    public void onSucceed() {
                        Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        // When this screen was opened from AddressActivity, finishing returns
                        // there, and its onStart requests the list again.
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        // On failure the form stays open with its input, so the user can press
                        // save again.
                        Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    }
                });

            }
            break;
        }
        case R.id.right_delete_btn: {
            // 删除地址
            ServiceDialog.ButtonClickZoomInAnimation(right_delete_btn, 0.75f);
            // The delete request is built only inside yes(), so choosing cancel sends nothing.
            CommonDialog.two(this, getResources().getString(R.string.sure_delete_address), getResources()
                    .getString(R.string.warm_prompt), true, getResources().getString(R.string.determine),
                    getResources().getString(R.string.cancel), new DialoListener() {
                        @Override
                        public void yes() {
                            // 确定删除
                            Map<String, String> map3 = new HashMap<String, String>();
                            // Uses the id from the intent; the delete button is hidden when from
                            // is 0, so this runs with an edit-mode id.
                            map3.put("id", id);
                            map3.put("token", Database.USER_MAP.get("token"));
                            map3.put("mid", Constant.MID);
                            Map<String, Object> param3 = new HashMap<String, Object>();
                            param3.put("request", "UAD");
                            param3.put("param", map3);
                            String json3 = JsonHelper.toJson(param3);
                            final DeleteAddresstTask addresstTask = new DeleteAddresstTask("", AddressEditActivity.this,
                                    (ViewGroup) findViewById(R.id.address_detail_layout), json3);
                            addresstTask.execute(new TaskCallback() {

                                @Override
                                public void onSucceed() {
                                    Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT)
                                            .show();
                                    // Finishing after a delete returns to the previous screen just
                                    // as a successful save does.
                                    finish();
                                }

                                @Override
                                public void onFailed() {
                                    Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }

                        @Override
                        public void no() {
                            // 取消删除


                        }
                    });

            break;
        }
        default:
            break;
        }
    }

}
