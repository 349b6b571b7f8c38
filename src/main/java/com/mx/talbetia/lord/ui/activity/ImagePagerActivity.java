package com.mx.talbetia.lord.ui.activity;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.obdevel.R;

/**
 * @说明	大图浏览：商品详情("GoodsDetail")和晒单("TheSun")传来图片地址列表"pictureList"，左右滑动查看，点图片返回
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager image_pager;
	private TextView image_pager_indicator;
	private ArrayList<String> pictureList = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		if (getIntent().getSerializableExtra("pictureList") != null) {
			pictureList = (ArrayList<String>) getIntent().getSerializableExtra("pictureList");
		}
		image_pager = (ViewPager) findViewById(R.id.image_pager);
		image_pager_indicator = (TextView) findViewById(R.id.image_pager_indicator);
		image_pager.setAdapter(new ImagePagerAdapter());
		image_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		showIndicator(0);
	}

	/** 页码：当前第几张/共几张 */
	private void showIndicator(int position) {
		image_pager_indicator.setText(pictureList.size() == 0 ? "" : (position + 1) + "/" + pictureList.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pictureList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			MyApplication.getInstance().imageLoader.displayImage(pictureList.get(position), image, MyApplication.getInstance().options);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
