/*
 * Manages tenants (enterprises) and their administrators on behalf of a base user. Public methods
 * read through SysTenantDao, turn entities into ordered maps via toMap or toMapList, and wrap them
 * in R results. Creation goes through newTenant and addAdmin, which write a tenant row with a
 * fresh UUID and an admin row of type 1. judgeTenantByCorpIdAndBaseUserId is the shared check that
 * a corp id resolves to a tenant the user administers or has joined, and setmain relies on it.
 * Name changes and deletions drop the cached "tenant_" + id entry.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysTenantAdminDao;
import com.zalmevel.emobile.module.sys.dao.SysTenantDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantAdminEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;
import com.zalmevel.emobile.module.sys.service.SysTenantService;
import com.zalmevel.emobile.module.sys.vo.TenantVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysTenantServiceImpl implements SysTenantService {

	@Autowired
	private SysTenantDao tenantDao;

	@Autowired
	private SysTenantAdminDao tenantAdminDao;

	@Override
	public R getManageTenantListByBaseUserId(String baseUserId) throws Exception {
		// The manage list has no main tenant, so toMap receives null and the ismain key is left
		// out of every entry.
		return R.ok().put("list", toMapList(tenantDao.queryManageTenants(baseUserId), null));
	}

	@Override
	public R getMyJoinTenantListByBaseUserId(SysBaseUserEntity baseUser, String version) throws Exception {
		// The stored main tenant wins. If it is blank, the user's own tenant id is used instead to
		// mark ismain, so an entry gets ismain 1 when its id matches that value.
		String mainTenantId = tenantDao.getMainTenantId(baseUser.getId());
		return R.ok().put("list", toMapList(tenantDao.queryJoinTenants(baseUser.getId()),
				StringUtils.defaultIfBlank(mainTenantId, baseUser.getTenantId())));
	}

	/**
	 * 创建企业，创建人为该企业的管理员（类型1）
	 */
	@Override
	@Transactional
	public R createTenant(TenantVo tenantVo, String baseUserId) throws Exception {
		// The corp id is "em" followed by the value from IdUtils.getIdNumberOf19. The tenant row
		// is saved before the admin row because the admin row needs the generated tenant id.
		SysTenantEntity tenant = newTenant(tenantVo.getTenant_name(), "em" + IdUtils.getIdNumberOf19());
		addAdmin(tenant.getId(), baseUserId);
		return R.ok().put("id", tenant.getId()).put("corpid", tenant.getCorpId());
	}

	@Override
	public R updateTenant(TenantVo tenantVo, String tenantId, String baseUserId) throws Exception {
		// Only existence is checked; for an unknown id the 1062 error result is returned and
		// nothing is written.
		if (tenantDao.queryById(tenantId) == null) {
			return ErrcodeUtil.getR(1062);
		}
		tenantDao.updateName(tenantId, tenantVo.getTenant_name());
		// The cache key is the same one cleared on delete, so later reads load the new name.
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, "tenant_" + tenantId);
		return R.ok();
	}

	/**
	 * 只有企业的创建管理员（类型1）可删除企业
	 */
	@Override
	@Transactional
	public R deleteByCorpId(String corpId, String baseUserId) throws Exception {
		SysTenantEntity tenant = tenantDao.queryByCorpId(corpId);
		if (tenant == null) {
			return ErrcodeUtil.getR(1062);
		}
		// Only the first admin record is inspected. The caller must hold admin type 1 on this
		// tenant; otherwise, including when there is no admin row at all, the 50002 error result
		// is returned and nothing is deleted.
		List<SysTenantAdminEntity> admins = tenantAdminDao.getTenantAdminByBaseUserId(baseUserId, tenant.getId());
		if (admins.isEmpty() || !new Integer(1).equals(admins.get(0).getAdminType())) {
			return ErrcodeUtil.getR(50002);
		}
		// Admin rows are removed before the tenant row itself.
		tenantDao.deleteAdminsByTenantId(tenant.getId());
		tenantDao.deleteById(tenant.getId());
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, "tenant_" + tenant.getId());
		return R.ok();
	}

	@Override
	public R getTenantrById(String tenantId, String baseUserId) throws Exception {
		SysTenantEntity tenant = tenantDao.queryById(tenantId);
		if (tenant == null) {
			return ErrcodeUtil.getR(1062);
		}
		// The single-tenant view also omits ismain, because null is passed as the main tenant id.
		return R.ok().put("tenant", toMap(tenant, null));
	}

	/**
	 * 设置主企业，须为已加入的企业
	 */
	@Override
	public R setmain(String corpId, String baseUserId) throws Exception {
		// Type 2 asks for membership rather than admin rights. Any error result from the check is
		// returned unchanged; on success its "id" entry holds the tenant id.
		R r = judgeTenantByCorpIdAndBaseUserId(corpId, baseUserId, 2);
		if (r.getErrorCode() != 0) {
			return r;
		}
		tenantDao.setMainTenantId(baseUserId, (String) r.get("id"));
		// The user's cached data is cleared so that the new main tenant appears on the next read.
		BaseUserCacheUtil.clearBaseUserCache(baseUserId);
		return R.ok();
	}

	@Override
	public R adminListOfTenant(String tenantId, String baseUserId) throws Exception {
		return R.ok().put("list", tenantDao.queryAdminList(tenantId));
	}

	@Override
	@Transactional
	public SysTenantEntity createEteamsTenant(SysBaseUserEntity baseUser, boolean addAdmin, String tenantKey, String tenantName) throws Exception {
		// tenantKey is used as the corp id, so a repeated call reuses the existing tenant instead
		// of creating a second one.
		SysTenantEntity tenant = tenantDao.queryByCorpId(tenantKey);
		if (tenant == null) {
			tenant = newTenant(tenantName, tenantKey);
		}
		// An admin row is added only when requested, when a user is given, and when that user has
		// no admin row on the tenant yet, so repeated calls do not add duplicates.
		if (addAdmin && baseUser != null && tenantAdminDao.getTenantAdminByBaseUserId(baseUser.getId(), tenant.getId()).isEmpty()) {
			addAdmin(tenant.getId(), baseUser.getId());
		}
		return tenant;
	}

	@Override
	public R judgeTenantByCorpIdAndBaseUserId(String corpId, String baseUserId, int type) throws Exception {
		// A blank corp id skips the query and is treated the same as an unknown tenant.
		SysTenantEntity tenant = StringUtils.isBlank(corpId) ? null : tenantDao.queryByCorpId(corpId);
		if (tenant == null) {
			return ErrcodeUtil.getR(1062);
		}
		boolean ok;
		// Type 1 requires an admin record for the user on this tenant; every other value requires
		// the tenant to appear among the user's joined tenants.
		if (type == 1) {
			ok = !tenantAdminDao.getTenantAdminByBaseUserId(baseUserId, tenant.getId()).isEmpty();
		} else {
			ok = false;
			for (SysTenantEntity joined : tenantDao.queryJoinTenants(baseUserId)) {
				// The loop scans the whole joined list, and once a match is found ok stays true.
				// Example: for joined ids [a, b] and tenant id b, ok goes false, then true.
				ok = ok || joined.getId().equals(tenant.getId());
			}
		}
		if (!ok) {
			return ErrcodeUtil.getR(50002);
		}
		return R.ok().put("id", tenant.getId());
	}

	private SysTenantEntity newTenant(String tenantName, String corpId) throws Exception {
		SysTenantEntity tenant = new SysTenantEntity();
		tenant.setId(IdUtils.getUuidByJdk(true));
		tenant.setTenantName(tenantName);
		tenant.setCorpId(corpId);
		// New tenants always start with status 1 and the current time.
		tenant.setStatus(1);
		tenant.setCreateTime(new Date());
		tenantDao.save(tenant);
		return tenant;
	}

	private void addAdmin(String tenantId, String baseUserId) throws Exception {
		SysTenantAdminEntity admin = new SysTenantAdminEntity();
		admin.setTenantId(tenantId);
		admin.setBaseUserId(baseUserId);
		// Admins created here are always type 1, the type that deleteByCorpId requires.
		admin.setAdminType(1);
		admin.setStatus(1);
		tenantAdminDao.save(admin);
	}

	private List<Map<String, Object>> toMapList(List<SysTenantEntity> tenants, String mainTenantId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (SysTenantEntity tenant : tenants) {
			list.add(toMap(tenant, mainTenantId));
		}
		return list;
	}

	private Map<String, Object> toMap(SysTenantEntity tenant, String mainTenantId) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", tenant.getId());
		map.put("corpid", tenant.getCorpId());
		map.put("tenant_name", tenant.getTenantName());
		map.put("status", tenant.getStatus());
		map.put("create_time", tenant.getCreateTime());
		// ismain is added only when a main tenant id is supplied; it is then 1 for the matching
		// tenant and 0 for all others.
		if (mainTenantId != null) {
			map.put("ismain", tenant.getId().equals(mainTenantId) ? 1 : 0);
		}
		return map;
	}
}
