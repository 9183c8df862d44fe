/*
 * RequestWorker appends query params to URLs of these common-param requests.
 */
package com.talrizo.core.network;

import android.content.Context;

import com.talrizo.core.network.request.Request;

public abstract class BaseRequest extends Request {

	public BaseRequest(Context context) {
		super(context);
	}

}
