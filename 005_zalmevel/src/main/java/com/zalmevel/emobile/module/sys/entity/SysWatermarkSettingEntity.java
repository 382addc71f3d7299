/*
 * Mutable bean that stores both settings as single strings without parsing them. Splitting the
 * items and turning placeholders into values is left to the readers, and the setters accept any
 * text, including null.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 水印设置（表em_sys_watermark_setting）：clientTypes为适用的客户端类型（逗号分隔，空为全部），
 * content为水印内容项（逗号分隔：user_name、login_id、mobile、date，其它为原样文字）
 */
public class SysWatermarkSettingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	/**
	 * The setter does not turn null into an empty string, so readers can see null and empty as two
	 * different values.
	 */
	private String clientTypes;

	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getClientTypes() {
		return clientTypes;
	}

	public void setClientTypes(String clientTypes) {
		this.clientTypes = clientTypes;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
