// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry serves: it takes no payment.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * The API it makes acts as an installed WeChat that the user leaves without paying: sendReq of a
 * PayReq opens the app's &lt;package&gt;.wxapi.WXPayEntryActivity, and handleIntent there hands the
 * handler a BaseResp with errCode -2 (cancelled). Only a test may make it answer 0 (paid), through
 * {@link #answerPaidForTests(boolean)}.
 */
public class WXAPIFactory {
	private static final String COMMAND = "_wxapi_command_type";
	private static volatile boolean paid;

	private WXAPIFactory() {
	}

	/** For tests only: true makes later pay requests answer paid, false cancelled again. */
	public static void answerPaidForTests(boolean answerPaid) {
		paid = answerPaid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(COMMAND, 5);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(COMMAND)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = paid ? 0 : -2;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
