/*
 * Builds and immediately shows platform alert dialogs: a message with one button, a custom view
 * with one button, or a message with a positive and negative pair, each forwarding clicks to a
 * DialoListener. Every method replaces the shared static builder and stores the shown dialog in
 * the static dialog2, so only the most recent dialog stays reachable there.
 */
package com.mx.talbetia.lord.ui.dialog.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.mx.talbetia.lord.interfaces.DialoListener;

/**
 * 普通的dialog（1）、仅一个按钮dialog（2）、有2个按钮dialog（3）
 * 
 */
public class CommonDialog {
	/**
	 * Shared by all three methods and rebuilt on every call, so nothing configured here carries
	 * over between dialogs.
	 */
	public static AlertDialog.Builder dialog;
	/**
	 * Set by each method to the result of show(), so other code can reach the latest dialog; an
	 * earlier dialog is no longer referenced once another is shown.
	 */
	public static Dialog dialog2;

	public static void one(Context mContext, String content, String tittle,
			Boolean cancel, String positive, final DialoListener listener) {
		dialog = new AlertDialog.Builder(mContext);
		if (tittle != null && tittle.length() != 0) {
			dialog.setTitle(tittle);
		}
		// cancel is unboxed here, so a null Boolean throws a NullPointerException.
		dialog.setCancelable(cancel);
		dialog.setMessage(content);
		dialog.setPositiveButton(positive,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						// The dialog is dismissed before yes() runs, so the listener sees it
						// already closing; with a null listener the click only closes it.
						arg0.dismiss();
						if (listener != null) {
							listener.yes();
						}
					}
				});
		dialog2 = dialog.show();
	}
	public static void onehasview(Context mContext, String content, String tittle,
			Boolean cancel, String positive,View view, final DialoListener listener) {
		dialog = new AlertDialog.Builder(mContext);
		if (tittle != null && tittle.length() != 0) {
			dialog.setTitle(tittle);
		}
		dialog.setCancelable(cancel);
		dialog.setView(view);
		dialog.setPositiveButton(positive,
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						if (listener != null) {
							listener.yes();
						}
					}
				});
		dialog2 = dialog.show();
	}

	public static void two(Context mContext, String content, String tittle,
			Boolean cancel, String positive, String negative,
			final DialoListener listener) {
		dialog = new AlertDialog.Builder(mContext);
		if (tittle != null && tittle.length() != 0) {
			dialog.setTitle(tittle);
		}
		dialog.setCancelable(cancel);
		dialog.setMessage(content);
		dialog.setPositiveButton(positive,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						if (listener != null) {
							listener.yes();
						}
					}
				});
		dialog.setNegativeButton(negative,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						if (listener != null) {
							// Only this button calls no(); cancelling with the back key calls
							// neither yes() nor no(), since no cancel listener is set.
							listener.no();
						}

					}
				});
		dialog2 = dialog.show();
	}

}
