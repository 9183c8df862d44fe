/*
 * Process-wide singleton that forwards to a ResponseCache and does nothing while none is set.
 * open, put and get swallow any Throwable, and get returns null on a miss or failure. flush and
 * close let errors through, and close drops the cache so later calls are no-ops.
 */
package com.talrizo.core.network.request;

public class CacheManager {

	static private CacheManager instance = new CacheManager();

	private ResponseCache cache;

	private CacheManager() {
		
	}
	
	static public CacheManager getInstance(){
		return instance;
	}
	
	public void open() {
		try{
			if(cache!=null) {
				cache.open();
			}
		} catch (Throwable th) {
		}
	}

	public void put(String url, byte[] body) {
		try{
			if(cache!=null) {
				cache.put(url, body);
			}
		} catch (Throwable th) {
		}
	}

	public byte[] get(String url) {
		try{
			if(cache==null) return null;
			return cache.get(url);
		} catch (Throwable th) {
		}
		return null;
	}

	public synchronized void flush(){
		if(cache!=null)cache.flush();
	}

	public synchronized void trim() {
		try {
			if (cache != null)
				cache.trim();
		} catch (Exception e) {
		}
	}

	public synchronized void close(){
		if(cache!=null)cache.close();
		cache = null;
	}

}
