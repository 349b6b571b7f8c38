/*
 * Builds a full-screen, centered progress dialog with a loading message and keeps the last one
 * built in a static field. createDialog must run first, because setTitile and setMessage work on
 * that static instance rather than on the object they are called on, and they return it for
 * chaining.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.obdevel.R;

public class CustomProgressNoBgDialog extends Dialog
{
	/**
	 * Replaced on each createDialog call, so setMessage only ever touches the most recently
	 * created dialog.
	 */
	private static CustomProgressNoBgDialog customProgressDialog = null;

	private Context context = null;

	public CustomProgressNoBgDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public CustomProgressNoBgDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static CustomProgressNoBgDialog createDialog(Context context)
	{
		customProgressDialog = new CustomProgressNoBgDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.customprogressdialog2);
		// Touches outside the window do not dismiss it.
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (customProgressDialog == null)
		{
			return;
		}
	}

	/**
	 *
	 * [Summary] setTitile 不设置标题，仅返回当前对话框
	 * @return
	 *
	 */
	public CustomProgressNoBgDialog setTitile(String strTitle)
	{
		return customProgressDialog;
	}

	/**
	 *
	 * [Summary] setMessage 提示内容
	 * @param strMessage
	 * @return
	 *
	 */
	public CustomProgressNoBgDialog setMessage(String strMessage)
	{
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);

		// If the layout has no such view, the text is skipped and the dialog is still returned.
		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}
}
