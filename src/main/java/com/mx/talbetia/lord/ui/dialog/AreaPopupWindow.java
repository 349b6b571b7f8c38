/*
 * Shows a focusable, full-width popup whose grid lists the "name" of each map in a list, and
 * reports the map of a tapped row to an AreaMallListenr. The constructor builds the label array
 * from the list and hands both to NewArrayAdapter, which keeps them index-aligned so row i shows
 * label i and reports map i. The listener is read at tap time, so setOnAreaMallListenr may be
 * called after construction.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.interfaces.AreaMallListenr;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class AreaPopupWindow extends PopupWindow {

	private View mMenuView;

	private LayoutInflater inflater;

	private GridView popw_gridView;

	private AreaMallListenr areaListenr;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public AreaPopupWindow(Context context, ArrayList<LinkedHashTreeMap<String, Object>> mid_showlist) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_area_list, null);
		popw_gridView = (GridView) mMenuView.findViewById(R.id.popw_gridView);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height is a fixed 250 pixels, not dp, so its physical size changes with screen
		// density.
		this.setHeight(250);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// A null or empty list leaves the grid without an adapter, so the popup opens empty.
		if (mid_showlist != null && mid_showlist.size() != 0) {
			Log.i("resultString", "mid__mid_showlist == " + mid_showlist);
			String[] strings = new String[mid_showlist.size()];
			for (int i = 0; i < strings.length; i++) {
				// Every map must hold a non-null "name"; otherwise toString throws and the popup
				// is not built.
				strings[i] = mid_showlist.get(i).get("name").toString();
			}
			NewArrayAdapter ada = new NewArrayAdapter(context, strings, mid_showlist);
			popw_gridView.setAdapter(ada);

		}

	}

	public void setOnAreaMallListenr(AreaMallListenr ln) {
		areaListenr = ln;
	}

	public class NewArrayAdapter extends BaseAdapter {
		private Context context;
		private String[] list;
		private ArrayList<LinkedHashTreeMap<String, Object>> mid_showlist;

		public NewArrayAdapter(Context context, String[] list, ArrayList<LinkedHashTreeMap<String, Object>> mid_showlist) {
			this.context = context;
			this.list = list;
			this.mid_showlist = mid_showlist;
		}

		public int getCount() {
			// Counts labels, which the constructor made exactly as long as mid_showlist.
			return list == null ? 0 : list.length;
		}

		public Object getItem(int position) {
			// getItem and getItemId give no per-row data; clicks use mid_showlist by position
			// instead.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder from its tag, and only new rows are inflated
			// and tagged.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_mall_name_list_item, null);

				viewHolder.mallNameTextView = (TextView) convertView.findViewById(R.id.mallNameTextView);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mallNameTextView.setText(list[position]);
			// A new listener is set on each bind, so a recycled row reports its current position
			// rather than the one it was first built for.
			viewHolder.mallNameTextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.95f);
					if (areaListenr != null) {
						areaListenr.onSucceed(mid_showlist.get(position));
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView mallNameTextView;

		}
	}

}
