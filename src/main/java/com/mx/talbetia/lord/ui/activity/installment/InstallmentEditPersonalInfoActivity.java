/*
 * Collects five personal fields and sends them as an FQAPPLY request to HttpURL.HTTP_INSTALLMENT
 * through GetQiniuLiveMainTask. A reply with code 1000 replaces this form with
 * InstallmentWaitingReviewActivity. Any other code, or a failed request, leaves the form open with
 * a toast so the user can submit again.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 申请分期：填写个人资料提交审核，提交成功后进入审核中界面
 */
public class InstallmentEditPersonalInfoActivity extends BaseActivity {
	private EditText name, idcard, sex, tel, province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_edit_personal_info);
		name = (EditText) findViewById(R.id.nameEditText);
		idcard = (EditText) findViewById(R.id.idCardEditText);
		sex = (EditText) findViewById(R.id.sexEditText);
		tel = (EditText) findViewById(R.id.telEditText);
		province = (EditText) findViewById(R.id.provinceEditText);
		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Requires a logged-in user and non-empty name and idcard fields; sex, tel and province
		// may be sent empty.
		if (Database.USER_MAP == null || name.getText().length() == 0 || idcard.getText().length() == 0) {
			Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("name", name.getText().toString());
		map.put("idcard", idcard.getText().toString());
		map.put("sex", sex.getText().toString());
		map.put("tel", tel.getText().toString());
		map.put("province", province.getText().toString());
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "FQAPPLY");
		hashMap.put("param", map);
		// The body is {request: FQAPPLY, param: {mid, token, name, idcard, sex, tel, province}}.
		final GetQiniuLiveMainTask task = new GetQiniuLiveMainTask("", this, JsonHelper.toJson(hashMap), HttpURL.HTTP_INSTALLMENT);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					startActivity(new Intent(InstallmentEditPersonalInfoActivity.this, InstallmentWaitingReviewActivity.class));
					// Finishing the form means that pressing back on the waiting screen does not
					// return to it.
					finish();
				} else {
					Toast.makeText(InstallmentEditPersonalInfoActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(InstallmentEditPersonalInfoActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
