/*
 * Starts activities from rows of string-keyed maps, copying selected fields into Intent extras.
 * categoryIntent passes a product id and name, while startIntent writes the row's or store's uid
 * into the static Constant.UID and passes only the name as an extra, so the uid is not carried in
 * the Intent itself.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.content.Intent;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Constant;

import java.util.ArrayList;

public class ActivityJump {

	public static void categoryIntent(int position, Context context,
			Class<?> classname, String frompage,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		// position must index an existing row: with three rows, position 3 fails the size()-1 >=
		// position test and nothing starts. Values go out through toString(), so numeric ids
		// arrive as their text form.
		if (list != null && !list.equals("") && ((list.size() - 1) >= position)
				&& list.get(position) != null
				&& list.get(position).get("id") != null
				&& !list.get(position).get("id").equals("")
				&& list.get(position).get("name") != null
				&& !list.get(position).get("name").equals("")) {
			Intent intent = new Intent(context, classname);
			intent.putExtra("FROM_LAY", frompage);
			intent.putExtra("HomePage_product_id", list.get(position).get("id")
					.toString());
			intent.putExtra("HomePage_product_name", list.get(position)
					.get("name").toString());
			context.startActivity(intent);
		}
	}

	/**
	 * Either source can start an activity; if both data at position and store are valid, two
	 * activities are started and Constant.UID ends as store's uid.
	 */
	public static void startIntent(
			int position,
			Context context,
			Class<?> classname,
			String frompage,
			ArrayList<LinkedHashTreeMap<String, Object>> data,
			LinkedHashTreeMap<String, Object> store
	) {
		// Same guard as categoryIntent, applied to the uid and app_name keys instead.
		if (data != null && !data.equals("") && ((data.size() - 1) >= position)
				&& data.get(position) != null &&data.get(position).get("uid") != null
				&& !data.get(position).get("uid").equals("")&& data.get(position).get("app_name") != null
				&& !data.get(position).get("app_name").equals("")) {
			// Either branch ends with Constant.UID holding this row's uid as text, replacing any
			// earlier value.
			if(Constant.UID==null||Constant.UID.equals("")){
			Constant.UID = data.get(position).get("uid").toString();}
			else{
				Constant.UID="";
				Constant.UID = data.get(position).get("uid").toString();
			}
			Intent intent = new Intent(context, classname);
			intent.putExtra("FROM_LAY", frompage);
			
			// app_name is sent as store_name; the uid is left out of the Intent.
			intent.putExtra("store_name", data.get(position).get("app_name").toString());
			context.startActivity(intent);
		}
		// Checked independently of data, so passing null data with a valid store starts one
		// activity from the store alone.
		if (store != null && !store.equals("")
				&& store.get("uid") != null
				&& !store.get("uid").equals("")&& store.get("app_name") != null
				&& !store.get("app_name").equals("")) {
			if(Constant.UID==null||Constant.UID.equals("")){
			Constant.UID = store.get("uid").toString();}
			else{
				Constant.UID="";
				Constant.UID = store.get("uid").toString();
			}
			Intent intent = new Intent(context, classname);
			intent.putExtra("FROM_LAY", frompage);
			
			intent.putExtra("store_name", store.get("app_name").toString());
			context.startActivity(intent);
		}

	}
}
