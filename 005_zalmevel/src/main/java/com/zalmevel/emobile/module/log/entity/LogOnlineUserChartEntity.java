/*
 * One chart point built by LogServiceImpl.chart: the bucket start formatted as "yyyy-MM-dd" for
 * daily charts or "yyyy-MM-dd HH" for hourly ones, and that bucket's maximum, which is set to 0
 * when the DAO returns null.
 */
package com.zalmevel.emobile.module.log.entity;

import java.io.Serializable;

/**
 * 在线人数图表点：时间段及该段最大在线人数
 */
public class LogOnlineUserChartEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String onlineuserTime;

	private Integer onlineuserNumber;

	public String getOnlineuserTime() {
		return onlineuserTime;
	}

	public void setOnlineuserTime(String onlineuserTime) {
		this.onlineuserTime = onlineuserTime;
	}

	public Integer getOnlineuserNumber() {
		return onlineuserNumber;
	}

	public void setOnlineuserNumber(Integer onlineuserNumber) {
		this.onlineuserNumber = onlineuserNumber;
	}
}
