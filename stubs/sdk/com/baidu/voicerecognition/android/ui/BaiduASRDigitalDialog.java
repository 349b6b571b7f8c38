// Stand-in for the Baidu voice recognition SDK's dialog, which no registry serves: it hears nothing.
package com.baidu.voicerecognition.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/** A plain dialog that takes the parameters and never reports a result; the user closes it. */
public class BaiduASRDigitalDialog extends Dialog {
	private final Bundle params;
	private DialogRecognitionListener listener;

	public BaiduASRDigitalDialog(Context context, Bundle params) {
		super(context);
		this.params = params == null ? new Bundle() : params;
		setTitle("语音识别不可用");
		setCancelable(true);
	}

	public Bundle getParams() {
		return params;
	}

	public void setDialogRecognitionListener(DialogRecognitionListener listener) {
		this.listener = listener;
	}
}
