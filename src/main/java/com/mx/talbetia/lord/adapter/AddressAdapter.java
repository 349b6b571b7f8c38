package com.mx.talbetia.lord.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.AddressEditActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

/**
 * 收货地址列表 (UAL 的结果，每项 id/aid、receiver、phone、address、isdefault)。
 * 两个参数：地址管理，点击一行或"编辑"进入修改；
 * 三个参数：从确认订单进来选地址，selectedId (当前地址的 aid，没有时为 "hascheckbox") 那一行打勾，
 * 点击一行即选中它 (放入 Database.ADDRESS_MAP2) 并关闭地址页，"编辑"仍进入修改。
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	private boolean choose;// 是否为选地址模式
	private String selectedId;

	public AddressAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list) {
		this.context = context;
		this.list = list;
		this.choose = false;
	}

	public AddressAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list, String selectedId) {
		this.context = context;
		this.list = list;
		this.choose = true;
		this.selectedId = selectedId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adress_listview_item, parent, false);
			holder = new ViewHolder();
			holder.item_layout = convertView.findViewById(R.id.item_layout);
			holder.check_selected = (ImageView) convertView.findViewById(R.id.check_selected);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.default_tag = (TextView) convertView.findViewById(R.id.default_tag);
			holder.edit_btn = convertView.findViewById(R.id.edit_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LinkedHashTreeMap<String, String> map = list.get(position);
		holder.name.setText(text(map.get("receiver")));
		holder.phone.setText(text(map.get("phone")));
		holder.address.setText(text(map.get("address")));
		holder.default_tag.setVisibility("1".equals(map.get("isdefault")) ? View.VISIBLE : View.GONE);
		// 只在选地址模式下打勾
		if (choose) {
			String aid = aidOf(map);
			holder.check_selected.setVisibility(aid != null && aid.equals(selectedId) ? View.VISIBLE : View.INVISIBLE);
		} else {
			holder.check_selected.setVisibility(View.GONE);
		}

		final View itemView = holder.item_layout;
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(itemView, 0.95f);
				if (choose) {
					choose(map);
				} else {
					edit(map);
				}
			}
		});
		final View editView = holder.edit_btn;
		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(editView, 0.75f);
				edit(map);
			}
		});
		return convertView;
	}

	/** 选中地址交给确认订单页 (它在 onStart 里读 Database.ADDRESS_MAP2 的 receiver/phone/address/aid) */
	private void choose(LinkedHashTreeMap<String, String> map) {
		LinkedHashTreeMap<String, String> chosen = new LinkedHashTreeMap<String, String>();
		chosen.putAll(map);
		chosen.put("aid", aidOf(map));
		Database.ADDRESS_MAP2 = chosen;
		selectedId = aidOf(map);
		notifyDataSetChanged();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** 修改地址：AddressEditActivity 的 from 为 1，按 id 取地址。 */
	private void edit(LinkedHashTreeMap<String, String> map) {
		Intent intent = new Intent(context, AddressEditActivity.class);
		intent.putExtra("from", 1);
		intent.putExtra("id", map.get("id") != null ? map.get("id") : map.get("aid"));
		context.startActivity(intent);
	}

	/** 地址编号：优先 aid，没有时用 id */
	private static String aidOf(LinkedHashTreeMap<String, String> map) {
		return map.get("aid") != null ? map.get("aid") : map.get("id");
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	static class ViewHolder {
		View item_layout;
		ImageView check_selected;
		TextView name;
		TextView phone;
		TextView address;
		TextView default_tag;
		View edit_btn;
	}
}
