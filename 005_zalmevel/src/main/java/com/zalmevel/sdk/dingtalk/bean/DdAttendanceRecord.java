/*
 * Holds one punch record from the attendance record list: who checked, on or off duty, the time
 * and location results, the actual check time and a base check time, the source and the address.
 * It has no JSON helpers; callers map response elements onto it with their own Gson.
 */
package com.zalmevel.sdk.dingtalk.bean;

import java.io.Serializable;

/**
 * 考勤打卡记录（attendance/listRecord 的 recordresult 元素）
 */
public class DdAttendanceRecord implements Serializable {
    private static final long serialVersionUID = -2236403452311431752L;

    /**
     * Spelled userId, unlike the userid field of DdUser and DdWorkRecord, so the JSON key each one
     * matches differs under any naming policy.
     */
    private String userId;
    /**
     * OnDuty上班 OffDuty下班
     */
    private String checkType;
    /**
     * Normal正常 Early早退 Late迟到 SeriousLate严重迟到 Absenteeism旷工迟到 NotSigned未打卡
     */
    private String timeResult;
    /**
     * Free text; unlike checkType and timeResult, no set of values is listed for it.
     */
    private String locationResult;
    /**
     * 实际打卡时间，毫秒
     */
    private Long userCheckTime;
    /**
     * Boxed like userCheckTime, so it is null when absent; unbox only after a null check.
     */
    private Long baseCheckTime;
    /**
     * Kept as received text; nothing here limits its values.
     */
    private String sourceType;
    private String userAddress;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getTimeResult() {
        return timeResult;
    }

    public void setTimeResult(String timeResult) {
        this.timeResult = timeResult;
    }

    public String getLocationResult() {
        return locationResult;
    }

    public void setLocationResult(String locationResult) {
        this.locationResult = locationResult;
    }

    public Long getUserCheckTime() {
        return userCheckTime;
    }

    public void setUserCheckTime(Long userCheckTime) {
        this.userCheckTime = userCheckTime;
    }

    public Long getBaseCheckTime() {
        return baseCheckTime;
    }

    public void setBaseCheckTime(Long baseCheckTime) {
        this.baseCheckTime = baseCheckTime;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }
}
