/*
 * Builds a centred loading dialog from a fixed style and layout that stays open when the area
 * outside it is touched, and lets a caller put text into that layout's message view.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.mx.obdevel.R;

/**
 * 带背景的加载框，显示一条提示语
 */
public class CustomProgressDialog extends Dialog
{
	private static CustomProgressDialog customProgressDialog = null;

	public CustomProgressDialog(Context context)
	{
		super(context);
	}

	public CustomProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context)
	{
		customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		// The layout must be set here, before setMessage looks the message view up by id.
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	/**
	 *
	 * [Summary] setMessage 提示内容
	 * @param strMessage
	 * @return
	 *
	 */
	public CustomProgressDialog setMessage(String strMessage)
	{
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);

		// If the layout has no view with that id, the text is dropped and the dialog is still
		// returned.
		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}
}
