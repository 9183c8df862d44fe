/*
 * Record linking a user id and a tpId to a device id under its own id, with creation, update, pay
 * and failure times. Unlike PayProgramResult, it extends BaseResult, so it also carries status and
 * message, and its times are plain long values rather than Date objects. It is nested in
 * TrainingPlanPurchaseResult.
 */
package com.talrizo.core.response;

public class PayTrainingPlanResult extends BaseResult {

    private String deviceId;
    private long failureTime;
    private long id;
    private long payTime;
    /**
     * tpId and userId are Integer and can be null, while each long field here falls back to 0 when
     * unset.
     */
    private Integer tpId;
    private long updateTime;
    private long createTime;

    private Integer userId;

    public long getCreateTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getFailureTime() {
        return failureTime;
    }

    public long getId() {
        return id;
    }

    public long getPayTime() {
        return payTime;
    }

    public Integer getTpId() {
        return tpId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFailureTime(long failureTime) {
        this.failureTime = failureTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public void setTpId(Integer tpId) {
        this.tpId = tpId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

}
