package com.zalmevel.emobile.module.hrm.service;

import java.util.List;
import java.util.Map;

/**
 * 人员
 */
public interface HrmUserService {

	List<Map<String, Object>> getUserIdAndNameListByIds(List<String> userIds, String tenantId) throws Exception;
}
