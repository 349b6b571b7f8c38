/*
 * A popup that lets the user pick a province, then a city, then a district. CityUtils loads the
 * region lists on background threads and posts them back to the hand handler. The field current
 * (0, 1 or 2) tracks which level the single ListView is showing. Tapping an item stores the chosen
 * region's name, id and next value into the shared City, moves current on and asks CityUtils for
 * the level below. Picking a district sends the filled City to the caller's handler as what 1 and
 * closes; the close button or a tap above the panel sends what 2 instead.
 */
package com.mx.talbetia.lord.common.util.getaddress;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class AddressSelectionPopupWindow extends PopupWindow {

    private View mMenuView;
    private Context context;
    /**
     * The selection being built. Item clicks and tab clicks write to it, and the adapter reads its
     * codes to decide which row shows the check image.
     */
    private City city;
    /**
     * The level the list is showing: 0 province, 1 city, 2 district, matching the constants below.
     * It stays at 2 after a district is picked.
     */
    private int current = 0;
    private static int PROVINCE = 0;
    private static int CITY = 1;
    private static int DISTRICT = 2;
    private ImageView close_btn;
    private TextView the_province;
    private TextView the_city;
    private TextView the_district;
    private TextView the_province_line;
    private TextView the_city_line;
    private TextView the_district_line;
    private RelativeLayout the_province_lay;
    private RelativeLayout the_city_lay;
    private RelativeLayout the_district_lay;
    private ListView list_view;
    private CityAdapter adapter;
    /**
     * The last list posted by CityUtils. Item-click positions index into it, so it must hold the
     * same items the adapter was refilled with.
     */
    private ArrayList<MyRegion> regions;
    private CityUtils util;
    /**
     * The caller's handler. It receives the picked City as what 1, or a cancel as what 2.
     */
    private Handler handler;

    public AddressSelectionPopupWindow(final Activity context, Handler addr_handler, City city_get) {
        super(context);
        this.context = context;
        this.handler = addr_handler;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The new City is replaced at once by city_get, so a null argument leaves city null until
        // viewInit creates an empty one.
        city = new City();
        city = city_get;
        viewInit();
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimationWindow);
        // A translucent dark backdrop, set as the window background behind the panel.
        ColorDrawable dw = new ColorDrawable(0x30000000);
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of the panel within the content view. A touch released above it
                // counts as a tap outside, so the caller gets what 2 and the popup closes.
                // Returning true consumes every touch on the root view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Listener indexes 0 to 3 select close, province, city and district in onClickListener. Only
     * the province tab starts visible, with its underline shown. Tab labels take any non-empty
     * parts of the incoming City. regions and the adapter are created before initProvince starts,
     * so the asynchronous what 1 reply finds them ready to fill.
     */
    private void viewInit() {
        close_btn.setOnClickListener(new onClickListener(0));
        the_province_lay.setOnClickListener(new onClickListener(1));
        the_city_lay.setOnClickListener(new onClickListener(2));
        the_district_lay.setOnClickListener(new onClickListener(3));
        the_province_lay.setVisibility(View.VISIBLE);
        the_city_lay.setVisibility(View.INVISIBLE);
        the_district_lay.setVisibility(View.INVISIBLE);
        TextViewChanged(current);
        // With no incoming City, an empty one is created so later setters and code checks always
        // have an object to work on.
        if (city == null) {
            city = new City();
            city.setProvince("");
            city.setCity("");
            city.setDistrict("");
        } else {
            if (city.getProvince() != null && !city.getProvince().equals("")) {
                the_province.setText(city.getProvince());
            }
            if (city.getCity() != null && !city.getCity().equals("")) {
                the_city.setText(city.getCity());
            }
            if (city.getDistrict() != null && !city.getDistrict().equals("")) {
                the_district.setText(city.getDistrict());
            }
        }
        regions = new ArrayList<MyRegion>();
        adapter = new CityAdapter(context);
        util = new CityUtils(context, hand);
        util.initProvince();
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(onItemClickListener);
    }

    /**
     * All three underlines are hidden first, then only the one for position 0, 1 or 2 is shown.
     * Any other value leaves all three hidden.
     */
    private void TextViewChanged(int position) {
        the_province_line.setVisibility(View.INVISIBLE);
        the_city_line.setVisibility(View.INVISIBLE);
        the_district_line.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0:
                the_province_line.setVisibility(View.VISIBLE);
                break;
            case 1:
                the_city_line.setVisibility(View.VISIBLE);
                break;
            case 2:
                the_district_line.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Receives lists from CityUtils on the thread this handler belongs to. Codes 1, 2 and 3
     * (provinces, cities, districts) are handled the same way: replace regions, refill the adapter
     * and redraw. The level on screen is tracked by current, not by the message code.
     */
    Handler hand = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    regions = (ArrayList<MyRegion>) msg.obj;
                    adapter.clear();
                    adapter.addAll(regions);
                    adapter.update();
                    break;
                case 2:
                    regions = (ArrayList<MyRegion>) msg.obj;
                    adapter.clear();
                    adapter.addAll(regions);
                    adapter.update();
                    break;
                case 3:
                    regions = (ArrayList<MyRegion>) msg.obj;
                    adapter.clear();
                    adapter.addAll(regions);
                    adapter.update();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Each tap moves the selection down one level. A province pick clears the city and district
     * codes, and a city pick clears the district code, so no stale row from a lower level stays
     * checked. For example, at current 0, tapping row 3 stores regions.get(3) as the province,
     * sets current to 1, shows the city tab and loads cities from that province's next value.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ServiceDialog.ButtonClickZoomInAnimation(view, 0.9f);

            if (current == PROVINCE) {
                String newProvince = regions.get(position).getName();
                city.setProvince(newProvince);
                city.setRegionId(regions.get(position).getId());
                city.setProvinceCode(regions.get(position).getId());
                city.setProvinceNext(regions.get(position).getNext());
                city.setCityCode("");
                city.setDistrictCode("");
                the_province.setText(regions.get(position).getName());
                adapter.update();
                current = 1;
                the_city_lay.setVisibility(View.VISIBLE);
                the_district_lay.setVisibility(View.INVISIBLE);
                TextViewChanged(current);
                util.initCities(city.getProvinceNext());
            } else if (current == CITY) {
                String newCity = regions.get(position).getName();
                city.setCity(newCity);
                city.setRegionId(regions.get(position).getId());
                city.setCityCode(regions.get(position).getId());
                city.setCityNext(regions.get(position).getNext());
                city.setDistrictCode("");
                the_city.setText(regions.get(position).getName());
                adapter.update();
                current = 2;
                the_district_lay.setVisibility(View.VISIBLE);
                TextViewChanged(current);
                util.initDistricts(city.getCityNext());
            } else if (current == DISTRICT) {
                String newDistrict = regions.get(position).getName();
                city.setDistrict(newDistrict);
                city.setRegionId(regions.get(position).getId());
                city.setDistrictCode(regions.get(position).getId());
                city.setDistrictNext(regions.get(position).getNext());
                the_district.setText(regions.get(position).getName());
                adapter.update();
                current = 2;
                the_district_lay.setVisibility(View.VISIBLE);
                TextViewChanged(current);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The result goes out as what 1, with the City stored as a Parcelable under the
                // key "city" in the message data bundle.
                bundle.putParcelable("city", city);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
                dismiss();
            }

        }
    };

    /**
     * A list adapter over MyRegion rows. Each row shows the region name, and the check image is
     * visible only on the row whose id equals the stored code for the current level.
     */
    class CityAdapter extends ArrayAdapter<MyRegion> {

        LayoutInflater inflater = LayoutInflater.from(context);

        public CityAdapter(Context con) {
            super(con, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The check image is hidden first because recycled row views may still be showing it
            // from an earlier row.
            holder.image.setVisibility(View.GONE);
            holder.tv_city.setText(getItem(position).getName());
            boolean bool = false;
            // The marked row is found by comparing ids with the province, city or district code
            // for the level current is on. A code cleared to "" matches no row.
            if (city != null) {
                if (current == PROVINCE) {
                    if (getItem(position).getId().equals(city.getProvinceCode()))
                        bool = true;
                } else if (current == CITY) {
                    if (getItem(position).getId().equals(city.getCityCode()))
                        bool = true;
                } else if (current == DISTRICT) {
                    if (getItem(position).getId().equals(city.getDistrictCode()))
                        bool = true;
                }
            }
            if (bool) {
                holder.image.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Redraws the rows so the check mark follows the latest selection.
         */
        public void update() {
            this.notifyDataSetChanged();
        }

        class ViewHolder {
            public TextView tv_city;
            public View city_item;
            public ImageView image;
        }
    }

    /**
     * Handles the close button (index 0) and the three tabs (1 to 3). The index fixed at
     * construction selects the action.
     */
    private class onClickListener implements View.OnClickListener {
        private int index = 100;

        public onClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                // Closing sends what 2, so the caller can tell a cancel apart from a completed
                // pick.
                case 0:
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    dismiss();
                    break;
                // The province tab reloads provinces with no precondition.
                case 1:
                    current = 0;
                    util.initProvince();
                    TextViewChanged(current);
                    break;
                // The city tab needs a province code first. Without one it shows a toast and sets
                // current back to 0; with one it reloads cities from the stored province's next
                // value.
                case 2:
                    if (city.getProvinceCode() == null || city.getProvinceCode().equals("")) {
                        current = 0;
                        Toast.makeText(context, "您还没有选择省份", Toast.LENGTH_SHORT).show();
                    } else {
                        current = 1;
                        util.initCities(city.getProvinceNext());
                        TextViewChanged(current);
                    }
                    break;
                // The checks run in order. A missing province sends the user back to provinces,
                // and a missing city sends them back to cities, each with a toast. Only when both
                // are set are districts loaded from the city's next value and the underline moved.
                case 3:
                    if (city.getProvinceCode() == null || city.getProvinceCode().equals("")) {
                        Toast.makeText(context, "您还没有选择省份", Toast.LENGTH_SHORT).show();
                        current = 0;
                        util.initProvince();
                    } else if (city.getCityCode() == null || city.getCityCode().equals("")) {
                        Toast.makeText(context, "您还没有选择城市", Toast.LENGTH_SHORT).show();
                        current = 1;
                        util.initCities(city.getProvinceNext());
                    } else {
                        current = 2;
                        util.initDistricts(city.getCityNext());
                        TextViewChanged(current);
                    }
                    break;
            }
        }
    }
}
