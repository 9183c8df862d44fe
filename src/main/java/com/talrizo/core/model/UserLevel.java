package com.talrizo.core.model;

/**
 * A user's level, as sent with profile and training stats.
 */
public class UserLevel extends BaseModel {

}
