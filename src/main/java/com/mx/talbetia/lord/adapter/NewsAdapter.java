/*
 * Binds news maps to rows that show a title, an add time and an optional picture, reusing inflated
 * rows through a ViewHolder kept in the view's tag. Title and time text pass through
 * TextViewUtil.StringFilter before display. Tapping a row opens the news detail screen with the
 * item's id and add type.
 */
package com.mx.talbetia.lord.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.ui.activity.NewsDetailsActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter
{
	/**
	 * Each map holds title, addtime, img, id and add_type entries; a null list gives zero rows.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private Context mContext;
	private LayoutInflater mInflater = null;

	public NewsAdapter(Context mContext, ArrayList<LinkedHashTreeMap<String, Object>> list)
	{
		this.mContext = mContext;
		this.list = list;
		this.mInflater = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	public int getCount()
	{
		return this.list == null ? 0 : this.list.size();
	}

	public Object getItem(int position)
	{
		return this.list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Suppresses the lint warning about inflating the row without a parent root.
	 */
	@SuppressLint({"InflateParams"})
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.news_adapter, null);
			holder.news_layout = ((RelativeLayout) convertView.findViewById(R.id.news_layout));
			holder.tvNews = ((TextView) convertView.findViewById(R.id.news_tv));
			holder.tvTime = ((TextView) convertView.findViewById(R.id.addtime_tv));
			holder.ivNewspic = ((ImageView) convertView.findViewById(R.id.newspic_iv));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Stays empty unless the item has a non-empty img value, and that value alone decides
		// whether the picture view is shown.
		String img = "";
		if ((this.list != null) && (this.list.size() != 0))
		{
			if ((this.list.get(position).get("title") != null) && (!this.list.get(position).get("title").equals("")))
			{
				String stringFilter = TextViewUtil.StringFilter(this.list.get(position).get("title").toString());
				holder.tvNews.setText(stringFilter);
			}

			if ((this.list.get(position).get("addtime") != null) && (!this.list.get(position).get("addtime").equals("")))
			{
				holder.tvTime.setText(TextViewUtil.StringFilter(this.list.get(position).get("addtime").toString()));
			}

			if ((this.list.get(position).get("img") != null) && (!this.list.get(position).get("img").equals("")))
			{
				img = this.list.get(position).get("img").toString();
			}
		}
		// GONE rather than INVISIBLE, so a row without a picture keeps no space for it; e.g. img
		// "" hides the view.
		if ((img != null) && (!img.equals("")))
		{
			holder.ivNewspic.setVisibility(View.VISIBLE);
			ServiceDialog.setPicture(img, holder.ivNewspic, ImageView.ScaleType.CENTER_CROP);
		}
		else
		{
			holder.ivNewspic.setVisibility(View.GONE);
		}
		// Rebound on every call so the captured position follows the item the recycled row now
		// shows.
		holder.news_layout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(NewsAdapter.this.mContext, NewsDetailsActivity.class);
				intent.putExtra("id", NewsAdapter.this.list.get(position).get("id").toString());
				// add_type is normalized: a missing value, an empty string or the literal text
				// "null" all become an empty extra.
				String addtype=(String) NewsAdapter.this.list.get(position).get("add_type");
				if(addtype==null||addtype.equals("")||addtype.equals("null")){
					addtype="";
				}
				intent.putExtra("add_type", addtype);
				NewsAdapter.this.mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public RelativeLayout news_layout;
		public TextView tvNews;
		public TextView tvTime;
		public ImageView ivNewspic;
	}
}
