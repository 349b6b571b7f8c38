/*
 * Pages through the picture addresses in the "pictureList" extra, with one ImageView per page
 * loaded through ServiceDialog.setPicture. Tapping any picture closes the viewer.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;

/**
 * 大图浏览：左右滑动查看"pictureList"里的图片（商品详情、晒单）
 */
public class ImagePagerActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		final ArrayList<String> pictureList = (ArrayList<String>) getIntent().getSerializableExtra("pictureList");
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing extra gives zero pages instead of failing.
				return pictureList == null ? 0 : pictureList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				ServiceDialog.setPicture(pictureList.get(position), image, ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes a page the pager no longer keeps, balancing the addView in
				// instantiateItem.
				container.removeView((View) object);
			}
		});
	}
}
