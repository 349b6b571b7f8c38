/*
 * Binds a list of strings to list rows, one string per row. Each row is inflated from
 * type_list_item and its views are cached in a ViewHolder stored as the row's tag. The from value
 * fixed at construction decides whether the row's image is shown. Every bind gives the name text
 * fresh layout parameters, then sets the filtered string.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.obdevel.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Page the adapter was opened from: 0 shows each row's image, 1 hides it, and any other value
     * leaves the layout's own visibility.
     */
    private int from;	//从哪个页面跳转过来
    private List<String>list;
    private int i;
    
    public SearchAdapter(List<String> list,int from) {
    	this.list=list;
        // Database.currentActivity must already be set when the adapter is built, because both the
        // inflater and the display metrics used in getView come from it.
        mInflater = (LayoutInflater) Database.currentActivity
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.from=from;
    }

    @Override
    public int getCount() {
    		// A null list counts as empty, so the list view shows no rows.
    		return null != list ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
    	return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void setbiaoshi(int i){
    	this.i=i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // 判断一下，等于null的时候我们就去重新加载出对应的布局,如果不为null就利用缓存;
        if (convertView == null) {
        	// 重新创建一个新的ViewHolder
            holder = new ViewHolder();
             // 利用Inflater解析出列表子项所对应的布局
            convertView = mInflater.inflate(R.layout.type_list_item, null);
            // 把View设置到适配器的ViewHolder中。ViewHolder对应子项布局；
            holder.type_name=(TextView) convertView.findViewById(R.id.type_name);
            holder.layout=(RelativeLayout) convertView.findViewById(R.id.type_lay);
            holder.imageView=(ImageView) convertView.findViewById(R.id.image);
            // Visibility is set only when a row is inflated and recycled rows keep it, which
            // matches because from never changes after construction.
            switch (from) {
            case 0:
            	holder.imageView.setVisibility(View.VISIBLE);
				break;
            case 1:
            	holder.imageView.setVisibility(View.GONE);
				break;
            default:
				break;
			}
            
            // 最后必须把ViewHolder设置给Tag
            convertView.setTag(holder);
        } else {
            // 获取到holder。
            holder = (ViewHolder) convertView.getTag();
        }
            RelativeLayout.LayoutParams lp_header_lay = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            // The left margin of 10 is in raw pixels, not dp.
            lp_header_lay.setMargins(10, 0, 0, 0);
            holder.type_name.setLayoutParams(lp_header_lay);
            // The 45dp height is converted to pixels for the current screen, e.g. 135 px at
            // density 3.
            lp_header_lay.height=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, Database.currentActivity.getResources().getDisplayMetrics()));
            holder.type_name.setLayoutParams(lp_header_lay);
            holder.type_name.setText(TextViewUtil.StringFilter(list.get(position)));
        return convertView;
    }

    
    public static class ViewHolder {
    	public TextView type_name;
    	public RelativeLayout layout;
    	public ImageView imageView;
    }
}
