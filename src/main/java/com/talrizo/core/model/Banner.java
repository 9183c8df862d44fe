package com.talrizo.core.model;

/**
 * Home banner entry (HomeDataResult.yiLiBao).
 */
public class Banner extends BaseModel {

}
