package com.talrizo.core.model;

/**
 * Recommendation factors of a program (Program.baseRecommendFactor).
 */
public class BodyGoalConfig extends BaseModel {

}
