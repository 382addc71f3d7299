/*
 * Holds one scan rule sent by the admin client, with Bean Validation constraints split by group.
 * Validating with AddGroup requires the name, match rule and convert URL, while UpdateGroup also
 * requires the id. showorder has no constraint at all.
 */
package com.zalmevel.emobile.module.setting.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

/**
 * 扫码规则参数：规则名称、匹配规则（正则表达式）、转换地址（可引用匹配分组$1..$n）、排序
 */
public class SettingClientsetScanRuleVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@NotBlank(message = "规则id不能为空", groups = UpdateGroup.class)
	private String id;

	@NotBlank(message = "规则名称不能为空", groups = {AddGroup.class, UpdateGroup.class})
	private String rule_name;

	@NotBlank(message = "匹配规则不能为空", groups = {AddGroup.class, UpdateGroup.class})
	private String match_rule;

	@NotBlank(message = "转换地址不能为空", groups = {AddGroup.class, UpdateGroup.class})
	private String convert_url;

	/**
	 * Boxed Double with no constraint, so it may be null or fractional; code sorting rules by it
	 * has to handle null.
	 */
	private Double showorder;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRule_name() {
		return rule_name;
	}

	public void setRule_name(String rule_name) {
		this.rule_name = rule_name;
	}

	public String getMatch_rule() {
		return match_rule;
	}

	public void setMatch_rule(String match_rule) {
		this.match_rule = match_rule;
	}

	public String getConvert_url() {
		return convert_url;
	}

	public void setConvert_url(String convert_url) {
		this.convert_url = convert_url;
	}

	public Double getShoworder() {
		return showorder;
	}

	public void setShoworder(Double showorder) {
		this.showorder = showorder;
	}
}
