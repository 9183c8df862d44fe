/*
 * Base for all requests: subclasses supply a path and fill a param set, while callers set the base
 * URL, timeouts, retries, cache mode and user agent. prepareParams fills the shared set, which
 * RequestSender then extends with common params. getUrl appends every entry, URL-encoded, as a
 * query string. The Context is held weakly, so getContext returns null once it is collected.
 */
package com.talrizo.core.network.request;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.util.JsonUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public abstract class Request {

	private boolean enabled = true;

	/**
	 * Read by RequestWorker. In mode 1 a cached body is answered before any network call, and a
	 * fetched body is cached. In mode 2 it always fetches, caches success and falls back to the
	 * cache when attempts fail. Other values ignore the cache.
	 */
	protected int cacheMode = 0;

	private String baseUrl;

	private String userAgent;

	private int readTimeout;

	private int connectTimeout;

	private int retryCount;

	private boolean cacheable = true;

	protected WeakReference<Context> contextRef;

	/**
	 * A HashSet, so params come out in no set order in the built URL or body.
	 */
	private Set<KeyValueEntry<String, String>> params = new HashSet<KeyValueEntry<String, String>>();

	private boolean commonParams = true;

	public Request(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	public abstract String getPath();

	protected String buildBaseUrl() {
		// Plain concatenation: base "a/" plus path "b" gives "a/b". No separator is added, and a
		// null base puts the text "null" in front.
		return this.getBaseUrl() + getPath();
	}

	public void prepareParams() {
		// Adds to the same set each call; it is not cleared first.
		fillParams(params);
	}

	protected abstract void fillParams(Set<KeyValueEntry<String, String>> params);

	public void setCacheMode(int cacheMode) {
		this.cacheMode = cacheMode;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setCommonParams(boolean commonParams) {
		this.commonParams = commonParams;
	}

	public boolean isCommonParams() {
		return commonParams;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setReadTimeout(int millis) {
		this.readTimeout = millis;
	}

	public void setConnectTimeout(int millis) {
		this.connectTimeout = millis;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public Context getContext() {
		return contextRef.get();
	}

	public int getCacheMode() {
		return cacheMode;
	}

	public int getReadTimeout() {
		return this.readTimeout;
	}

	public int getConnectTimeout() {
		return this.connectTimeout;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	protected String getBaseUrl() {
		return baseUrl;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getUrl() {
		return appendParams(buildBaseUrl(), params);
	}

	private String appendParams(String baseUrl, Set<KeyValueEntry<String, String>> params) {
		Set<KeyValueEntry<String, String>> set = params;
		String key, value;
		for (KeyValueEntry<String, String> kv : set) {
			key = kv.getKey();
			value = kv.getValue();

			value = encodeValue(value);

			// The first entry gets '?' unless the base already holds one: base "a?x=1" with k=v
			// gives "a?x=1&k=v".
			if (baseUrl.indexOf('?') < 0)
				baseUrl = baseUrl + "?" + key + "=" + value;
			else
				baseUrl = baseUrl + "&" + key + "=" + value;
		}

		return baseUrl;
	}

	protected String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	protected static void addPairs(Set<KeyValueEntry<String, String>> params, String... pairs) {
		if (pairs == null)
			return;
		// An odd count drops everything: ("a","1","b") adds nothing.
		if (pairs.length % 2 == 1)
			return;
		for (int i = 0; i < pairs.length; i += 2) {
			String key = pairs[i];
			String value = pairs[i + 1];

			params.add(new KeyValueEntry<String, String>(key, value));
		}
	}

	/**
	 * Adds one parameter; a null value is left out, and a value that is not a String is sent as
	 * its JSON text (numbers and booleans as written, ids as [1,2,3]).
	 */
	protected static void addParam(Set<KeyValueEntry<String, String>> params, String key, Object value) {
		if (value != null) {
			params.add(new KeyValueEntry<String, String>(key, value instanceof String ? (String) value : JsonUtil.toJson(value)));
		}
	}

	public final Set<KeyValueEntry<String, String>> getParams() {
		// Returns the live set, so RequestSender adds common params to it directly.
		return this.params;
	}

	public Request setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
		return this;
	}
}
