package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

/**
 * 大图浏览：左右滑动查看 pictureList 里的图片，点图片返回
 */
public class ImagePagerActivity extends BaseActivity {
	private ArrayList<String> pictureList;
	private TextView page_number;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		pictureList = (ArrayList<String>) getIntent().getSerializableExtra("pictureList");
		if (pictureList == null) {
			pictureList = new ArrayList<String>();
		}
		page_number = (TextView) findViewById(R.id.page_number);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNumber(position);
			}
		});
		showPageNumber(0);
	}

	/** 显示 "第几张/共几张" */
	private void showPageNumber(int position) {
		page_number.setText(pictureList.isEmpty() ? "" : (position + 1) + "/" + pictureList.size());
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
		public Object instantiateItem(View container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			ServiceDialog.setPicture(pictureList.get(position), image, ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((ViewPager) container).addView(image);
			return image;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
