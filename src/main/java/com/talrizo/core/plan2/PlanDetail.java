package com.talrizo.core.plan2;

import com.talrizo.core.model.Camp;
import com.talrizo.core.body.BodyMeasure;
import com.talrizo.core.plan.Course;
import com.talrizo.core.plan.TrainingPlan;
import com.talrizo.core.response.BaseResult;

import java.util.List;

/**
 * Response payload for a plan detail request; every field stays null until its setter is called,
 * so callers must null-check each part before use.
 */
public class PlanDetail extends BaseResult {

    private Camp campClass;
    private Course planContent;

    private TrainingPlan plan;

    private List<BodyMeasure> bodyMeasurements;

    public List<BodyMeasure> getBodyMeasurements() {
        return bodyMeasurements;
    }

    public Camp getCampClass() {
        return campClass;
    }

    public TrainingPlan getPlan() {
        return plan;
    }

    public Course getPlanContent() {
        return planContent;
    }

    public void setBodyMeasurements(List<BodyMeasure> bodyMeasurements) {
        this.bodyMeasurements = bodyMeasurements;
    }

    public void setCampClass(Camp campClass) {
        this.campClass = campClass;
    }

    public void setPlan(TrainingPlan plan) {
        this.plan = plan;
    }

    public void setPlanContent(Course planContent) {
        this.planContent = planContent;
    }

}
