/*
 * Builds a themed dialog from a layout the caller supplies. The Builder stores the title, message,
 * button texts, listeners and the cancelable flag, and create() reads them all at once. create()
 * finds views by id inside that layout, fills in the title, and turns the message into up to ten
 * rows split on "#". A button with null text is hidden. Otherwise a click plays a ServiceDialog
 * animation and then passes the dialog and a button constant to the caller's listener. Without a
 * content view, create() returns an empty themed dialog with only the cancelable flag applied.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.obdevel.R;

public class UpgradePromptDialog extends Dialog {

	public UpgradePromptDialog(final Context context) {
		super(context);
	}

	public UpgradePromptDialog(final Context context, final int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns this so calls can be chained, and nothing is applied to any view until
	 * create() runs.
	 */
	public static class Builder {
		private String message;
		private String title;

		/**
		 * These are looked up inside the content view during create(), so they stay null until
		 * create() has run with a non-null content view.
		 */
		private TextView text_title;
		private LinearLayout dialog_message;

		private String positiveButtonText;
		private String negativeButtonText;

		private View contentView;

		private Context context;

		/**
		 * These are invoked from the click wrappers built in create(), with the created dialog as
		 * their first argument.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;

		/**
		 * A boolean field defaults to false, so the dialog cannot be cancelled unless
		 * setCancelable(true) is called before create().
		 */
		private boolean mCancelable;

		public Builder(final Context context) {
			this.context = context;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(final String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(final int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(final String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(final int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the layout used as the Dialog's content view.
		 */
		public Builder setContentView(final View v) {
			contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(final int positiveButtonText, final DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(final String positiveButtonText, final DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(final int negativeButtonText, final DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(final String negativeButtonText, final DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setCancelable(final boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Create the custom Dialog
		 */
		public UpgradePromptDialog create() {
			final UpgradePromptDialog dialog = new UpgradePromptDialog(context, R.style.Dialog);
			dialog.setCancelable(mCancelable);
			if (contentView != null) {
				final View layout = contentView;
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the layout spans the dialog's
				// width and wraps its content in height.
				dialog.addContentView(layout, new ViewGroup.LayoutParams(-1, -2));
				// The layout must contain views with ids dialog_title, dialog_message,
				// positiveButton and negativeButton. If one is missing, findViewById returns null
				// and the following call throws a NullPointerException.
				text_title = ((TextView) layout.findViewById(R.id.dialog_title));
				text_title.setText(title);
				dialog_message = ((LinearLayout) layout.findViewById(R.id.dialog_message));
				if (positiveButtonText != null) {
					((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
					if (positiveButtonClickListener != null) {
						// The button is held in a final local so the anonymous listener can pass
						// it to the 0.85 scale animation.
						final Button btn = ((Button) layout.findViewById(R.id.positiveButton));
						((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								ServiceDialog.ButtonClickZoomInAnimation(btn, 0.85f);
								// Nothing here dismisses the dialog, so closing it after the click
								// is left to the supplied listener.
								positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
					}
				} else {
					// if no positive button text provided
					// hide the button
					layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
				}
				if (negativeButtonText != null) {
					if (negativeButtonClickListener != null) {
						final Button btn2 = ((Button) layout.findViewById(R.id.negativeButton));
						((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								ServiceDialog.ButtonClickZoomInAnimation(btn2, 0.85f);
								negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
						});
					}
				} else {
					layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
				}
				// A null or empty message adds no rows, and the message container keeps whatever
				// its layout defines.
				if (message != null && !message.equals("")) {
					final LayoutInflater mInflater = LayoutInflater.from(context);
					// each "#"-separated part becomes one message line
					final String[] sourceStrArray = message.split("#");
					for (int i = 0; i < sourceStrArray.length; i++) {
						// show at most 10 lines
						if (i == 10) {
							break;
						}
						// Passing the container as parent with attachToRoot false lets the row
						// take its layout params from the container. The row is then attached
						// explicitly by addView below.
						final View view = mInflater.inflate(R.layout.upgrade_dialog_message_item, dialog_message, false);
						final TextView txt = (TextView) view.findViewById(R.id.message);
						// An empty part still gets a row, but its TextView keeps the text from the
						// item layout.
						if (sourceStrArray != null && sourceStrArray.length != 0 && sourceStrArray[i] != null && !sourceStrArray[i].equals("")) {
							txt.setText(sourceStrArray[i]);
						}
						dialog_message.addView(view);
					}
				}
				dialog.setContentView(layout);
			}
			// The dialog is returned unshown, so the caller still has to call show().
			return dialog;
		}
	}
}
