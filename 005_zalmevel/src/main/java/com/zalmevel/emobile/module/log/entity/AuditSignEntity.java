/*
 * Plain serializable bean for one integrity signature: its own id, the id and type of the data it
 * covers, and the signature string. AuditSignDao reads and writes it.
 */
package com.zalmevel.emobile.module.log.entity;

import java.io.Serializable;

/**
 * 数据完整性签名
 */
public class AuditSignEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String dataid;

	private String datatype;

	private String sign;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataid() {
		return dataid;
	}

	public void setDataid(String dataid) {
		this.dataid = dataid;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
