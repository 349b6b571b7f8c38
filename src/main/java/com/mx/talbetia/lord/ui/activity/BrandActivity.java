/*
 * Shows a brand description screen with the title, body and update time taken from the shared
 * Database.SERVICE_MAP, and a back button that closes the screen. All views are bound and filled
 * once in initview, which onCreate calls right after setting the layout.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

public class BrandActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	/**品牌描述标题*/
	private TextView title;
	/**品牌描述内容*/
	private TextView info;
	/**品牌描述更新时间*/
	private TextView time;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_layout);
		initview();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initview() {
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.brand));
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);
		
		title = (TextView) findViewById(R.id.service_title);
		info = (TextView) findViewById(R.id.service_info);
		time = (TextView) findViewById(R.id.service_time);
		// Each of the three fields is set only when its map value is non-null and non-empty;
		// otherwise the view keeps whatever text the layout gives it.
		if (Database.SERVICE_MAP.get("title") != null && !Database.SERVICE_MAP.get("title").equals("")) {
			title.setText(Database.SERVICE_MAP.get("title"));
		}
		if (Database.SERVICE_MAP.get("info") != null && !Database.SERVICE_MAP.get("info").equals("")) {
			info.setText(Database.SERVICE_MAP.get("info"));
		}
		if (Database.SERVICE_MAP.get("addtime") != null && !Database.SERVICE_MAP.get("addtime").equals("")) {
			time.setText(Database.SERVICE_MAP.get("addtime"));
		}
		
		left_return_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			// The button's zoom animation is started before finish() so the tap gets visible
			// feedback as the screen closes.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		}
	}
}
