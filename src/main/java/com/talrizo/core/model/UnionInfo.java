package com.talrizo.core.model;

/**
 * A partner entry of the startup data (HomeDataResult.unions).
 */
public class UnionInfo extends BaseModel {

}
