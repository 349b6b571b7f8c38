/*
 * Lets the user add, edit or delete a delivery address and sends each change to the server as a
 * JSON request. onCreate builds the form and starts a background thread that parses a bundled
 * province/city/county tree. The zone field then opens three dialogs in turn (province, city,
 * county), and the picks are joined into the zone text. Four text watchers enable Save only while
 * name, phone, zone and detail are all non-empty. Save calls add or update depending on
 * intentType, and delete asks for confirmation first; each result is handled in a TaskCallback
 * that checks the returned code.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.PullJsonUtil;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.adapter.MyPlaceAdapter;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveReceiveAddressVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.Place;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.UserAddressVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in two modes taken from the launching Intent: intentType 1 adds a new address and
 * intentType 2 edits the LiveReceiveAddressVo passed in.
 */
public class LiveEditAddressActivity extends BaseActivity {

	private ImageButton backImgBtn;
	private TextView title;
	private TextView the_operation;

	private EditText liveReceiveNameEditText;
	private EditText liveReceivePhoneEditText;
	private EditText liveReceiveZoneEditText;
	private EditText liveReceiveDetailAddressEditText;
	private TextView deleteAddressTextView;

	/**
	 * Kept in step with isdefault by its change listener, so isdefault is 1 exactly when the
	 * switch is on.
	 */
	private ToggleButton liveReceiveCheckToggleButton;

	// 是否默认
	protected int isdefault;
	// 省份名称
	protected String province;
	// 城市名称
	protected String city;
	// 区域名称
	protected String county;
	// 名称
	protected String name;
	// 电话
	protected String phone;
	// 区域
	protected String zone;
	// 详细地址
	protected String detailAddress;
	// 省份ID
	protected int provinceId;
	// 城市ID
	protected int cityId;

	/**
	 * 1 means add and 2 means edit. The save click treats any value other than 1 as an edit.
	 */
	private int intentType;

	/**
	 * In edit mode this is replaced by the Intent extra, and its id identifies the record for
	 * update and delete.
	 */
	protected LiveReceiveAddressVo liveReceiveAddressVo = new LiveReceiveAddressVo();

	protected int ADD_ADDRESS_CODE = 1, MODIFY_ADDRESS_CODE = 2,
			DELETE_ADDRESS_CODE = 3;

	protected UserAddressVo userAddressVo1 = new UserAddressVo();

	/**
	 * Holds the province Place picked in the first dialog.
	 */
	protected Place provincePlace;

	/**
	 * Province name to its cities. IdentityHashMap compares keys by reference, not by text, which
	 * is why findCityList scans the entries instead of calling get.
	 */
	private IdentityHashMap<String, ArrayList<Place>> listCity = new IdentityHashMap<String, ArrayList<Place>>();
	/**
	 * City name to its counties. showCountyPop reads this with get, which in an IdentityHashMap
	 * matches only the same String object that was stored.
	 */
	private IdentityHashMap<String, ArrayList<Place>> listCounty = new IdentityHashMap<String, ArrayList<Place>>();
	/**
	 * Static, so it is shared by every instance of this activity. JsonData clears it and fills it
	 * again on each parse.
	 */
	public static List<Place> listPro = new ArrayList<Place>();

	/**
	 * Set only after JsonData finishes without a JSONException. Until then, tapping the zone field
	 * shows a wait toast instead of opening the pickers.
	 */
	protected boolean getPlaceData = false;

