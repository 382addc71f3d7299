/*
 * Manages browser records through SysBrowserDao and keeps a cache of one browser entity per
 * pctype, under keys made of BROWSER_INFO plus the pctype. Reads and creates write the entity into
 * that cache, and updates and deletes evict it. getBrowserInfoForClient reads the cache first,
 * falls back to the DAO and then caches what it found. Single-record and list responses add the
 * file name looked up through SysBaseFileService, or a fixed text when that file is missing.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysBrowserDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBrowserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.SysBrowserService;
import com.zalmevel.emobile.module.sys.vo.SysBrowserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysBrowserServiceImpl implements SysBrowserService {
	@Autowired
	private SysBrowserDao sysBrowserDao;

	@Autowired
	private SysBaseFileService sysBaseFileService;

	/**
	 * Prefix of the cache keys; appending the pctype gives BROWSER_INFO:1 or BROWSER_INFO:2, the
	 * only two types that create and the client lookup produce.
	 */
	private final static String BROWSER_INFO = "BROWSER_INFO:";

	@Override
	public R get(String id, SysBaseUserEntity currentUser) throws Exception {
		SysBrowserEntity browser = sysBrowserDao.get(id);
		if (browser == null) {
			return ErrcodeUtil.getR(3121);
		}
		R r = R.ok();
		r.put("id", browser.getId());
		r.put("bversion", browser.getBversion());
		r.put("bfile", browser.getBfile());
		r.put("bsystem", browser.getBsystem());
		r.put("pctype", browser.getPctype());
		r.put("remark", browser.getRemark());

		// bfile holds a file id and the name is resolved separately, so a dangling id still yields
		// a normal response with a placeholder name instead of an error.
		SysBaseFileEntity baseFile = sysBaseFileService.queryObject(browser.getBfile());
		if (baseFile != null) {
			r.put("bfilename", baseFile.getName());
		} else {
			r.put("bfilename", "File does not exist");
		}
		//设置项改了，是否应该刷新缓存？
		CommonCacheUtils.removeCache(CommonCacheModule.BROWSER_INFO, BROWSER_INFO + browser.getPctype());
		return r;
	}

	@Override
	@Transactional
	public R create(SysBrowserVo browserVo, SysBaseUserEntity currentUser, String ipAddress) throws Exception {
		SysBaseFileEntity baseFile = sysBaseFileService.queryObject(browserVo.getBfile());
		if (baseFile == null) {
			return ErrcodeUtil.getR(41005);
		}

		SysBrowserEntity browser = new SysBrowserEntity();
		browser.setBfile(browserVo.getBfile());
		browser.setBsystem(browserVo.getBsystem());
		browser.setBversion(browserVo.getBversion());
		browser.setRemark(browserVo.getRemark());

		// Normalizes the type: null or 2 becomes 2, and any other value, for example 0 or 5,
		// becomes 1, so the cache key always ends in 1 or 2.
		browser.setPctype(browserVo.getPctype() == null || browserVo.getPctype() == 2 ? 2 : 1);
		browser.setTenantId(currentUser.getTenantId());

		sysBrowserDao.create(browser);
		// Overwrites the cached entry for this type with the new record, so the next client lookup
		// returns it without a DAO query.
		CommonCacheUtils.makeCache(CommonCacheModule.BROWSER_INFO, BROWSER_INFO + browser.getPctype(), browser);
		return R.ok();
	}

	@Override
	@Transactional
	public R update(SysBrowserVo browserVo, SysBaseUserEntity currentUser, String ipAddress) throws Exception {
		// A blank bfile skips the file check, and that blank value is still passed on to the DAO
		// below.
		if (StringUtils.isNotBlank(browserVo.getBfile())) {
			SysBaseFileEntity baseFile = sysBaseFileService.queryObject(browserVo.getBfile());
			if (baseFile == null) {
				return ErrcodeUtil.getR(21);
			}
		}
		SysBrowserEntity browser = new SysBrowserEntity();
		browser.setId(browserVo.getId());
		browser.setBfile(browserVo.getBfile());
		browser.setBsystem(browserVo.getBsystem());
		browser.setBversion(browserVo.getBversion());
		browser.setRemark(browserVo.getRemark());
		// Unlike create, the pctype is stored exactly as submitted, without normalizing.
		browser.setPctype(browserVo.getPctype());
		int count = sysBrowserDao.update(browser);
		// Only exactly one affected row counts as success; zero rows, as for an unknown id,
		// returns error 3121.
		if (count == 1) {
			// The row's previous type is never read, so both possible cache keys are evicted and
			// the next client lookup reloads from the DAO.
			CommonCacheUtils.removeCache(CommonCacheModule.BROWSER_INFO, BROWSER_INFO + 1);
			CommonCacheUtils.removeCache(CommonCacheModule.BROWSER_INFO, BROWSER_INFO + 2);
			return R.ok();
		}
		return ErrcodeUtil.getR(3121);
	}

	@Override
	@Transactional
	public R delete(String id, SysBaseUserEntity currentUser, String ipAddress) throws Exception {
		int count = sysBrowserDao.delete(id);
		if (count == 1) {
			// The deleted row's type is never read, so both possible cache keys are evicted.
			CommonCacheUtils.removeCache(CommonCacheModule.BROWSER_INFO, BROWSER_INFO + 1);
			CommonCacheUtils.removeCache(CommonCacheModule.BROWSER_INFO, BROWSER_INFO + 2);
			return R.ok();
		}
		return ErrcodeUtil.getR(3121);
	}

	@Override
	public R list() throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<SysBrowserEntity> browsers = sysBrowserDao.list();
		// A null or empty DAO result gives an empty browserlist, not an error.
		if (browsers != null && browsers.size() > 0) {
			Map<String, Object> remp = null;
			for (SysBrowserEntity browser : browsers) {
				remp = new HashMap<String, Object>();
				remp.put("id", browser.getId());
				remp.put("bversion", browser.getBversion());
				remp.put("bfile", browser.getBfile());
				remp.put("pctype", browser.getPctype());
				remp.put("bsystem", browser.getBsystem());
				remp.put("remark", browser.getRemark());
				// Runs one file lookup per row.
				SysBaseFileEntity baseFile = sysBaseFileService.queryObject(browser.getBfile());
				if (baseFile != null) {
					remp.put("bfilename", baseFile.getName());
				} else {
					remp.put("bfilename", "File does not exist");
				}
				list.add(remp);
			}
		}
		return R.ok().put("browserlist", list);
	}

	@Override
	public Map<String, Object> getBrowserInfoForClient(Integer pctype) {
		// Here null maps to 1, whereas create maps null to 2; only 2 stays 2.
		if (pctype != null && pctype == 2) {
			pctype = 2;
		} else {
			pctype = 1;
		}
		Map<String, Object> remp = new HashMap<String, Object>();
		SysBrowserEntity browser = (SysBrowserEntity) CommonCacheUtils.getCache(CommonCacheModule.BROWSER_INFO,
				BROWSER_INFO + pctype);
		if (browser == null) {
			browser = sysBrowserDao.getNewBrowserInfoByPctype(pctype);
			//如果一个也没有，返回空对象
			if(browser == null) {
				// Caching this empty entity, whose id is blank, records that the type has no
				// record, so later calls skip the DAO until this key is rewritten or evicted.
				browser = new SysBrowserEntity();
			}
			CommonCacheUtils.makeCache(CommonCacheModule.BROWSER_INFO, BROWSER_INFO + pctype, browser);
		}
		// The placeholder's blank id is what makes the result an empty map when no record exists.
		if (browser != null && StringUtils.isNotBlank(browser.getId())) {
			remp.put("system", browser.getBsystem());
			remp.put("file", browser.getBfile());
			remp.put("version", browser.getBversion());
		}
		return remp;
	}
}
