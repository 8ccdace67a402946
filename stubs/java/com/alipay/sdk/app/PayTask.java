// Stand-in for the Alipay SDK's PayTask (billing service, not rebuilt): answers unpaid unless a test sets it to answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean answerPaid = false;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		if (answerPaid && payInfo != null && payInfo.length() > 0) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
