/*
 * A plain bean of two strings, name and host, with no logic of its own; it does no url rewriting
 * itself.
 */
package com.talrizo.core.model;

/**
 * A CDN line for videos: a display name and the host that replaces the one in a video url.
 */
public class CdnHost extends BaseModel {

	private String name;
	private String host;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
