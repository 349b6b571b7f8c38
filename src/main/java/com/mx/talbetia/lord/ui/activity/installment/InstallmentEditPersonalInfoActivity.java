package com.mx.talbetia.lord.ui.activity.installment;

import java.util.HashMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

/**
 * 申请分期：填写个人信息（姓名、身份证号、联系电话）提交审核，提交成功进入等待审核界面
 */
public class InstallmentEditPersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView return_btn_title, submitPersonalInfoTextView;
	private EditText realNameEditText, idCardEditText, phoneEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_edit_personal_info);
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		submitPersonalInfoTextView = (TextView) findViewById(R.id.submitPersonalInfoTextView);
		realNameEditText = (EditText) findViewById(R.id.realNameEditText);
		idCardEditText = (EditText) findViewById(R.id.idCardEditText);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		return_btn_title.setOnClickListener(this);
		submitPersonalInfoTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn_title:
			ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.75f);
			finish();
			break;
		case R.id.submitPersonalInfoTextView:
			String name = realNameEditText.getText().toString().trim();
			String idCard = idCardEditText.getText().toString().trim();
			String phone = phoneEditText.getText().toString().trim();
			if (name.length() == 0 || idCard.length() == 0 || phone.length() == 0) {
				ToastUtils.showToast(this, getResources().getString(R.string.installment_info_incomplete));
			} else {
				submitPersonalInfo(name, idCard, phone);
			}
			break;
		}
	}

	/**
	 * 提交分期申请 {"request":"FQAPPLY","param":{mid,token,name,idcard,phone}}：1000进入等待审核
	 */
	private void submitPersonalInfo(String name, String idCard, String phone) {
		HashMap<String, String> param_map = new HashMap<String, String>();
		param_map.put("mid", Constant.MID);
		param_map.put("token", Database.USER_MAP.get("token"));
		param_map.put("name", name);
		param_map.put("idcard", idCard);
		param_map.put("phone", phone);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "FQAPPLY");
		map.put("param", param_map);
		final GetQiniuLiveMainTask applyTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, JsonHelper.toJson(map), HttpURL.HTTP_INSTALLMENT);
		applyTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (applyTask.code == 1000) {
					startActivity(new Intent(InstallmentEditPersonalInfoActivity.this, InstallmentWaitingReviewActivity.class));
					finish();
				} else {
					ToastUtils.showToast(InstallmentEditPersonalInfoActivity.this, getResources().getString(R.string.failed_to_get));
				}
			}

			@Override
			public void onFailed() {
				ToastUtils.showToast(InstallmentEditPersonalInfoActivity.this, getResources().getString(R.string.failed_to_get));
			}
		});
	}
}
