/*
 * Builds a dialog with an optional title, one text input and up to two buttons. The Builder
 * collects texts and listeners, and create() inflates the layout and wires the buttons through
 * CustomDialogNoTitle.bindButton. The input field is kept by the Builder, so a button listener
 * reads what was typed through that Builder's getMessage(). When a listener is given, it must
 * dismiss the dialog itself.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.obdevel.R;

/**
 * 输入框对话框：标题、一个输入框和两个按钮；在按钮的监听里用 Builder.getMessage() 取输入的内容。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private EditText messageEdit;// create() 之后才有

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** 输入框当前的内容；create() 之前为 "" */
		public CharSequence getMessage() {
			// Returns the field's live Editable, so the text can still change afterwards unless
			// the caller copies it with toString().
			return messageEdit != null ? messageEdit.getText() : "";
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

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			// A null title hides the title view entirely rather than leaving an empty row.
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			// Each create() points this at the new dialog's field, so after a second create()
			// getMessage() reads only the newest dialog.
			messageEdit = (EditText) layout.findViewById(R.id.message);
			// A button whose text was never set is hidden; a button with no listener only
			// dismisses the dialog.
			CustomDialogNoTitle.bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			CustomDialogNoTitle.bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
