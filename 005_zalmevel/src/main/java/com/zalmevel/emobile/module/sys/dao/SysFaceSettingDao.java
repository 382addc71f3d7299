/*
 * MyBatis mapper for face recognition settings, inherited from BaseDao, and for each user's face
 * record keyed by base user id.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysFaceSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysFaceUserEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 人脸识别设置（表em_sys_face_setting）及人员人脸数据（表em_sys_face_user）
 */
@Mapper
public interface SysFaceSettingDao extends BaseDao<SysFaceSettingEntity> {

	/**
	 * Yields null when the user has no face record, which lets a caller choose between
	 * saveFaceUser and updateFaceUser.
	 */
	SysFaceUserEntity getFaceUser(@Param("baseUserId") String baseUserId) throws Exception;

	void saveFaceUser(SysFaceUserEntity faceUser) throws Exception;

	void updateFaceUser(SysFaceUserEntity faceUser) throws Exception;

	int deleteFaceUser(@Param("baseUserId") String baseUserId) throws Exception;

	int countFaceUsers(@Param("keyword") String keyword) throws Exception;

	/**
	 * Rows come back as column maps, not entities; countFaceUsers with the same keyword gives the
	 * matching total.
	 */
	List<Map<String, Object>> queryFaceUsers(@Param("keyword") String keyword, @Param("pageStart") int pageStart,
			@Param("pagesize") int pagesize) throws Exception;
}
