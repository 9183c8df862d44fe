/*
 * Shared root of the JSON beans; implementing Serializable with a fixed serialVersionUID lets
 * every subclass go through standard Java serialization.
 */
package com.talrizo.core.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Common base of the JSON beans: bean properties are the wire keys, unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseModel() {
	}
}
