/*
 * Byte-array store keyed by URL string, reached through CacheManager.
 */
package com.talrizo.core.network.request;

public interface ResponseCache {

	void open();

	byte[] get(String key);

	byte[] put(String key, byte[] data);

	void flush();

	void close();

	void trim();

}
