package com.talrizo.core.model;

/**
 * Encouragement entry of an EncourageResult.
 */
public class Encourage extends BaseModel {

}
