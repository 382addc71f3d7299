/*
 * Carries a message service interface path and a map of its parameters, passed through unchanged
 * for a direct call to the message server.
 */
package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * 和消息服务交互（path为消息服务接口路径）
 */
public class MsgDoServerVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private Map<String, Object> params;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

}
