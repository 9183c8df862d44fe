package com.talrizo.core.model;

/**
 * A discussion group, cached by GroupTopicCache.
 */
public class Group extends BaseModel {

}
