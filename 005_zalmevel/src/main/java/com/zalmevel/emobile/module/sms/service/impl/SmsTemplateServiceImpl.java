/*
 * Spring service that hands each template query straight to the mapper, with no caching, filtering
 * or checks of its own.
 */
package com.zalmevel.emobile.module.sms.service.impl;

import com.zalmevel.emobile.module.sms.dao.SmsTemplateDao;
import com.zalmevel.emobile.module.sms.entity.SmsTemplateEntity;
import com.zalmevel.emobile.module.sms.service.SmsTemplateService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SmsTemplateServiceImpl implements SmsTemplateService {

	@Resource
	private SmsTemplateDao smsTemplateDao;

	@Override
	public SmsTemplateEntity queryObject(String id) throws Exception {
		return smsTemplateDao.queryObject(id);
	}

	@Override
	public List<SmsTemplateEntity> queryList(Map<String, Object> params) throws Exception {
		// params reach the mapper unchanged; SmsUtils passes {status=1} to get the enabled
		// templates.
		return smsTemplateDao.queryList(params);
	}
}
