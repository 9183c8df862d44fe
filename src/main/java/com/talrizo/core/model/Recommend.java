package com.talrizo.core.model;

/**
 * A recommendation entry, cached by InfoCache.
 */
public class Recommend extends BaseModel {

}
