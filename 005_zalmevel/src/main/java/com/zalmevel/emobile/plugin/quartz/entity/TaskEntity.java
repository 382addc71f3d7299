/*
 * Serializable bean for one scheduled task row, carrying tenant, task name and group, Job class
 * name, cron expression, a status flag and a remark, with plain getters and setters and no checks
 * on any value.
 */
package com.zalmevel.emobile.plugin.quartz.entity;

import java.io.Serializable;

/**
 * 定时任务（表em_sys_quartz_task），以emobile_job_data放入任务的JobDataMap
 */
public class TaskEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String taskName;

	private String taskGroup;

	/**
	 * org.quartz.Job实现类全名
	 */
	private String jobClass;

	/**
	 * Kept as a raw string; nothing here parses or validates it.
	 */
	private String cronExpression;

	/**
	 * 1启用，0停用
	 */
	private Integer status;

	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
