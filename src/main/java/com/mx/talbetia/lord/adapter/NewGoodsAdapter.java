/*
 * Feeds a list view with goods rows, one string-keyed map per row. getView inflates a row layout
 * once and caches its child views in a ViewHolder stored as the view's tag, so a recycled row
 * skips the lookups. Each call then rewrites the texts, the price pair, the click handler and the
 * picture from the map at that position. Tapping a row opens the goods detail screen for that
 * item's id. The adapter keeps the list it was given and reads it on every call.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NewGoodsAdapter extends BaseAdapter
{
	/**
	 * Rows in display order, read by keys such as name, length, appname, samount, price, dprice,
	 * id and picture; a null list gives zero rows.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Formats prices with exactly two decimals and no grouping, e.g. 9.9 becomes "9.90".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00");
	public NewGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list)
	{
		this.context = context;
		this.list = list;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return this.list != null ? this.list.size() : 0;
	}

	public Object getItem(int position)
	{
		return this.list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// children are looked up once.
		if (convertView == null)
		{
			holder = new ViewHolder();

			convertView = this.mInflater.inflate(R.layout.home_new_goods_item, null);

			holder.new_goods_img = ((ImageView) convertView.findViewById(R.id.new_goods_img));
			holder.new_goods_distance = ((TextView) convertView.findViewById(R.id.new_goods_distance));
			holder.new_goods_name = ((TextView) convertView.findViewById(R.id.new_goods_name));
			holder.new_goods_shopname = ((TextView) convertView.findViewById(R.id.new_goods_shopname));
			holder.new_goods_price = ((TextView) convertView.findViewById(R.id.new_goods_price));// 这是dprice
			holder.new_goods_dprice = ((TextView) convertView.findViewById(R.id.new_goods_dprice));// 这是price
			holder.new_goods_sale = ((TextView) convertView.findViewById(R.id.new_goods_sale));
			holder.new_goods_item_lay = ((RelativeLayout) convertView.findViewById(R.id.new_goods_item_lay));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Text is set when a value is present and cleared otherwise, so a recycled row does not
		// keep the previous item's name, distance, shop name or sales count.
		if ((this.list != null) && (this.list.get(position).get("name") != null) && (!"".equals(this.list.get(position).get("name"))) && (this.list.get(position).get("name").toString().length() != 0))
		{
			holder.new_goods_name.setText(this.list.get(position).get("name").toString());
		}
		else holder.new_goods_name.setText("");
		//显示距离
		if ((this.list != null) && (this.list.get(position).get("length") != null) && (!"".equals(this.list.get(position).get("length"))) && (this.list.get(position).get("length").toString().length() != 0))
		{
			holder.new_goods_distance.setText(this.list.get(position).get("length").toString());
		}
		else holder.new_goods_distance.setText("");

		if ((this.list != null) && (this.list.get(position).get("appname") != null) && (!"".equals(this.list.get(position).get("appname"))) && (this.list.get(position).get("appname").toString().length() != 0))
		{
			holder.new_goods_shopname.setText(this.list.get(position).get("appname").toString());
		}
		else holder.new_goods_shopname.setText("");

		// The sales count follows the localized sold label, e.g. samount 12 shows that label
		// followed by 12.
		if ((this.list != null) && (this.list.get(position).get("samount") != null) && (!"".equals(this.list.get(position).get("samount"))) && (this.list.get(position).get("samount").toString().length() != 0))
		{
			holder.new_goods_sale
					.setText(this.context.getResources().getString(R.string.sold) + this.list.get(position).get("samount").toString());
		}
		else holder.new_goods_sale.setText("");
		
		// Zero stands for an absent or zero price; text that is not a number makes
		// Float.parseFloat throw NumberFormatException.
		float fprice = 0;
		float fdprice = 0;
		if ((this.list != null) && (this.list.get(position).get("price") != null) 
    		&& (this.list.get(position).get("price").toString().length() != 0))
		{
			if(Float.parseFloat(this.list.get(position).get("price").toString()) != 0)
				fprice = Float.parseFloat(this.list.get(position).get("price").toString());
		}
		
		if ((this.list != null) && (this.list.get(position).get("dprice") != null) 
    		&& (this.list.get(position).get("dprice").toString().length() != 0))
		{
			if(Float.parseFloat(this.list.get(position).get("dprice").toString()) != 0)
				fdprice = Float.parseFloat(this.list.get(position).get("dprice").toString());
			
		}
		
		// With a discount, the main price view shows dprice and the second view shows the original
		// price struck through, e.g. price 12.5 and dprice 9.9 show "9.90" and a struck "12.50";
		// with no original price the second view is hidden. Without a discount only the original
		// price is shown, or nothing when it is zero.
		if(fdprice != 0)
		{
			holder.new_goods_dprice.setVisibility(View.VISIBLE);
			holder.new_goods_price.setText(decimalFormat.format(fdprice));
			if(fprice != 0)
			{
				holder.new_goods_dprice.setText(decimalFormat.format(fprice));
			}
			else
			{
				holder.new_goods_dprice.setVisibility(View.INVISIBLE);
				holder.new_goods_dprice.setText("");
			}
			// setFlags replaces the paint's flags with the strike-through flag alone rather than
			// adding it to them.
			holder.new_goods_dprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			holder.new_goods_dprice.setVisibility(View.INVISIBLE);
			if(fprice != 0)
			{
				holder.new_goods_price.setText(decimalFormat.format(fprice));
			}
			else
			{
				holder.new_goods_price.setText("");
			}
		}

		// A new listener is attached on every bind so the captured position matches the item the
		// recycled row now shows.
		final RelativeLayout layout = holder.new_goods_item_lay;
		layout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Items without an id do nothing when tapped; the extras carry the id as gid, home
				// as from, and an empty pid.
				if (NewGoodsAdapter.this.list != null && NewGoodsAdapter.this.list.size() != 0 && NewGoodsAdapter.this.list.get(position).get("id") != null
						&& !NewGoodsAdapter.this.list.get(position).get("id").equals(""))
				{
					Intent intent = new Intent();
					intent.setClass(NewGoodsAdapter.this.context, GoodsDetailsActivity.class);
					intent.putExtra("gid", NewGoodsAdapter.this.list.get(position).get("id").toString());
					intent.putExtra("from", "home");
					intent.putExtra("pid", "");
					NewGoodsAdapter.this.context.startActivity(intent);
				}
			}
		});

		// Stays empty when the item has no picture; setPicture is called in both cases.
		String picture_url = "";
		if ((this.list != null) && (this.list.get(position).get("picture") != null) && (!this.list.get(position).get("picture").equals("")))
		{
			picture_url = this.list.get(position).get("picture").toString();
		}

		ServiceDialog.setPicture(picture_url, holder.new_goods_img, ImageView.ScaleType.FIT_XY);

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder
	{
		private ImageView new_goods_img;
		private TextView new_goods_distance;
		private TextView new_goods_name;
		private TextView new_goods_shopname;
		private TextView new_goods_price;
		private TextView new_goods_dprice;
		private TextView new_goods_sale;
		private RelativeLayout new_goods_item_lay;
	}
}
