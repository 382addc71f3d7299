/*
 * Tag membership checks and expansion of tags into user ids. The two judgeHrmUserInTagView
 * overloads check one tag or any of several. The two expansions differ in whether users of member
 * departments are included.
 */
package com.zalmevel.emobile.module.hrm.service;

import com.zalmevel.emobile.module.hrm.entity.HrmTagEntity;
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

	/**
	 * Returns rows as id-name maps rather than tag entities.
	 */
	List<Map<String, Object>> getTagIdAndNameListByIds(List<String> tagIds, String tenantId) throws Exception;

	/**
	 * 按标签openId取标签
	 */
	List<HrmTagEntity> getHrmTagListByTagIds(Integer[] tagOpenIds, String tenantId) throws Exception;

	/**
	 * 人员在任一标签中
	 */
	boolean judgeHrmUserInTagView(HrmUserEntity hrmUser, List<String> tagIds) throws Exception;

	/**
	 * 标签成员中的人员及成员部门中的人员id
	 */
	List<String> getTagUsersByTagDataIds(List<String> tagIds) throws Exception;

	/**
	 * 标签成员中的人员id（不含成员部门的人员）
	 */
	List<String> getTagUsersByTagDataIdsExecptDept(List<String> tagIds) throws Exception;
}
