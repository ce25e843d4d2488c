package com.syrenex.xuyuanchi.activity.alipay;

import android.text.TextUtils;

/**
 * The answer of an Alipay payment as PayTask.pay gives it: key={value} fields joined by ";", e.g.
 * resultStatus={9000};memo={};result={...}.
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String field : rawResult.split(";")) {
			if (field.startsWith("resultStatus={") && field.endsWith("}")) {
				resultStatus = field.substring("resultStatus={".length(), field.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
