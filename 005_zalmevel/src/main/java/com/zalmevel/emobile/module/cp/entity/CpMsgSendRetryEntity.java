/*
 * Plain bean, on the shared base entity, for one failed message send awaiting retry: the target
 * corp and agent, the send parameters, the attempt count and the accumulated error text.
 */
package com.zalmevel.emobile.module.cp.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 
 * 功能说明：企业号发送消息异常重试记录表
 */
public class CpMsgSendRetryEntity extends BaseEntity {

	private static final long serialVersionUID = 8671972781352193036L;
	
	//企业号corpid
	private String cpCorpId; 
	//消息代理id
	private String cpAgentId; 
	//消息发送参数
	private String params; 
	//失败重试次数
	private Integer retryCount; 
	//每次重试错误信息，以换行符区分
	private String retryResult; 

	
	public String getCpCorpId() {
		return cpCorpId;
	}
	public void setCpCorpId(String cpCorpId) {
		this.cpCorpId = cpCorpId;
	}
	public String getCpAgentId() {
		return cpAgentId;
	}
	public void setCpAgentId(String cpAgentId) {
		this.cpAgentId = cpAgentId;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public Integer getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(Integer retryCount) {
		this.retryCount = retryCount;
	}
	public String getRetryResult() {
		return retryResult;
	}
	/**
	 * Replaces the whole text, so a caller recording another attempt must append to the old value
	 * and then set the result.
	 */
	public void setRetryResult(String retryResult) {
		this.retryResult = retryResult;
	}
}
