/*
 * Two-pane category screen: getCategoryList fetches the first-level types into typeNames (the left
 * list) and then calls getCategoryDetail for the first one. A click on the left list does the same
 * for the tapped type. getCategoryDetail fills the billboard image and detailList (the right
 * list). Both adapters wrap lists that are changed in place and then notified.
 * Constant.IS_CATEGORY_CHANGED is shared with the rest of the app and decides whether onResume or
 * setMenuVisibility starts a reload.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.CategoryDetailListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetMallTypeListTask;
import com.mx.talbetia.lord.network.task.orderTask.GetMallTypeTwoListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类页：左边一级分类，右边选中分类的广告图和二级分类（点二级分类进入商品列表）
 */
public class FragmentCategory extends Fragment {
	private Context context;
	private ListView category_listview, category_detail_listview;
	private ImageView view_category_billboards_pic;
	private ArrayList<LinkedHashTreeMap<String, Object>> typeList;
	private ArrayList<String> typeNames = new ArrayList<String>();
	private ArrayAdapter<String> typeAdapter;
	private ArrayList<LinkedHashTreeMap<String, Object>> detailList = new ArrayList<LinkedHashTreeMap<String, Object>>();
	private CategoryDetailListAdapter detailAdapter;
	/**
	 * Index of the highlighted left item; set to the tapped row on click and back to 0 on every
	 * list reload.
	 */
	private int selected = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.mall_category_page, container, false);
		category_listview = (ListView) view.findViewById(R.id.category_listview);
		category_detail_listview = (ListView) view.findViewById(R.id.category_detail_listview);

		typeAdapter = new ArrayAdapter<String>(context, R.layout.category_column_list_item, R.id.category_column_name,
				typeNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				// The highlight is computed from selected inside getView, so notifyDataSetChanged
				// is enough to move it after a click.
				item.setSelected(position == selected);
				((TextView) item.findViewById(R.id.category_column_name)).setTextColor(getResources().getColor(
						position == selected ? R.color.title_background_color4 : R.color.text_color_black));
				return item;
			}
		};
		category_listview.setAdapter(typeAdapter);
		category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selected = position;
				typeAdapter.notifyDataSetChanged();
				// typeList and typeNames are filled together in getCategoryList, so the clicked
				// position indexes the same type in both. Every type needs an "id", because
				// toString on a missing one throws.
				getCategoryDetail(typeList.get(position).get("id").toString());
			}
		});

		View billboards = inflater.inflate(R.layout.view_category_billboards, null);
		view_category_billboards_pic = (ImageView) billboards.findViewById(R.id.view_category_billboards_pic);
		// The billboard header is added before setAdapter, which older ListView versions require.
		category_detail_listview.addHeaderView(billboards);
		detailAdapter = new CategoryDetailListAdapter(context, detailList);
		category_detail_listview.setAdapter(detailAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// false means no load has started since the flag was last cleared, or the last load
		// failed; true means one has already started, so returning to the page does not fetch
		// again.
		if (!Constant.IS_CATEGORY_CHANGED) {
			getCategoryList();
		}
	}

	/** 切换商城后（IS_CATEGORY_CHANGED被清掉）再翻到本页时重新加载 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// isResumed keeps this from running before onCreateView has built the adapters, since a
		// pager can change menu visibility earlier than that.
		if (menuVisible && isResumed() && !Constant.IS_CATEGORY_CHANGED) {
			getCategoryList();
		}
	}

	/** 一级分类，加载后显示第一个分类的内容 */
	private void getCategoryList() {
		// The flag is set before the request is sent, so onResume and setMenuVisibility firing
		// together start only one load; onFailed clears it again so a later visit retries.
		Constant.IS_CATEGORY_CHANGED = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "MTYPE");
		hashMap.put("param", map);
		final GetMallTypeListTask task = new GetMallTypeListTask("", context, JsonHelper.toJson(hashMap));
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// On a code other than 1000, a missing list or a detached fragment, the old list
				// stays on screen and the flag stays set, so no retry follows on resume.
				if (task.code != 1000 || task.mallTypeList == null || getActivity() == null) {
					return;
				}
				typeList = task.mallTypeList;
				typeNames.clear();
				for (LinkedHashTreeMap<String, Object> type : typeList) {
					// Every type needs a "name"; toString on a missing one throws.
					typeNames.add(type.get("name").toString());
				}
				selected = 0;
				typeAdapter.notifyDataSetChanged();
				// An empty type list sends no detail request, so the right pane keeps whatever it
				// showed before.
				if (typeList.size() != 0) {
					getCategoryDetail(typeList.get(0).get("id").toString());
				}
			}

			@Override
			public void onFailed() {
				Constant.IS_CATEGORY_CHANGED = false;
			}
		});
	}

	/** 一个一级分类的广告图和二级分类 */
	private void getCategoryDetail(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("id", id);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "MTYPETWO");
		hashMap.put("param", map);
		final GetMallTypeTwoListTask task = new GetMallTypeTwoListTask("", context, JsonHelper.toJson(hashMap));
		task.execute(new TaskCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed() {
				if (getActivity() == null) {
					return;
				}
				// The list is cleared before the code is checked, so a rejected response empties
				// the right pane but leaves the previous billboard picture in place.
				detailList.clear();
				if (task.code == 1000 && task.category_detail != null) {
					Object pic = task.category_detail.get("pic");
					// A missing "pic" is passed as an empty string, not as null.
					ServiceDialog.setPicture(pic == null ? "" : pic.toString(), view_category_billboards_pic, null);
					// If "list" is absent or is not an ArrayList, the pane stays empty; the
					// unchecked cast assumes its elements are string-keyed maps.
					if (task.category_detail.get("list") instanceof ArrayList) {
						detailList.addAll((ArrayList<LinkedHashTreeMap<String, Object>>) task.category_detail.get("list"));
					}
				}
				detailAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed() {
			}
		});
	}
}
