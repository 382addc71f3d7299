/*
 * Reads and saves the single message-filter setting, using only the first row and creating it when
 * none exists.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.sys.dao.SysMsgFilterDao;
import com.zalmevel.emobile.module.sys.entity.SysMsgFilterEntity;
import com.zalmevel.emobile.module.sys.service.SysMsgFilterService;
import com.zalmevel.emobile.module.sys.vo.SysMsgFilterVo;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysMsgFilterServiceImpl implements SysMsgFilterService {

	@Autowired
	private SysMsgFilterDao msgFilterDao;

	@Override
	public SysMsgFilterEntity getMsgFilter() throws Exception {
		return msgFilterDao.queryFirst();
	}

	@Override
	public void saveMsgFilter(SysMsgFilterVo vo, String userId) throws Exception {
		// Every filter field is overwritten from the vo, nulls included, and the updating user and
		// time are stamped on both the insert and the update path.
		SysMsgFilterEntity filter = msgFilterDao.queryFirst();
		boolean isNew = filter == null;
		if (isNew) {
			filter = new SysMsgFilterEntity();
		}
		filter.setEnabled(vo.getEnabled());
		filter.setFilterWords(vo.getFilter_words());
		filter.setReplaceChar(vo.getReplace_char());
		filter.setFilterType(vo.getFilter_type());
		filter.setUpdateUserId(userId);
		filter.setUpdateTime(new Date());
		if (isNew) {
			msgFilterDao.save(filter);
		} else {
			msgFilterDao.update(filter);
		}
	}
}
