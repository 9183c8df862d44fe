/*
 * RequestWorker sends these params as a JSON object body instead.
 */
package com.talrizo.core.network;

public abstract class JsonRequest extends FormRequest {

	@Override
	public String getContentType() {
		return "application/json";
	}

	protected JsonRequest() {
		super(null);
	}
}
