/*
 * Carries the filter and paging values for an online-record query. Its setters take raw strings
 * and normalise them: datetime strings become Dates in the server's default time zone, a comma
 * list becomes integer department ids, and blank or literal "undefined" identifiers become null.
 * The getters return the converted types, and @JsonFormat gives the dates the same pattern on
 * output.
 */
package com.zalmevel.emobile.module.log.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.zalmevel.emobile.common.util.RegexUtil;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OnlineRecordVo implements Serializable {
	private static final long serialVersionUID = 6846492264401582032L;
	
	/**
	 * Null when the client sent nothing usable; see setLoginid.
	 */
	private String loginid;
	
	private String base_user_name;
	/**
	 * Parsed from a comma-separated string; null means no department filter, while an empty list
	 * can still occur (see setDeptid).
	 */
	private List<Integer> deptid;
	private Integer client_type;
	private String client_version;
	private String ip;
	private Integer login_mode;
	private String device_id;
	
	private String client_model;
		
	@ApiModelProperty(name = "end_time", dataType = "String", position = 11, value = "记录结束时间", example = "2018-02-01 09:30:00")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date end_time;
	@ApiModelProperty(name = "start_time", dataType = "String", position = 12, value = "记录开始时间", example = "2018-01-01 09:30:00")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date start_time;
	
	@ApiModelProperty(name = "pagenum", dataType = "Integer", position = 13, value = "页码", example = "1")
	private Integer pagenum;
	
	@ApiModelProperty(name = "pagesize", dataType = "Integer", position = 14, value = "每一页条数", example = "10")
	private Integer pagesize;
	
	public Date getEnd_time() {
		return end_time;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" wall-clock time, e.g. "2018-02-01 09:30:00", in the JVM's
	 * default zone. Any other format makes LocalDateTime.parse throw DateTimeParseException. Blank
	 * input clears the field.
	 */
	public void setEnd_time(String end_time) {
		if (StringUtils.isNotBlank(end_time)) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			LocalDateTime localDateTime = LocalDateTime.parse(end_time, formatter);
			Date date = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
			this.end_time = date;		
		} else {
			this.end_time = null;
		}
	}

	public Date getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		// Parses the same way as setEnd_time. A blank value, however, leaves any earlier
		// start_time unchanged rather than clearing it.
		if (StringUtils.isNotBlank(start_time)) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			LocalDateTime localDateTime = LocalDateTime.parse(start_time, formatter);
			Date date = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
			this.start_time = date;
		}
	}

	public Integer getPagenum() {
		return pagenum;
	}

	public void setPagenum(Integer pagenum) {
		this.pagenum = pagenum;
	}

	public Integer getPagesize() {
		return pagesize;
	}

	public void setPagesize(Integer pagesize) {
		this.pagesize = pagesize;
	}
	
	public String getLoginid() {
		return loginid;
	}
	
	public void setLoginid(String loginid) {
		// A blank value or the literal text "undefined" is stored as null, so callers can test for
		// null alone.
		if (StringUtils.isBlank(loginid) || "undefined".equals(loginid)) {
			loginid = null;
		}
		this.loginid = loginid;
	}

	public String getBase_user_name() {
		return base_user_name;
	}
	
	public void setBase_user_name(String base_user_name) {
		this.base_user_name = base_user_name;
	}

	public List<Integer> getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		// Keeps only the pieces that RegexUtil.isDigits accepts. For example, "3,a,12" gives [3,
		// 12]. "," splits into no pieces at all and yields an empty list, not null.
		if (StringUtils.isNotBlank(deptid)) {
			String[] deptarry = deptid.split(",");
			List<Integer> newdepts = new ArrayList<Integer>();
			for (String id : deptarry) {
				if (RegexUtil.isDigits(id)) {
					// A digit run beyond int range would make parseInt throw here.
					newdepts.add(Integer.parseInt(id));
				}
			}
			this.deptid = newdepts;		
		} else {
			this.deptid = null;
		}
	}

	public Integer getClient_type() {
		return client_type;
	}
	
	public void setClient_type(Integer client_type) {
		this.client_type = client_type;
	}
	
	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getLogin_mode() {
		return login_mode;
	}
	
	public void setLogin_mode(String login_mode) {
		// Non-numeric or missing input becomes null rather than throwing.
		if (RegexUtil.isDigits(login_mode)) {
			this.login_mode = Integer.parseInt(login_mode);
		} else {
			this.login_mode = null;
		}
	}

	public String getDevice_id() {
		return device_id;
	}
	
	public void setDevice_id(String device_id) {
		// Normalised like loginid, with blank and "undefined" both stored as null.
		if (StringUtils.isBlank(device_id) || "undefined".equals(device_id)) {
			device_id = null;
		}
		this.device_id = device_id;
	}
	public String getClient_model() {
		return client_model;
	}

	public void setClient_model(String client_model) {
		// Normalised like loginid and device_id.
		if (StringUtils.isBlank(client_model) || "undefined".equals(client_model)) {
			client_model = null;
		}
		this.client_model = client_model;
	}	
}
