/*
 * Wraps one string-to-string map. The values are not decoded here, so a reader must handle a null
 * map, a missing key and its own parsing.
 */
package com.talrizo.core.model;

import java.util.Map;

/**
 * Server-side app configuration: a map of config keys to their (often JSON) string values.
 */
public class SystemConfig extends BaseModel {

	private Map<String, String> configs;

	public Map<String, String> getConfigs() {
		return configs;
	}

	public void setConfigs(Map<String, String> configs) {
		this.configs = configs;
	}
}
