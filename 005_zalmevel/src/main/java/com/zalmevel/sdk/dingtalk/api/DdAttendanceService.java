package com.zalmevel.sdk.dingtalk.api;

import com.zalmevel.sdk.dingtalk.bean.DdAttendanceRecord;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

/**
 * 考勤数据接口
 */
public interface DdAttendanceService {

    /**
     * 获取考勤记录
     *
     * @param workDateFrom 开始时间，格式yyyy-MM-dd HH:mm:ss
     * @param workDateTo   结束时间，格式yyyy-MM-dd HH:mm:ss
     * @param userIds      用户ID列表
     * @return java.util.List<com.zalmevel.sdk.dingtalk.bean.DdAttendanceRecord>
     **/
    List<DdAttendanceRecord> listRecord(String workDateFrom, String workDateTo, List<String> userIds)
            throws DdErrorException;
}
