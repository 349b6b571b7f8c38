/*
 * Base for network tasks built on AsyncTask: subclasses supply getData for the worker thread and
 * the onPreStart, onStateFinish and onStateError hooks for the UI thread. Before the run it shows
 * one of three loading indicators, chosen from the constructor arguments: an overlay inflated into
 * a given ViewGroup, a plain progress dialog, or a message-less no-background dialog. Afterwards
 * it removes the same indicator. doInBackground wraps the outcome of getData in a MsgResult
 * holding the success flag, any exception and the first TaskCallback. onPostExecute uses that
 * result to pick the finish or error hook.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.MsgResult;
import com.mx.talbetia.lord.ui.dialog.CustomProgressDialog;
import com.mx.talbetia.lord.ui.dialog.CustomProgressNoBgDialog;
import com.mx.obdevel.R;

/**
 * 做异步任务处理的类
 */
public abstract class UtilityTask extends
		AsyncTask<TaskCallback, Void, MsgResult> {
	public static final byte NET_ERROR_MESSAGE = -1;
	// 上下文
	protected Context context = null;
	protected static final String PROGRESS_DIALOG = null;
	// 提示语
	private String preDialogMessage = null;

	private CustomProgressNoBgDialog customProgressNoBgDialog;
	private ViewGroup view = null;
	private View view2 = null;
	CustomProgressDialog customProgressDialog = null;
	/**
	 * Set false by the ViewGroup constructor and back to true in onPostExecute once a loading
	 * indicator has been removed.
	 */
	public boolean startTask = true;

	public UtilityTask(String preDialogMessage, Context context) {
		this.preDialogMessage = preDialogMessage;
		this.context = context;
	}

	public UtilityTask(String preDialogMessage, Context context, ViewGroup view) {
		this.preDialogMessage = preDialogMessage;
		this.context = context;
		this.view = view;

		if (!startTask) {
			this.cancel(true);
		}
		this.startTask = false;

	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground. With a ViewGroup, the overlay layout is
		// inflated, given the optional message and centered. Otherwise a non-empty message picks a
		// dialog, and a null or empty one shows nothing.
		if (view != null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view2 = mInflater.inflate(R.layout.customprogressdialog2, null);
			if (preDialogMessage != null) {
				TextView tView = (TextView) view2
						.findViewById(R.id.id_tv_loadingmsg);
				tView.setText(preDialogMessage);
			}
			LinearLayout linearLayout = (LinearLayout) view2
					.findViewById(R.id.progress_lay);
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			linearLayout.setLayoutParams(relParams);
			view.addView(linearLayout);
		} else if (preDialogMessage != null && preDialogMessage.length() != 0) {
			// The SHOW_PROGRESS_BAR value acts as a flag, not as display text: it selects the
			// no-background dialog, which shows an empty message.
			if (preDialogMessage.equals(Database.SHOW_PROGRESS_BAR)) {
				customProgressNoBgDialog = CustomProgressNoBgDialog
						.createDialog(context);
				customProgressNoBgDialog.setMessage("").show();
			} else {
				customProgressDialog = CustomProgressDialog
						.createDialog(context);
				customProgressDialog.setMessage(preDialogMessage).show();
			}
		}
		// The subclass hook runs after the indicator is shown, still on the UI thread.
		onPreStart();
	}

	@Override
	protected MsgResult doInBackground(TaskCallback... params) {
		MsgResult msg = new MsgResult();

		try {
			getData();
			msg.successed = true;
			msg.taskCallback = params[0];
		} catch (Exception ex) {
			msg.successed = false;
			ex.printStackTrace();
			msg.exception = ex;
			msg.taskCallback = params[0];
		}

		return msg;
	}

	@Override
	protected void onPostExecute(MsgResult msgResult) {
		// Runs on the UI thread. The indicator removed matches the branch taken in onPreExecute,
		// because view and preDialogMessage are not reassigned in between.
		try {

			if (msgResult.successed) {
				if (view != null) {
					view2.setVisibility(View.GONE);// 隐藏加载
					view.removeView(view2);
					startTask = true;
				} else if (preDialogMessage != null && preDialogMessage.length() != 0) {
					if (preDialogMessage.equals(Database.SHOW_PROGRESS_BAR)) {
						customProgressNoBgDialog.dismiss();
					} else {
						customProgressDialog.dismiss();
					}
					startTask = true;
				}
				onStateFinish(msgResult.taskCallback);
			} else {
				// 发生异常时隐藏加载并走错误处理
				if (view != null) {
					view2.setVisibility(View.GONE);// 隐藏加载
					view.removeView(view2);
					startTask = true;
				} else if (preDialogMessage != null && preDialogMessage.length() != 0) {
					if (preDialogMessage.equals(Database.SHOW_PROGRESS_BAR)) {
						customProgressNoBgDialog.dismiss();
					} else {
						customProgressDialog.dismiss();
					}
					startTask = true;
				}
				onStateError(msgResult.taskCallback);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Falls back to the application context when the given one returns no ConnectivityManager.
	 * Returns true as soon as any reported network is CONNECTED, and false when the manager or its
	 * network list is null or no network is connected.
	 */
	public boolean checkNetAvabile(Context cxt) {
		ConnectivityManager connectivityManager = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) cxt
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
		}

		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo[] nets = connectivityManager.getAllNetworkInfo();
			if (nets != null) {
				for (NetworkInfo net : nets) {
					if (net.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			} else {
				return false;
			}
		}
		return false;
	}

	public abstract void onPreStart();

	/**
	 * 获取网络返回数据
	 */
	public abstract void getData() throws Exception;

	/**
	 * 获取数据成功后执行
	 */
	public abstract void onStateFinish(TaskCallback taskCallBack);

	/**
	 * 异常、错误信息处理
	 */
	public abstract void onStateError(TaskCallback taskCallBack);
}
