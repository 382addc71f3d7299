/*
 * Request object for a chat file permission rule. It extends AuthBaseVo, so the rule also carries
 * who it covers. It adds an id, a priority and a name, plus flags and limits for sending photos
 * and files and for receiving files.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import javax.validation.constraints.NotBlank;
import javax.validation.groups.Default;

/**
 * 聊天文件权限规则参数
 */
public class SysChatFileLimitVo extends AuthBaseVo {

	private static final long serialVersionUID = 1L;

	/**
	 * Required only under UpdateGroup, so a request validated with the default group may omit the
	 * id.
	 */
	@NotBlank(message = "id不能为空", groups = UpdateGroup.class)
	private String id;

	private Integer priority;

	/**
	 * The name is required whether validation runs with the default group or with UpdateGroup.
	 */
	@NotBlank(message = "名称不能为空", groups = { Default.class, UpdateGroup.class })
	private String right_chat_file_name;

	private Integer chatPhoto;

	private Integer chatFile;

	private Integer chatFileReceive;

	/**
	 * The size limit is an Integer; this class defines no unit and no range for it.
	 */
	private Integer chatFileSendSizelimit;

	private String chatFileReceiveTypelimit;

	/**
	 * PC clients have a receive type limit string separate from the one above; this class parses
	 * neither.
	 */
	private String chatFileReceiveTypelimitPc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getRight_chat_file_name() {
		return right_chat_file_name;
	}

	public void setRight_chat_file_name(String right_chat_file_name) {
		this.right_chat_file_name = right_chat_file_name;
	}

	public Integer getChatPhoto() {
		return chatPhoto;
	}

	public void setChatPhoto(Integer chatPhoto) {
		this.chatPhoto = chatPhoto;
	}

	public Integer getChatFile() {
		return chatFile;
	}

	public void setChatFile(Integer chatFile) {
		this.chatFile = chatFile;
	}

	public Integer getChatFileReceive() {
		return chatFileReceive;
	}

	public void setChatFileReceive(Integer chatFileReceive) {
		this.chatFileReceive = chatFileReceive;
	}

	public Integer getChatFileSendSizelimit() {
		return chatFileSendSizelimit;
	}

	public void setChatFileSendSizelimit(Integer chatFileSendSizelimit) {
		this.chatFileSendSizelimit = chatFileSendSizelimit;
	}

	public String getChatFileReceiveTypelimit() {
		return chatFileReceiveTypelimit;
	}

	public void setChatFileReceiveTypelimit(String chatFileReceiveTypelimit) {
		this.chatFileReceiveTypelimit = chatFileReceiveTypelimit;
	}

	public String getChatFileReceiveTypelimitPc() {
		return chatFileReceiveTypelimitPc;
	}

	public void setChatFileReceiveTypelimitPc(String chatFileReceiveTypelimitPc) {
		this.chatFileReceiveTypelimitPc = chatFileReceiveTypelimitPc;
	}

}
