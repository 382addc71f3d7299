/*
 * Adapts the DingTalk SDK to the CP API: each public method forwards to DdService and turns any
 * failure into a CpErrorException through convert. The constructor copies corp id, agent id, app
 * key and app secret from the given CpConfigStorage into a new cache-backed DingTalk storage,
 * which the new DdServiceImpl then uses. messageSend alone also records a retry entry before
 * rethrowing, and that entry takes its corp id from the original configStorage.
 */
package com.zalmevel.emobile.module.cp.api.impl;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessTemplate;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecord;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecordTask;
import com.zalmevel.emobile.module.cp.api.config.CpConfigStorage;
import com.zalmevel.emobile.module.cp.api.config.CpInCacheConfigStorageForDd;
import com.zalmevel.emobile.module.cp.api.converter.BaseExceptionConverter;
import com.zalmevel.emobile.module.cp.api.error.CpError;
import com.zalmevel.emobile.module.cp.api.error.CpErrorException;
import com.zalmevel.emobile.module.cp.entity.CpMsgSendRetryEntity;
import com.zalmevel.emobile.module.cp.service.CpMsgSendRetryService;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.api.impl.DdServiceImpl;
import com.zalmevel.sdk.dingtalk.bean.DdJsapiSignature;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessage;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessageSendResult;
import com.zalmevel.sdk.dingtalk.error.DdError;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Description:CP接口-钉钉实现，access token、jsapi ticket存于缓存（CpInCacheConfigStorageForDd）
 */
public class CpApiServiceImplForDd {

	private static final Logger logger = LoggerFactory.getLogger(CpApiServiceImplForDd.class);

	// 钉钉
	private static final int CP_TYPE = 2;

	/**
	 * Read again only by saveMsgSendRetry, for the corp id of the retry record.
	 */
	protected CpConfigStorage configStorage;

	protected DdService ddService;

	public CpApiServiceImplForDd(CpConfigStorage configStorage) {
		this.configStorage = configStorage;
		// Only these four values are copied; the DingTalk service sees nothing else from
		// configStorage.
		CpInCacheConfigStorageForDd ddConfigStorage = new CpInCacheConfigStorageForDd();
		ddConfigStorage.setCorpId(configStorage.getCorpId());
		ddConfigStorage.setAgentId(configStorage.getAgentId());
		ddConfigStorage.setAppKey(configStorage.getAppKey());
		ddConfigStorage.setAppSecret(configStorage.getAppSecret());
		this.ddService = new DdServiceImpl();
		this.ddService.setDdConfigStorage(ddConfigStorage);
	}

	/**
	 * 通过免登授权码获取用户信息
	 * 
	 * @return [userId, deviceId]
	 */
	public String[] oauth2GetUserInfo(String code) throws CpErrorException {
		try {
			return this.ddService.getOauth2Service().getUserInfo(code);
		} catch (Exception e) {
			throw convert(e);
		}
	}

	public DdJsapiSignature createJsapiSignature(String url) throws CpErrorException {
		try {
			return this.ddService.createJsapiSignature(url);
		} catch (Exception e) {
			throw convert(e);
		}
	}

	/**
	 * 发送消息，发送失败时记录重试信息
	 */
	public DdMessageSendResult messageSend(DdMessage message) throws CpErrorException {
		try {
			return this.ddService.messageSend(message);
		} catch (Exception e) {
			// Conversion happens first so that the retry record stores the same error text the
			// caller receives.
			CpErrorException ex = convert(e);
			// saveMsgSendRetry catches its own failures, so the converted send error is still the
			// exception thrown here.
			saveMsgSendRetry(message, ex.getError());
			throw ex;
		}
	}

	public String saveProcessTemplate(CpProcessTemplate.CpSaveProcessTemplate saveProcessTemplate) throws CpErrorException {
		try {
			return this.ddService.getWorkRecordService().saveProcessTemplate(saveProcessTemplate);
		} catch (Exception e) {
			throw convert(e);
		}
	}

	public String createProcessWorkrecord(CpProcessWorkrecord.CpSaveFakeProcessInstance fakeProcessInstance) throws CpErrorException {
		try {
			return this.ddService.getWorkRecordService().createProcessWorkrecord(fakeProcessInstance);
		} catch (Exception e) {
			throw convert(e);
		}
	}

	public List<CpProcessWorkrecordTask.SaveTaskResult> createProcessWorkrecordTask(CpProcessWorkrecordTask.CpSaveTask saveTask)
			throws CpErrorException {
		try {
			return this.ddService.getWorkRecordService().createProcessWorkrecordTask(saveTask);
		} catch (Exception e) {
			throw convert(e);
		}
	}

	/**
	 * 钉钉返回的错误原样带出，其它异常经BaseExceptionConverter转换
	 */
	private CpErrorException convert(Exception e) {
		// A DingTalk error keeps its code and message unchanged in the new CpError.
		if (e instanceof DdErrorException) {
			DdError error = ((DdErrorException) e).getError();
			return new CpErrorException(CpError.builder().errorCode(error.getErrorCode()).errorMsg(error.getErrorMsg()).build());
		}
		// The converter is declared to throw a CpErrorException but also returns one; catching the
		// thrown one makes both paths return, so every caller throws a single converted exception.
		try {
			return BaseExceptionConverter.convertToCpErrorException(logger, e, CP_TYPE);
		} catch (CpErrorException ex) {
			return ex;
		}
	}

	/**
	 * Stores a retry entry with retry count 0 and status 1, the message's agent id, the message
	 * JSON as params and the error text as retry result. It runs only after a failed send, and any
	 * failure inside it is logged and dropped, so it cannot replace the send error.
	 */
	private void saveMsgSendRetry(DdMessage message, CpError error) {
		try {
			CpMsgSendRetryEntity retry = new CpMsgSendRetryEntity();
			retry.setId(IdUtils.getUuidByJdk(true));
			retry.setCpCorpId(this.configStorage.getCorpId());
			retry.setCpAgentId(message.getAgentId());
			retry.setParams(message.toJson());
			retry.setRetryCount(0);
			retry.setRetryResult(error.toString());
			retry.setStatus(1);
			retry.setCreateTime(new Date());
			// The retry service is fetched from the Spring context at call time, since this class
			// receives no injected beans.
			SpringApplicationContext.getBean(CpMsgSendRetryService.class).save(retry);
		} catch (Exception e) {
			logger.error("记录消息发送重试信息失败：" + e.getMessage(), e);
		}
	}
}
