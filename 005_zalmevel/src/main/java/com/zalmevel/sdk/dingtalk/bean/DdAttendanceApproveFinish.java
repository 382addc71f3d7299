/*
 * Carries an attendance approval-finished notice for one employee: the approval type, the time
 * span as text, the duration and calculation settings, the leave and subtype names, and the
 * approval id and link. The static create hands out the Gson from DdGsonBuilder, the same source
 * DdAccessToken and DdMediaUploadResult parse with.
 */
package com.zalmevel.sdk.dingtalk.bean;

import com.google.gson.Gson;
import com.zalmevel.sdk.dingtalk.util.json.DdGsonBuilder;

import java.io.Serializable;

/**
 * 考勤审批完成通知（字段按接口的下划线命名序列化）
 */
public class DdAttendanceApproveFinish implements Serializable {
    private static final long serialVersionUID = 7925465012374934120L;

    /**
     * 员工userid
     */
    private String userid;
    /**
     * 审批单类型：1加班 2出差、外出 3请假
     */
    private Integer bizType;
    /**
     * 开始时间，格式yyyy-MM-dd HH:mm
     */
    private String fromTime;
    /**
     * 结束时间，格式yyyy-MM-dd HH:mm
     */
    private String toTime;
    /**
     * 时长单位：day、halfDay、hour
     */
    private String durationUnit;
    /**
     * 计算方法：0按自然日 1按工作日
     */
    private Integer calculateModel;
    /**
     * 假期名称
     */
    private String tagName;
    /**
     * 子类型名称
     */
    private String subType;
    /**
     * 审批单ID
     */
    private String approveId;
    /**
     * 审批单跳转地址
     */
    private String jumpUrl;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Boxed, so it is null when the notice lacks the type; unboxing it into an int without a check
     * throws NullPointerException.
     */
    public Integer getBizType() {
        return bizType;
    }

    public void setBizType(Integer bizType) {
        this.bizType = bizType;
    }

    public String getFromTime() {
        return fromTime;
    }

    /**
     * Stored as received; nothing here checks the yyyy-MM-dd HH:mm pattern, so parse and validate
     * before comparing times.
     */
    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getDurationUnit() {
        return durationUnit;
    }

    public void setDurationUnit(String durationUnit) {
        this.durationUnit = durationUnit;
    }

    /**
     * Null when absent, which is distinct from 0.
     */
    public Integer getCalculateModel() {
        return calculateModel;
    }

    public void setCalculateModel(Integer calculateModel) {
        this.calculateModel = calculateModel;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getApproveId() {
        return approveId;
    }

    public void setApproveId(String approveId) {
        this.approveId = approveId;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
    /**
     * 序列化器
     */
    public static Gson create() {
        // Each call returns DdGsonBuilder.create() again and keeps no instance here, so hold on to
        // the result when converting many notices.
        return DdGsonBuilder.create();
    }
}
