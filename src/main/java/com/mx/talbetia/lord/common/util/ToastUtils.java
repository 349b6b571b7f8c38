/*
 * Shows the given message as a short-duration toast on the given context.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context mcontext,String Msg) {
		Toast.makeText(mcontext, Msg, Toast.LENGTH_SHORT).show();
	}
}
