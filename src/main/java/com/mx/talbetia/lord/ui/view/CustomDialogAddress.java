/*
 * Shows a receiver's name, phone and address in a themed custom dialog with one confirm button.
 * Callers fill a Builder with the context, an optional address map and an optional button
 * listener, then call create(), which inflates the layout, wires the button and copies non-empty
 * map values into the text views. create() returns the dialog without showing it.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.obdevel.R;

public class CustomDialogAddress extends Dialog {

	public CustomDialogAddress(Context context) {
		super(context);
	}

	public CustomDialogAddress(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String positiveButtonText;
		DialogInterface.OnClickListener positiveButtonClickListener;
		/**
		 * Read only in create(), which looks up the receiver, phone and address keys.
		 */
		private LinkedHashTreeMap<String, String> addressMap;
		
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setAddressMap(LinkedHashTreeMap<String, String> addressMap) {
			this.addressMap = addressMap;
			return this;
		}
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// getText returns a CharSequence; the cast to String assumes a plain, unstyled string
			// resource.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		/**
		 * Create the custom dialog
		 */
		public CustomDialogAddress create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialogAddress dialog = new CustomDialogAddress(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_address_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the confirm button
			final Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			final TextView name = (TextView) layout.findViewById(R.id.name);
			final TextView phone = (TextView) layout.findViewById(R.id.phone);
			final TextView address = (TextView) layout.findViewById(R.id.address);
			// The click handler is attached only when both text and listener were given; the text
			// itself is not written to the button here. The handler does not dismiss the dialog,
			// so the listener has to close it if needed.
			if (positiveButtonText != null && positiveButtonClickListener != null) {
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener receives this dialog and BUTTON_POSITIVE, as with a
						// standard dialog button.
						positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (addressMap != null && !addressMap.equals("")) {
				// A missing or empty value leaves the view with whatever text the layout defines.
				if(addressMap.get("receiver") != null && !addressMap.get("receiver").equals("")){
					name.setText(addressMap.get("receiver"));
				}
				if(addressMap.get("phone") != null && !addressMap.get("phone").equals("")){
					phone.setText(addressMap.get("phone"));
				}
				if(addressMap.get("address") != null && !addressMap.get("address").equals("")){
					address.setText(addressMap.get("address"));
				}
			}
			// The layout was already added through addContentView; this call makes it the dialog's
			// entire content.
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
