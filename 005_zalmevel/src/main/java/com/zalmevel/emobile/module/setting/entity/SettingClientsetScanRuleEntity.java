/*
 * Holds one scan rule: a name, a regular expression, a conversion address and a display order.
 */
package com.zalmevel.emobile.module.setting.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;
import java.io.Serializable;

/**
 * 扫码规则：扫码内容匹配规则（正则表达式）时，按转换地址（可引用匹配分组$1..$n）转换后交给客户端打开
 */
public class SettingClientsetScanRuleEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleName;

	/**
	 * matchRule is stored as text and is neither compiled nor checked here, so an invalid pattern
	 * fails only where it is used.
	 */
	private String matchRule;

	/**
	 * Example: the rule ^code:(\d+)$ with the address /page?id=$1 turns the scan code:42 into
	 * /page?id=42.
	 */
	private String convertUrl;

	/**
	 * A Double, so fractional positions such as 1.5 are allowed.
	 */
	private Double showorder;

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getMatchRule() {
		return matchRule;
	}

	public void setMatchRule(String matchRule) {
		this.matchRule = matchRule;
	}

	public String getConvertUrl() {
		return convertUrl;
	}

	public void setConvertUrl(String convertUrl) {
		this.convertUrl = convertUrl;
	}

	public Double getShoworder() {
		return showorder;
	}

	public void setShoworder(Double showorder) {
		this.showorder = showorder;
	}

}
