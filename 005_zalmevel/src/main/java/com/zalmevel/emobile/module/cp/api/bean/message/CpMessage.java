/*
 * Empty Serializable base for message beans, with a fixed version id.
 */
package com.zalmevel.emobile.module.cp.api.bean.message;

import java.io.Serializable;

/**
 * Description:消息基类
 */
public class CpMessage implements Serializable {

	private static final long serialVersionUID = 2981934671425304375L;

}
