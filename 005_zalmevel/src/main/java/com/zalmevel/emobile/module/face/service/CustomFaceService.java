/*
 * Declares the customer-specific face operations, each returning the shared R result and allowed
 * to throw any exception.
 */
package com.zalmevel.emobile.module.face.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.face.entity.FaceBaseuserPhotoEntity;
import com.zalmevel.emobile.module.sys.entity.SysFaceSettingEntity;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

/**
 * 客户定制的人脸服务
 */
public interface CustomFaceService {

	R statgroup() throws Exception;

	R setFaceUsers(String mediaid, File file, String baseUserId) throws Exception;

	R deleteFaceSet(FaceBaseuserPhotoEntity faceBaseuserPhoto) throws Exception;

	/**
	 * Receives the best and environment images as uploaded multipart files, along with the face
	 * setting, the user's registered photo record and a doCount counter from the caller.
	 */
	R verify(SysFaceSettingEntity faceSettingEntity, String uuid, String delta, MultipartFile image_best, MultipartFile image_env,
			int doCount, String baseUserId, FaceBaseuserPhotoEntity facePhoto, HttpServletRequest request) throws Exception;
}
