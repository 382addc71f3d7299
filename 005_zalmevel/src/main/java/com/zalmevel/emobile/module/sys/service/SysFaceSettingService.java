/*
 * Declares saving and reading the face-recognition setting, listing users' face data, setting or
 * removing one user's face data, and the check made after login that fills the face_login flag.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.vo.SysFaceSettingVo;
import com.zalmevel.emobile.module.sys.vo.SysFaceUserQueryVo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 人脸识别设置及人员人脸数据
 */
public interface SysFaceSettingService {

	R save(SysFaceSettingVo faceSettingVo) throws Exception;

	R get() throws Exception;

	R queryFaceUsers(SysFaceUserQueryVo faceUserQueryVo) throws Exception;

	/**
	 * Binds a face image, given by its media id, to one base user.
	 */
	R setFaceUsers(String baseUserId, String avatarMediaid) throws Exception;

	R deleteFaceSet(String baseUserId) throws Exception;

	/**
	 * 登录结果中是否需要人脸验证：face_login 1 需要（开启人脸识别、客户端在范围内且已录入人脸数据），0 不需要
	 */
	Map<String, Object> judgeNeedFaceLogin(String baseUserId, String accessToken, HttpServletRequest request) throws Exception;
}
