/*
 * Plain bean for one signature record, looked up by dataId through the DAO's query and written
 * whole by save or update.
 */
package com.zalmevel.emobile.module.core.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 数据签名记录（表em_sign_record），按数据id保存签名
 */
public class SignRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * The key that SignRecordDao.query and SignRecordService.query look records up by.
	 */
	private String dataId;

	private String dataType;

	/**
	 * The signature value stored for the data; nothing here computes or checks it.
	 */
	private String sign;

	/**
	 * Both dates are stored and returned as the same Date objects, not copies.
	 */
	private Date createTime;

	private Date updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
