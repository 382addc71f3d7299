/*
 * Carries the media id of a voice message to be turned into text; media_id must be non-blank only
 * when validated with the AddGroup group.
 */
package com.zalmevel.emobile.module.msg.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import java.io.Serializable;
import javax.validation.constraints.NotBlank;

/**
 * 语音转文字
 */
public class AudioToTextVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@NotBlank(message = "media_id不能为空", groups = AddGroup.class)
	private String media_id;


	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

}
