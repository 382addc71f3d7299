package com.zalmevel.emobile.module.hrm.service;

import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;

import java.util.List;
import java.util.Map;

/**
 * 标签
 */
public interface HrmTagService {

	/**
	 * 人员是标签成员，或其部门是标签成员
	 */
	boolean judgeHrmUserInTagView(HrmUserEntity hrmUser, String tagId) throws Exception;

	List<Map<String, Object>> getTagIdAndNameListByIds(List<String> tagIds, String tenantId) throws Exception;
}
