/*
 * Adds nothing to BaseEntity beyond a serialization version.
 */
package com.zalmevel.emobile.module.face.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 用户登记的人脸照片
 */
public class FaceBaseuserPhotoEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
}
