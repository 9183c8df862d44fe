/*
 * Bundles many independent pieces of data into one status-carrying result: a Billboard, a Banner,
 * a list of plan ids, two last-seen ids, three topic counters and a list of UnionInfo. Every field
 * is a boxed type or an object, so a piece the response lacks stays null rather than zero.
 * setUnions is the only setter that does more than store its argument, because it drops null
 * entries before keeping the list.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.UnionInfo;
import com.talrizo.core.model.Banner;
import com.talrizo.core.model.Billboard;

import java.util.ArrayList;
import java.util.List;

public class HomeDataResult extends BaseResult {

    private Billboard billboard;
    private Integer lastCouponId;
    private Long lastFollowFeedId;
    private List<Integer> planIds;
    private Integer topicHasComment;
    private Integer topicHasPraise;
    private Integer topicHasPublish;
    private List<UnionInfo> unions;
    private Integer vip;
    private Banner yiLiBao;

    public Billboard getBillboard() {
        return billboard;
    }

    public Integer getLastCouponId() {
        return lastCouponId;
    }

    public Long getLastFollowFeedId() {
        return lastFollowFeedId;
    }

    public List<Integer> getPlanIds() {
        return planIds;
    }

    public Integer getTopicHasComment() {
        return topicHasComment;
    }

    public Integer getTopicHasPraise() {
        return topicHasPraise;
    }

    public Integer getTopicHasPublish() {
        return topicHasPublish;
    }

    public List<UnionInfo> getUnions() {
        return unions;
    }

    public Integer getVip() {
        return vip;
    }

    public Banner getYiLiBao() {
        return yiLiBao;
    }

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    public void setLastCouponId(Integer lastCouponId) {
        this.lastCouponId = lastCouponId;
    }

    public void setLastFollowFeedId(Long lastFollowFeedId) {
        this.lastFollowFeedId = lastFollowFeedId;
    }

    public void setPlanIds(List<Integer> planIds) {
        this.planIds = planIds;
    }

    public void setTopicHasComment(Integer topicHasComment) {
        this.topicHasComment = topicHasComment;
    }

    public void setTopicHasPraise(Integer topicHasPraise) {
        this.topicHasPraise = topicHasPraise;
    }

    public void setTopicHasPublish(Integer topicHasPublish) {
        this.topicHasPublish = topicHasPublish;
    }

    /**
     * Copies the list without its null elements, so [a, null, b] becomes a new list [a, b]. If
     * unions itself is null, the for loop throws a NullPointerException and the catch stores the
     * null unchanged, so getUnions then returns null.
     */
    public void setUnions(List<UnionInfo> unions) {

        try{
            // A fresh list is built, so the caller's list is not modified.
            List<UnionInfo> us = new ArrayList<UnionInfo>();
            for(UnionInfo u : unions){
                if(u != null){
                    us.add(u);
                }
            }

            this.unions = us;
        }catch (Exception e){
            this.unions = unions;
        }

    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public void setYiLiBao(Banner yiLiBao) {
        this.yiLiBao = yiLiBao;
    }

}
