/*
 * Status and raw body of one exchange, set only within the request package. getText decodes the
 * body as UTF-8 and returns null on failure, such as a null body.
 */
package com.talrizo.core.network.request;

public class Response {

	protected byte[] body;

	protected int statusCode;

	public Response() {
	}

	public int getStatusCode() {
		return statusCode;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	void setBody(byte[] body) {
		this.body = body;
	}

	public boolean isSuccess() {
		return this.statusCode == 200;
	}

	public byte[] getBody() {
		return body;
	}

	public String getText() {
		try {
			return new String(body, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

}
