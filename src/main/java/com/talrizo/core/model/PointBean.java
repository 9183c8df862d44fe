package com.talrizo.core.model;

/**
 * Points awarded with a result, parsed from BaseResult.pointDesc.
 */
public class PointBean extends BaseModel {

}
