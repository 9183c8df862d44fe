/*
 * RequestWorker sends these requests' params as a form-encoded POST body with this content type.
 */
package com.talrizo.core.network;

import android.content.Context;

import com.talrizo.core.network.request.Request;

public abstract class FormRequest extends Request {

	public FormRequest(Context context) {
		super(context);
	}

	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}

}
