/*
 * Lists recommended news titles, one text row per map, and reuses rows through a ViewHolder kept
 * in the view's tag. Tapping a row plays ServiceDialog's zoom animation. When the item has an id,
 * the tap also opens the middle news detail screen and then closes the current screen. For that
 * reason the context passed in must be an Activity.
 */
package com.mx.talbetia.lord.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.ui.activity.NewsDetailsMiddleActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class NewsRecommedAdapter extends BaseAdapter
{
	/**
	 * Recommended items keyed by title and id; a null list gives zero rows.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> listrecommend;
	private Context mContext;
	private LayoutInflater mInflater = null;

	public NewsRecommedAdapter(Context mContext, ArrayList<LinkedHashTreeMap<String, Object>> list)
	{
		this.mContext = mContext;
		this.listrecommend = list;
		this.mInflater = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	public int getCount()
	{
		return this.listrecommend == null ? 0 : this.listrecommend.size();
	}

	public Object getItem(int position)
	{
		return this.listrecommend.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint({"InflateParams"})
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.newsrecommend_adapter, null);
			holder.news_layout = ((RelativeLayout) convertView.findViewById(R.id.news_layout));
			holder.tvNews = ((TextView) convertView.findViewById(R.id.news_tv));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The title is set only when present and non-empty, after passing through
		// TextViewUtil.StringFilter.
		if ((this.listrecommend != null) && (this.listrecommend.size() != 0) && (this.listrecommend.get(position).get("title") != null)
				&& (!this.listrecommend.get(position).get("title").equals("")))
		{
			String stringFilter = TextViewUtil.StringFilter(this.listrecommend.get(position).get("title").toString());
			holder.tvNews.setText(stringFilter);
		}

		holder.news_layout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Runs on every tap, including taps on items without an id that open nothing.
				ServiceDialog.ButtonClickZoomInAnimation(v, 0.95F);

				if ((NewsRecommedAdapter.this.listrecommend != null) && (NewsRecommedAdapter.this.listrecommend.size() != 0) && (NewsRecommedAdapter.this.listrecommend.get(position).get("id") != null)
						&& (!NewsRecommedAdapter.this.listrecommend.get(position).get("id").equals("")))
				{
					// The detail screen is started first and the current Activity is then
					// finished, so the new screen replaces this one instead of stacking on it; the
					// cast throws ClassCastException if the context is not an Activity.
					Intent intent = new Intent(NewsRecommedAdapter.this.mContext, NewsDetailsMiddleActivity.class);
					intent.putExtra("id", NewsRecommedAdapter.this.listrecommend.get(position).get("id").toString());
					NewsRecommedAdapter.this.mContext.startActivity(intent);
					((Activity) NewsRecommedAdapter.this.mContext).finish();
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the row container and the title view found when the row is inflated.
	 */
	public static class ViewHolder
	{
		public RelativeLayout news_layout;
		public TextView tvNews;
	}
}
