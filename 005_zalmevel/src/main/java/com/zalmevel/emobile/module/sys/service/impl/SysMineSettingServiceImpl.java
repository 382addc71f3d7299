/*
 * Keeps the custom menu entries of the "mine" page. list returns them all. set replaces the whole
 * list in submitted order. openLinkForClient resolves a shown entry's link, filling in the current
 * user's placeholders.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.sys.dao.SysMineSettingDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMineSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysMineSettingService;
import com.zalmevel.emobile.module.sys.vo.MineSettingListVo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysMineSettingServiceImpl implements SysMineSettingService {

	@Autowired
	private SysMineSettingDao mineSettingDao;

	@Override
	public R list(SysBaseUserEntity baseUser) throws Exception {
		return R.ok().put("menulist", mineSettingDao.queryList());
	}

	/**
	 * 整体替换菜单列表，按提交顺序排序
	 */
	@Override
	@Transactional
	public R set(MineSettingListVo listVo) throws Exception {
		List<SysMineSettingEntity> menus = listVo.getMenulist() == null ? new ArrayList<SysMineSettingEntity>() : listVo.getMenulist();
		for (int i = 0; i < menus.size(); i++) {
			SysMineSettingEntity menu = menus.get(i);
			// A blank name anywhere aborts with error 1017 before the delete below, so the stored
			// list stays as it was.
			if (StringUtils.isBlank(menu.getName())) {
				return ErrcodeUtil.getR(1017);
			}
			if (StringUtils.isBlank(menu.getId())) {
				menu.setId(IdUtils.getUuidByJdk(true));
			}
			menu.setTenantId("1");
			// showorder is 1-based from the submitted position, so the third entry gets 3.
			menu.setShoworder(i + 1);
			// A missing isshow defaults to 1, meaning shown.
			if (menu.getIsshow() == null) {
				menu.setIsshow(1);
			}
		}
		// Delete-all then batch insert run in one transaction, and an empty or null menulist
		// clears every entry.
		mineSettingDao.deleteAll();
		if (menus.size() > 0) {
			mineSettingDao.saveBatch(menus);
		}
		return R.ok();
	}

	/**
	 * 打开自定义链接：链接中的{userid}、{loginid}替换为当前人员
	 */
	@Override
	public R openLinkForClient(String id, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception {
		SysMineSettingEntity menu = mineSettingDao.queryObject(id);
		// A missing entry, a hidden one (isshow not exactly 1) or one without a link all give
		// error 1061.
		if (menu == null || !new Integer(1).equals(menu.getIsshow()) || StringUtils.isBlank(menu.getLinkUrl())) {
			return ErrcodeUtil.getR(1061);
		}
		String url = menu.getLinkUrl();
		if (baseUser != null) {
			// Null user fields become "", so "...?u={userid}" with id "u1" gives "...?u=u1".
			// Without a user, the placeholders stay in the URL.
			url = url.replace("{userid}", StringUtils.defaultString(baseUser.getId()))
					.replace("{loginid}", StringUtils.defaultString(baseUser.getLoginId()));
		}
		return R.ok().put("url", url);
	}
}
