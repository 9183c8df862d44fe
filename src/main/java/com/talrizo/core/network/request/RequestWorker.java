/*
 * Performs one HTTP exchange for a Request, stores the outcome in its Response and hands it to the
 * callback. In cache mode 1, execute checks the cache first, then makes up to retryCount + 1
 * attempts. Non-Wi-Fi networks may use a proxy. JSON and form requests send params as a body, and
 * only BaseRequest with common params appends them to the URL. Gzip bodies are decoded. Status
 * 1000 marks a thrown failure, and mode 2 falls back to a cached body after all attempts fail.
 */
package com.talrizo.core.network.request;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;
import com.talrizo.core.network.FormRequest;
import com.talrizo.core.network.JsonRequest;
import com.talrizo.core.network.request.RequestSender.Callback2;
import com.talrizo.core.util.NetworkUtil;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestWorker {
	
	protected Request request;
	protected Callback2 callback;
	protected Response response = new Response();

	/**
	 * Joins params as k=v with '&', URL-encoding values as UTF-8 but not keys: a value "x y" gives
	 * "a=x+y".
	 */
	private String buildQuery(Set<KeyValueEntry<String, String>> params) {
		StringBuffer sbQueryString = new StringBuffer();
		String key, value;

		for (KeyValueEntry<String, String> kv : params) {
			if (sbQueryString.length() > 0)
				sbQueryString.append("&");

			key = kv.getKey();
			value = kv.getValue();

			value = urlEncode(value);

			sbQueryString.append(key);
			sbQueryString.append("=");
			sbQueryString.append(value);
		}

		return sbQueryString.toString();
	}
	
	protected String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
	
	void deliver() {
		try {
			// Errors thrown by the callback are swallowed and never reach execute.
			if(callback!=null)callback.dispatch(request, response);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses an HTTP proxy only when the network is up, is not Wi-Fi, and the proxy address splits
	 * into exactly host and port; otherwise the connection is direct. Returns null on IOException,
	 * and execute then leaves the status at 1000, so the attempt counts as failed.
	 */
	private static HttpURLConnection openConnection(Context context, String url) {
		try {
			OkHostnameVerifier okHostnameVerifier = OkHostnameVerifier.INSTANCE;
		} catch (Throwable e) {
		}

		try {
			URL urlobj = new URL(url);
			if (NetworkUtil.isNetworkAvailable(context) && !NetworkUtil.isWifiConnected(context)) {
				String[] hostAndPort = NetworkUtil.splitHostPort(NetworkUtil.getProxyAddress(context));
				if (hostAndPort != null && hostAndPort.length == 2) {
					String proxyHost = hostAndPort[0];
					int proyPort = Integer.parseInt(hostAndPort[1]);
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proyPort));
					HttpURLConnection connection = (HttpURLConnection) urlobj.openConnection(proxy);
					return connection;
				}
			}
			HttpURLConnection connection = (HttpURLConnection) urlobj.openConnection();
			return connection;
		} catch (IOException e) {
		}
		return null;

	}

	/**
	 * Reads to end of stream in 4 KB chunks; the stream is not closed here.
	 */
	private static byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int receivedLength = 0;
		while ((receivedLength = stream.read(buffer, 0, buffer.length)) != -1) {
			bOut.write(buffer, 0, receivedLength);
		}
		return bOut.toByteArray();
	}

	/**
	 * Values are URL-encoded before being stored as JSON strings, so "a b" is sent as "a+b".
	 */
	private String buildJsonBody(Set<KeyValueEntry<String, String>> paramsEntrySet) {
		String key, value;
		JSONObject jsonObject = new JSONObject();
		for (KeyValueEntry<String, String> kv : paramsEntrySet) {
			key = kv.getKey();
			value = kv.getValue();
			value = urlEncode(value);
			try {
				jsonObject.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

	private String buildRequestUrl() {
		String url = request.buildBaseUrl();

		// FormRequest and JsonRequest send params in the body instead; other requests use the bare
		// base URL.
		if (request instanceof BaseRequest && request.isCommonParams()) {
			url += (url.contains("?") ? "&" : "?") + buildQuery(request.getParams());
		}
		return url;
	}

	RequestWorker(Request request, Callback2 callback) {
		this.request = request;
		this.callback = callback;
	}

	void execute() {

		// Used only as the cache key; the URL actually sent comes from buildRequestUrl.
		String url = request.getUrl();

		//read cache
		int cacheMode = request.getCacheMode();
		switch (cacheMode) {
		case 1:
			byte[] resp = CacheManager.getInstance().get(url);
			// Cache hit in mode 1: status 200 with the cached body is delivered, and the network
			// is skipped.
			if (resp != null) {
				response.setStatusCode(200);
				response.setBody(resp);
				deliver();
				return;
			}
			break;
		}
		
		int rounds = request.getRetryCount();
		// 1000 marks a failed attempt that may be retried
		response.setStatusCode(1000);
		// With retryCount 2, rounds is 2, 1 and 0 at the three passing tests, and the test at -1
		// fails, so there are at most three attempts. Any status other than 1000 also ends the
		// loop.
		while (rounds-- >= 0 && 1000 == response.getStatusCode()) {

			String buildRequestUrl = buildRequestUrl();
			HttpURLConnection conn = null;
			try {
				// A collected Context ends execute without deliver, so no callback runs.
				if (request.getContext() == null)
					return;
				conn = openConnection(request.getContext(), buildRequestUrl);
				if (conn != null) {
					conn.addRequestProperty("Accept-Encoding", "gzip");
					conn.setRequestProperty("Charset", "utf-8");
					String userAgent = request.getUserAgent();
					if (userAgent != null && userAgent.trim().length() > 0)
						conn.setRequestProperty("User-Agent", request.getUserAgent());
					// Non-positive timeouts fall back to 20 s.
					conn.setConnectTimeout(request.getConnectTimeout() > 0 ? request.getConnectTimeout() : 20000);
					conn.setReadTimeout(request.getReadTimeout() > 0 ? request.getReadTimeout() : 20000);
					// JsonRequest is checked first because it is also a FormRequest.
					if (request instanceof JsonRequest) {
						conn.addRequestProperty("Content-Type", ((FormRequest) request).getContentType());
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						String jsonBody = buildJsonBody(request.getParams());
						byte[] input = jsonBody.getBytes("utf-8");
						out.write(input);
					} else if (request instanceof FormRequest) {
						conn.addRequestProperty("Content-Type", ((FormRequest) request).getContentType());
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						String queryString = buildQuery(request.getParams());
						byte[] input = queryString.getBytes("utf-8");
						out.write(input);
					}
					// A real HTTP status replaces 1000, so a non-200 reply ends the loop without a
					// retry.
					int statusCode = conn.getResponseCode();
					response.setStatusCode(statusCode);
					if (statusCode == 200) {
						InputStream stream = conn.getInputStream();

						String encoding = conn.getHeaderField("Content-Encoding");
						// Decoded only when Content-Encoding mentions gzip, in any case.
						if (encoding != null && encoding.toLowerCase().contains("gzip")) {
							stream = new GZIPInputStream(stream);
						}

						byte[] body = readStream(stream);

						switch (cacheMode) {
						case 1:
						case 2:
							CacheManager.getInstance().put(url, body);
							break;
						}

						response.setBody(body);

						deliver();

						return;
					}
				}

			} catch (Throwable e) {
				// Any Throwable marks the attempt as retryable.
				response.setStatusCode(1000);
			} finally {
				try {
					conn.disconnect();
				} catch (Exception e2) {
				}
			}
			// Waits 5 s whenever attempts remain, so none follows the last pass.
			if (rounds>=0) {
				try {
					Thread.sleep((long) 1000 * 5);
				} catch (Exception e1) {
				}
			}
		}
		// read cache
		switch (cacheMode) {
		// Mode 2 fallback: a cached body turns the failure into 200; otherwise the failing status
		// is delivered.
		case 2:
			byte[] resp = CacheManager.getInstance().get(url);
			if (resp != null) {
				response.setStatusCode(200);
				response.setBody(resp);
			}
			break;
		}
		
		deliver();
	}
}
