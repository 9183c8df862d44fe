package com.talrizo.core.model;

/**
 * Camp class of a syllabus plan (PlanDetail.campClass).
 */
public class Camp extends BaseModel {

}
