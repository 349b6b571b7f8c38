/*
 * Builds a one-button dialog that shows a block of text. It reuses CustomDialogNoTitle's button
 * binding, so a missing button text hides the button and a missing listener makes the button only
 * dismiss the dialog.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mx.obdevel.R;

/**
 * 店铺营业时间对话框：标题"营业时间"、时间表文字和一个按钮。
 */
public class CustomDialogBusiness extends Dialog {

	public CustomDialogBusiness(Context context) {
		super(context);
	}

	public CustomDialogBusiness(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/** 营业时间文字 (可多行) */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialogBusiness create() {
			// Uses the same R.style.Dialog theme as the other builders in this package.
			final CustomDialogBusiness dialog = new CustomDialogBusiness(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_business_layout, null);
			// A null message leaves whatever text the layout itself holds.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			// Without a setPositiveButton call, the button is hidden.
			CustomDialogNoTitle.bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
