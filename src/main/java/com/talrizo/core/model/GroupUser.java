package com.talrizo.core.model;

/**
 * A member of a discussion group, cached by GroupTopicCache.
 */
public class GroupUser extends BaseModel {

}
