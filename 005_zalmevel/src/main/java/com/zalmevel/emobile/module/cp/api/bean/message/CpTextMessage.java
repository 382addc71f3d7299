/*
 * Empty subclass of CpMessage declaring its own serialization version id.
 */
package com.zalmevel.emobile.module.cp.api.bean.message;

/**
 * Description:文本消息
 */
public class CpTextMessage extends CpMessage {

	private static final long serialVersionUID = -6721854032916478231L;

}
