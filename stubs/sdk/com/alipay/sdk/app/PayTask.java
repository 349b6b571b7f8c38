// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves: it takes no payment.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers every order as cancelled by the user (resultStatus 6001). Only a test may switch it to
 * answer paid (9000), through {@link #answerPaidForTests(boolean)}.
 */
public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: true makes later pay() calls answer paid, false cancelled again. */
	public static void answerPaidForTests(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Result string in the SDK's form: resultStatus={..};result={..};memo={..}. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
