/*
 * Holds the handwritten-signature settings: whether signing is on, the pen colour and width, and a
 * sign_mediaid. Only the switch is required, and only under AddGroup.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import java.io.Serializable;
import javax.validation.constraints.NotNull;

/**
 * 手写签批设置参数
 */
public class SysSignSettingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This uses NotNull rather than NotBlank because the value is an Integer, and any number
	 * passes because no range is checked.
	 */
	@NotNull(message = "是否开启不能为空", groups = AddGroup.class)
	private Integer enabled;

	private String pen_color;

	/**
	 * No bounds are set, so a zero or negative width is accepted as sent.
	 */
	private Integer pen_width;

	private String sign_mediaid;

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public String getPen_color() {
		return pen_color;
	}

	public void setPen_color(String pen_color) {
		this.pen_color = pen_color;
	}

	public Integer getPen_width() {
		return pen_width;
	}

	public void setPen_width(Integer pen_width) {
		this.pen_width = pen_width;
	}

	public String getSign_mediaid() {
		return sign_mediaid;
	}

	public void setSign_mediaid(String sign_mediaid) {
		this.sign_mediaid = sign_mediaid;
	}

}
