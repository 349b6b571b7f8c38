/*
 * Builds an untitled prompt dialog with a message and up to two buttons, and holds the
 * button-binding helper that the other dialog builders in this package call. The Builder only
 * stores texts and listeners. Nothing is inflated until create(), which can be called again to
 * build a fresh dialog from the same settings.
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
 * 无标题的提示框：一段提示语和两个按钮 (左 positive，右 negative)。
 */
public class CustomDialogNoTitle extends Dialog {

	public CustomDialogNoTitle(Context context) {
		super(context);
	}

	public CustomDialogNoTitle(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建对话框。按钮没有文字时隐藏；点击时调用对应的监听 (由监听负责 dismiss)，没有监听则直接关闭。
		 */
		public CustomDialogNoTitle create() {
			final CustomDialogNoTitle dialog = new CustomDialogNoTitle(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_notitle_normal_layout, null);
			// A null message leaves the layout's own text in place.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}
	}

	/** 设置按钮文字和点击事件 (CustomDialog、CustomDialogBusiness 共用) */
	static void bindButton(final Dialog dialog, Button button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		// Only a null text hides the button; an empty string still shows a blank button.
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener receives this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and
				// the dialog stays open unless the listener dismisses it.
				if (listener != null) {
					listener.onClick(dialog, which);
				} else {
					// With no listener, a click simply closes the dialog.
					dialog.dismiss();
				}
			}
		});
	}
}
