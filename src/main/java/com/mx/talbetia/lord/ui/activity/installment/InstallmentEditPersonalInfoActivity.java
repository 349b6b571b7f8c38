package com.mx.talbetia.lord.ui.activity.installment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

/**
 * 分期申请的个人资料：姓名、性别、手机号、地址。
 * 服务端没有提交个人资料的接口，资料保存在本机 (下次打开时带出)。
 */
public class InstallmentEditPersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String PREFS = "installment_personal_info";
	private static final int[] FIELDS = { R.id.nameEditText, R.id.sexEditText, R.id.telEditText, R.id.provinceEditText };
	private static final String[] KEYS = { "name", "sex", "tel", "address" };

	private TextView return_btn_title, saveTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_edit_personal_info);
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		saveTextView = (TextView) findViewById(R.id.saveTextView);
		return_btn_title.setOnClickListener(this);
		saveTextView.setOnClickListener(this);

		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		for (int i = 0; i < FIELDS.length; i++) {
			field(i).setText(prefs.getString(KEYS[i], ""));
		}
	}

	private EditText field(int i) {
		return (EditText) findViewById(FIELDS[i]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn_title:
			ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.75f);
			finish();
			break;
		case R.id.saveTextView:
			ServiceDialog.ButtonClickZoomInAnimation(saveTextView, 0.95f);
			String name = field(0).getText().toString().trim();
			String tel = field(2).getText().toString().trim();
			String address = field(3).getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.contact_canot_empty), Toast.LENGTH_SHORT).show();
			} else if (!tel.matches("1\\d{10}")) {
				Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT).show();
			} else if (address.length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.address_cannot_empty), Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
				for (int i = 0; i < FIELDS.length; i++) {
					editor.putString(KEYS[i], field(i).getText().toString().trim());
				}
				editor.commit();
				Toast.makeText(this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		default:
			break;
		}
	}
}