	/**
	 * The result code passed to setResult before finishing after a default-address save or a
	 * delete.
	 */
	protected int LIVE_ADDRESS_CODE = 11;

	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_edit_address);
		initView();
	}

	private void initView() {
		backImgBtn = (ImageButton) findViewById(R.id.back);
		backImgBtn.setVisibility(View.VISIBLE);
		the_operation = (TextView) findViewById(R.id.the_operation);
		the_operation.setText(getResources().getString(R.string.save));
		the_operation.setVisibility(View.VISIBLE);

		liveReceiveNameEditText = (EditText) findViewById(R.id.liveReceiveNameEditText);
		liveReceivePhoneEditText = (EditText) findViewById(R.id.liveReceivePhoneEditText);
		liveReceiveZoneEditText = (EditText) findViewById(R.id.liveReceiveZoneEditText);
		liveReceiveDetailAddressEditText = (EditText) findViewById(R.id.liveReceiveDetailAddressEditText);
		deleteAddressTextView = (TextView) findViewById(R.id.deleteAddressTextView);

		liveReceiveCheckToggleButton = (ToggleButton) findViewById(R.id.liveReceiveCheckToggleButton);

		Intent intent = getIntent();
		// Falls back to 1 (add mode) when the caller sends no intentType.
		intentType = intent.getIntExtra("intentType", 1);
		uid = intent.getStringExtra("uid");

		// Add mode starts with Save greyed out and disabled, because every field is empty. The
		// watchers below enable it once all four fields have text.
		if (intentType == 1) {

			deleteAddressTextView.setVisibility(View.GONE);
			the_operation.setTextColor(getResources().getColor(
					R.color.text_color_gray));
			the_operation.setEnabled(false);

		} else if (intentType == 2) {
			// 地址信息
			liveReceiveAddressVo = (LiveReceiveAddressVo) intent
					.getSerializableExtra("liveReceiveAddressVo");

			// Edit mode starts with Save enabled and the delete link shown, since the record
			// already exists.
			deleteAddressTextView.setVisibility(View.VISIBLE);
			the_operation.setTextColor(getResources().getColor(
					R.color.text_color_black));
			the_operation.setEnabled(true);

			if (liveReceiveAddressVo == null) {
				return;
			}

			// The stored default flag, used for the switch's starting state.
			isdefault = liveReceiveAddressVo.getIsdefault();

			name = liveReceiveAddressVo.getReceiver();
			// Null and empty receivers both leave the field blank.
			if (name != null && !name.equals("")) {
				liveReceiveNameEditText.setText(name);
			} else {
				liveReceiveNameEditText.setText("");
			}

			phone = liveReceiveAddressVo.getPhone();
			if (phone != null && !phone.equals("")) {
				liveReceivePhoneEditText.setText(phone);
			} else {
				liveReceivePhoneEditText.setText("");
			}

			// The zone field is not filled from the stored record, so zone stays unset until the
			// user picks a region.
			detailAddress = liveReceiveAddressVo.getAddress();
			if (detailAddress != null && !detailAddress.equals("")) {
				liveReceiveDetailAddressEditText.setText(detailAddress);
			}

		}

		// The default switch starts from isdefault, which is 0 when adding and the stored flag
		// when editing.
		liveReceiveCheckToggleButton.setChecked(isdefault == 1);

		// Every toggle writes isdefault, and that value is sent with the next add or update
		// request.
		liveReceiveCheckToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isdefault = 1;
						} else {
							isdefault = 0;
						}
					}
				});

		// The picker depends on listPro and the maps, which stay empty until the background parse
		// has set getPlaceData.
		liveReceiveZoneEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getPlaceData) {
					showProvincePop();
				} else {
					ToastUtils.showToast(LiveEditAddressActivity.this,
							getResources().getString(R.string.wait_please));
				}

			}
		});

		// All four watchers repeat the same check. They are attached after the edit-mode setText
		// calls, so those prefills do not run them.
		liveReceiveNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads all four fields, not just the one that changed, because Save depends on
				// every field.
				name = liveReceiveNameEditText.getText().toString();
				phone = liveReceivePhoneEditText.getText().toString();
				zone = liveReceiveZoneEditText.getText().toString();
				detailAddress = liveReceiveDetailAddressEditText.getText()
						.toString();

				// For example, name "A", phone "1", zone "ABC" and an empty detail keep Save grey
				// and disabled. Typing one detail character enables it.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
						|| TextUtils.isEmpty(zone)
						|| TextUtils.isEmpty(detailAddress)) {
					the_operation.setTextColor(getResources().getColor(
							R.color.text_color_gray));
					the_operation.setEnabled(false);
				} else {
					the_operation.setTextColor(getResources().getColor(
							R.color.text_color_black));
					the_operation.setEnabled(true);
				}
			}
		});

		liveReceivePhoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				name = liveReceiveNameEditText.getText().toString();
				phone = liveReceivePhoneEditText.getText().toString();
				zone = liveReceiveZoneEditText.getText().toString();
				detailAddress = liveReceiveDetailAddressEditText.getText()
						.toString();

				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
						|| TextUtils.isEmpty(zone)
						|| TextUtils.isEmpty(detailAddress)) {
					the_operation.setTextColor(getResources().getColor(
							R.color.text_color_gray));
					the_operation.setEnabled(false);
				} else {
					the_operation.setTextColor(getResources().getColor(
							R.color.text_color_black));
					the_operation.setEnabled(true);
				}
			}
		});

		liveReceiveZoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				name = liveReceiveNameEditText.getText().toString();
				phone = liveReceivePhoneEditText.getText().toString();
				zone = liveReceiveZoneEditText.getText().toString();
				detailAddress = liveReceiveDetailAddressEditText.getText()
						.toString();

				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
						|| TextUtils.isEmpty(zone)
						|| TextUtils.isEmpty(detailAddress)) {
					the_operation.setTextColor(getResources().getColor(
							R.color.text_color_gray));
					the_operation.setEnabled(false);
				} else {
					the_operation.setTextColor(getResources().getColor(
							R.color.text_color_black));
					the_operation.setEnabled(true);
				}
			}
		});

		liveReceiveDetailAddressEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						name = liveReceiveNameEditText.getText().toString();
						phone = liveReceivePhoneEditText.getText().toString();
						zone = liveReceiveZoneEditText.getText().toString();
						detailAddress = liveReceiveDetailAddressEditText
								.getText().toString();

						if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
								|| TextUtils.isEmpty(zone)
								|| TextUtils.isEmpty(detailAddress)) {
							the_operation.setTextColor(getResources().getColor(
									R.color.text_color_gray));
							the_operation.setEnabled(false);
						} else {
							the_operation.setTextColor(getResources().getColor(
									R.color.text_color_black));
							the_operation.setEnabled(true);
						}
					}
				});

		// Re-reads every field before sending. In edit mode with the zone untouched, this sets
		// zone to "" instead of leaving it null, so the concatenated address does not begin with
		// the text "null".
		the_operation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				name = liveReceiveNameEditText.getText().toString();
				phone = liveReceivePhoneEditText.getText().toString();
				zone = liveReceiveZoneEditText.getText().toString();
				detailAddress = liveReceiveDetailAddressEditText.getText()
						.toString();

				// Only 1 goes to the add request. Every other intentType sends an update, which
				// relies on liveReceiveAddressVo carrying an id.
				if (intentType == 1) {
					addLiveAddressLink();
				} else {
					saveLiveAddressLink();
				}
			}
		});

		// Builds a custom confirmation dialog on each tap. The dialog field lets the cancel
		// handler dismiss the dialog that is currently shown.
		deleteAddressTextView.setOnClickListener(new View.OnClickListener() {
			private AlertDialog alertDialog;

			@Override
			public void onClick(View arg0) {
				View view = LayoutInflater.from(LiveEditAddressActivity.this)
						.inflate(R.layout.custom_dialog, null);

				// The dialog is shown before its window's content is replaced. AlertDialog
				// installs its own layout when it is first shown, so setting the view afterwards
				// is what makes custom_dialog appear.
				alertDialog = new AlertDialog.Builder(
						LiveEditAddressActivity.this,
						R.style.noBorderDialog).create();
				alertDialog.show();

				alertDialog.getWindow().setContentView(view);
				alertDialog.getWindow().setGravity(Gravity.CENTER);

				TextView msgTextView = (TextView) view
						.findViewById(R.id.msgTextView);
				TextView confirmTextView = (TextView) view
						.findViewById(R.id.confirmTextView);
				TextView cancelTextView = (TextView) view
						.findViewById(R.id.cancelTextView);

				msgTextView.setText(getResources().getString(
						R.string.confirm_delete));

				// Confirm sends the delete request; the activity finishes only if the server
				// answers with code 1000.
				confirmTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteLiveAddressLink();
					}
				});

				cancelTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
			}
		});

		// 地址三级连动
		new Thread(new Runnable() {

			// Runs off the UI thread, so reading and parsing the region data does not block the
			// form.
			@Override
			public void run() {
				// Gets the raw region JSON that JsonData parses.
				String placeString = PullJsonUtil
						.pullJsonData(LiveEditAddressActivity.this);
			JsonData(placeString);
			}
		}).start();

	}

	/**
	 * 地址选择
	 */
	public void showProvincePop() {
		// First of three chained dialogs: each pick cancels its dialog, records the name and opens
		// the next level.
		View view = LayoutInflater.from(this).inflate(
				R.layout.center_place_setting, null);
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("请您选择省（市）");
		ListView listView = (ListView) view.findViewById(R.id.listPlace);
		MyPlaceAdapter myProvinceAdapter = new MyPlaceAdapter(listPro, this);
		myProvinceAdapter.notifyDataSetChanged();
		listView.setAdapter(myProvinceAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.cancel();
				// The tapped row position indexes straight into listPro, which is the list backing
				// the adapter.
				provincePlace = listPro.get(arg2);
				String pro = listPro.get(arg2).getName();
				province = pro;
				// The province name is passed on as text and matched against listCity's keys in
				// findCityList.
				showCityPop(pro);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Shows the cities stored for the province name given. The name is matched by its text
	 * against the keys JsonData stored.
	 */
	public void showCityPop(String pro) {
		// Null when no stored province name matches the text given.
		final List<Place> cityList = findCityList(pro);
		View view = LayoutInflater.from(this).inflate(
				R.layout.center_place_setting, null);
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("请您选择市");
		ListView listView = (ListView) view.findViewById(R.id.listPlace);
		MyPlaceAdapter myCityAdapter = new MyPlaceAdapter(cityList, this);
		myCityAdapter.notifyDataSetChanged();
		listView.setAdapter(myCityAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.cancel();
				// The city name chosen here becomes the lookup key for listCounty in
				// showCountyPop.
				String cityName = cityList.get(arg2).getName();
				city = cityName;
				showCountyPop(cityName);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Scans the entries linearly and compares keys with TextUtils.equals, so a match needs equal
	 * text, not the same String instance. Returns null if nothing matches.
	 */
	private List<Place> findCityList(String pro) {
		for (Map.Entry<String, ArrayList<Place>> entry : listCity.entrySet()) {
			if (TextUtils.equals(entry.getKey(), pro)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public void showCountyPop(String cityName) {
		// A reference-based lookup: it finds a list only when cityName is the same String object
		// stored as the key in JsonData.
		final List<Place> countyList = listCounty.get(cityName);
		View view = LayoutInflater.from(this).inflate(
				R.layout.center_place_setting, null);
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("请您选择县（区）");

		ListView listView = (ListView) view.findViewById(R.id.listPlace);

		MyPlaceAdapter myContyAdapter = new MyPlaceAdapter(countyList, this);
		myContyAdapter.notifyDataSetChanged();
		listView.setAdapter(myContyAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.cancel();
				String countyName = countyList.get(arg2).getName();
				county = countyName;
				// Joins the three names with no separator; for example, province "A", city "B" and
				// county "C" give "ABC". Setting the text fires the zone watcher, which
				// re-evaluates Save.
				liveReceiveZoneEditText.setText(province + city + county);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The input is an object whose "region" string holds an object whose "province" string holds
	 * an array. Each province has an "attributes" string and a "city" array, and each city has
	 * "attributes" and a "county" array.
	 */
	private void JsonData(String message) {
		try {
			String key = null;

			JSONObject json = new JSONObject(message);
			String string = json.optString("region");
			JSONObject jsonString = new JSONObject(string);
			String stringJson = jsonString.optString("province");

			JSONArray array = new JSONArray(stringJson);
			// Clearing all three collections first means a repeated parse replaces the earlier
			// data instead of appending to it.
			listPro.clear();
			listCity.clear();
			listCounty.clear();
			// One pass builds the province list and, nested inside it, each province's city list
			// and each city's county list.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = new JSONObject(array.getString(i)); // 省
				key = object.optString("attributes");
				JSONArray cityArray = object.optJSONArray("city");
				// PullJsonUtil.getName turns an attributes string into the Place used in the lists
				// and as the source of the map keys.
				Place name = PullJsonUtil.getName(key);

				listPro.add(name);

				ArrayList<Place> cityList = new ArrayList<Place>();
				// 加载市
				for (int j = 0; j < cityArray.length(); j++) {
					JSONObject object1 = new JSONObject(cityArray.getString(j));

					key = object1.optString("attributes");
					JSONArray countyArray = object1.optJSONArray("county");
					Place cityName = PullJsonUtil.getName(key);
					cityList.add(cityName);
					ArrayList<Place> countyList = new ArrayList<Place>();
					// 加载县
					for (int k = 0; k < countyArray.length(); k++) {
						JSONObject object2 = new JSONObject(
								countyArray.getString(k));

						key = object2.optString("attributes");
						Place countyName = PullJsonUtil.getName(key);
						countyList.add(countyName);
					}
					// Keyed by the city's name, so showCountyPop can look up counties by the name
					// picked in showCityPop.
					listCounty.put(cityName.getName(), countyList);
				}
				// Stored only after the province's whole city loop has finished, so a complete
				// list is stored under each province name.
				listCity.put(name.getName(), cityList);
			}

			getPlaceData = true;

		} catch (JSONException e) {
			// On a parse error the flag stays false, so the zone pickers keep showing the wait
			// toast.
			e.printStackTrace();
		}
	}

	/**
	 * 添加地址
	 */
	private void addLiveAddressLink() {
		// The address is sent as zone plus detail with no separator, for example "ABC" plus "Room
		// 5" becomes "ABCRoom 5".
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("address", zone + detailAddress);
		reqMap.put("phone", phone);
		reqMap.put("receiver", name);
		reqMap.put("uid", uid);
		reqMap.put("isdefault", isdefault);

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// The request name tells the server which operation to run, and reqMap travels under
		// "param".
		paramMap.put("request", "ADDLIVEADDR");
		paramMap.put("param", reqMap);

		String params = JsonHelper.toJson(paramMap);

		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, params);

		// The task shows a progress bar while it runs, then calls onSucceed or onFailed. The
		// server's result code is read from the task afterwards.
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// 1000 means success and 1001 means failure. Any other code produces no message.
				if (getQiniuLiveMainTask.code == 1000) {
					ToastUtils.showToast(LiveEditAddressActivity.this,
							getResources().getString(R.string.add_success));

					// Only default addresses are copied into preferences and close the screen. A
					// non-default add shows the toast and leaves the form open.
					if (isdefault == 1) {
						PreferenceHelper.getMyPreference().getEditor()
								.putString("default_live_name", name).commit();
						PreferenceHelper.getMyPreference().getEditor()
								.putString("default_live_phone", phone)
								.commit();
						PreferenceHelper.getMyPreference()
								.getEditor()
								.putString("default_live_address",
										zone + detailAddress).commit();

						// The result code lets the caller know the default address may have
						// changed.
						LiveEditAddressActivity.this
								.setResult(LIVE_ADDRESS_CODE);
						LiveEditAddressActivity.this.finish();
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveEditAddressActivity.this,
							getResources().getString(R.string.add_failure));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * 更新地址
	 */
	private void saveLiveAddressLink() {
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		// The id of the record passed in by the caller; without it the server cannot tell which
		// address to update.
		reqMap.put("id", liveReceiveAddressVo.getId());
		reqMap.put("address", zone + detailAddress);
		reqMap.put("phone", phone);
		reqMap.put("receiver", name);
		reqMap.put("uid", uid);
		reqMap.put("isdefault", isdefault);

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Same body as the add request plus the id, sent under a different request name.
		paramMap.put("request", "ADDRUPD");
		paramMap.put("param", reqMap);

		String params = JsonHelper.toJson(paramMap);

		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, params);

		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Handled the same way as an add: a default address is written to preferences and
				// the screen closes, otherwise it stays open.
				if (getQiniuLiveMainTask.code == 1000) {
					ToastUtils.showToast(LiveEditAddressActivity.this,
							getResources().getString(R.string.add_success));

					if (isdefault == 1) {
						PreferenceHelper.getMyPreference().getEditor()
								.putString("default_live_name", name).commit();
						PreferenceHelper.getMyPreference().getEditor()
								.putString("default_live_phone", phone)
								.commit();
						PreferenceHelper.getMyPreference()
								.getEditor()
								.putString("default_live_address",
										zone + detailAddress).commit();

						LiveEditAddressActivity.this
								.setResult(LIVE_ADDRESS_CODE);
						LiveEditAddressActivity.this.finish();
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveEditAddressActivity.this,
							getResources().getString(R.string.add_failure));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * 删除地址
	 */
	private void deleteLiveAddressLink() {
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		// Delete needs only the record id; no form fields are sent.
		reqMap.put("id", liveReceiveAddressVo.getId());

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Sends the delete request; the id in reqMap says which address to remove.
		paramMap.put("request", "DELADDR");
		paramMap.put("param", reqMap);

		String params = JsonHelper.toJson(paramMap);

		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, params);

		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// A delete always finishes with LIVE_ADDRESS_CODE, whether or not the deleted
				// address was the default.
				if (getQiniuLiveMainTask.code == 1000) {
					ToastUtils.showToast(LiveEditAddressActivity.this,
							getResources().getString(R.string.delete_success));
					LiveEditAddressActivity.this.setResult(LIVE_ADDRESS_CODE);
					LiveEditAddressActivity.this.finish();
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveEditAddressActivity.this,
							getResources().getString(R.string.delete_failed));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * Has a View parameter so it can be attached as a layout onClick handler for the back button;
	 * it closes the screen without setting a result.
	 */
	public void back(View view) {
		finish();
	}
}
