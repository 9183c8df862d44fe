/*
 * Parses the Alipay result string, semicolon-separated pairs of the form key={value}, into status,
 * result and memo fields. The static helpers classify by status code: 9000 as success, 8000 as
 * cancelled.
 */
package com.talrizo.pay;

import android.text.TextUtils;

public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String resultStatus) {
		// Empty or null input leaves all fields null, so isSuccess and isCancelled both return
		// false.
		if (TextUtils.isEmpty(resultStatus)) {
			return;
		}
		String[] pairs = resultStatus.split(";");
		for (String pair : pairs) {
			if (pair.startsWith("resultStatus")) {
				this.resultStatus = extractField(pair, "resultStatus");
			}
			if (pair.startsWith("result")) {
				this.result = extractField(pair, "result");
			}
			if (pair.startsWith("memo")) {
				this.memo = extractField(pair, "memo");
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String extractField(String pair, String fieldName) {
		String leftPart = fieldName+"={";
		// Takes the text after the first "field={" up to the last "}" in the pair. Example: pair
		// memo={ok} with field memo gives ok.
		return pair.substring(pair.indexOf(leftPart) + leftPart.length(), pair.lastIndexOf("}"));
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo
				+ "};result={" + result + "}";
	}
	
	public static final boolean isSuccess(PayResult r) {
		// The literal comes first in the comparison, so a null status gives false rather than an
		// exception.
		return r!=null && "9000".equals(r.getResultStatus());
	}

	public static final boolean isCancelled(PayResult r) {
		return r!=null && "8000".equals(r.getResultStatus());
	}
}
