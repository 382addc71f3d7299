/*
 * Serializable request object for the upload endpoint; it declares no fields.
 */
package com.zalmevel.emobile.module.csdev.cqsxyh9487423.vo;

import java.io.Serializable;

/**
 * 对象存储二次开发接口的请求参数（接口尚未读取任何字段）
 */
public class CqsxyhUploadFileVo implements Serializable {

	private static final long serialVersionUID = 1L;
}
