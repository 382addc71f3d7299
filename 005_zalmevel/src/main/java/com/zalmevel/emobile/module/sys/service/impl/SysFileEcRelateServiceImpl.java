/*
 * Records the link between a local media id and an ec file id, and removes the ec file when the
 * media goes away. Status 1 marks an active link. The deletion path sets it to 0 after one delete
 * attempt.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.module.sys.dao.SysFileEcRelateDao;
import com.zalmevel.emobile.module.sys.entity.SysFileEcRelateEntity;
import com.zalmevel.emobile.module.sys.service.SysFileEcRelateService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysFileEcRelateServiceImpl implements SysFileEcRelateService {

	private static Logger logger = LoggerFactory.getLogger(SysFileEcRelateServiceImpl.class);

	@Autowired
	private SysFileEcRelateDao sysFileEcRelateDao;

	@Override
	public void saveRelate(String mediaId, String ecId, String userId) throws Exception {
		SysFileEcRelateEntity relate = new SysFileEcRelateEntity();
		// Each call inserts a new row with a fresh UUID, and does not check for an existing link
		// for the same media id.
		relate.setId(IdUtils.getUuidByJdk(true));
		relate.setMediaId(mediaId);
		relate.setEcId(ecId);
		relate.setStatus(1);
		relate.setCreateUserId(userId);
		relate.setCreateTime(new Date());
		sysFileEcRelateDao.save(relate);
	}

	@Override
	public SysFileEcRelateEntity queryRelate(String mediaId) throws Exception {
		return sysFileEcRelateDao.queryByMediaId(mediaId);
	}

	@Override
	public void doEcFileDeleteByMediaId(String mediaId, String userId, HttpServletRequest request) throws Exception {
		SysFileEcRelateEntity relate = sysFileEcRelateDao.queryByMediaId(mediaId);
		// Only active links, with status 1, are processed, so a second call for the same media id
		// does nothing.
		if (relate == null || relate.getStatus() == null || relate.getStatus() != 1) {
			return;
		}
		R r = EcologyUtils.doDeleteFile(relate.getEcId(), userId, request);
		// A failed remote delete is only logged. The status is still set to 0 below, so later
		// calls will not retry it.
		if (r.getErrorCode() != 0) {
			logger.error("删除ec文件失败，文件id：" + mediaId + "，ec文件id：" + relate.getEcId() + "，" + r.getErrorMsg());
		}
		sysFileEcRelateDao.updateStatus(relate.getId(), 0);
	}
}
