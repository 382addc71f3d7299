/*
 * Tests HrmUserCodeService.createCode, using a tenant, an hrm user and an agent written in setUp.
 * A valid request must cache an HrmUserCodeEntity under "authcode_" plus the returned code. Each
 * bad request_type, scope, redirect domain or corp id must give its own error code. setUp clears
 * the hrm cache and the base-user cache after writing rows, so the user loaded there and the
 * service both see the new main tenant and open id.
 */
package com.zalmevel.emobile.module.hrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.hrm.entity.HrmUserCodeEntity;
import com.zalmevel.emobile.module.hrm.service.HrmUserCodeService;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 授权码：校验response_type、scope、企业及回调域名后生成，缓存到过期时间
 */
class HrmUserCodeServiceTest extends AppTestBase {

	@Resource
	HrmUserCodeService hrmUserCodeService;

	SysBaseUserEntity user;

	@BeforeEach
	void setUp() throws Exception {
		String token = tokenFor("9160000000000000001", "授权用户");
		// The base user's main tenant is set to the tenant whose corp_id m-corp is passed to
		// createCode below.
		jdbc.update("update em_sys_base_user set main_tenant_id = 'm-t1' where id = '9160000000000000001'");
		jdbc.update("replace into em_sys_tenant (id, tenant_name, corp_id, status) values ('m-t1', '授权企业', 'm-corp', 1)");
		jdbc.update("replace into em_hrm_user (id, tenant_id, base_user_id, user_name, open_id, status) values ('m-ch1', 'm-t1', '9160000000000000001', '授权用户', 'open-m1', 1)");
		jdbc.update("delete from em_agent_base where id = 'm-agent'");
		// The agent's redirect_domain is the domain the callback host is checked against:
		// callbacks on this host pass, whatever their path or query.
		jdbc.update("insert into em_agent_base (id, agentid, name, redirect_domain, tenant_id) values ('m-agent', 916001, '授权应用', 'app.example.com', 'm-t1')");
		HrmCacheUtil.clearHrmCache();
		BaseUserCacheUtil.clearBaseUserCache("9160000000000000001");
		// Loaded after the cache clear so it carries m-t1 as main tenant; the token is then set on
		// it because createCode receives this object directly.
		user = BaseUserCacheUtil.getBaseUserCache("9160000000000000001", false);
		user.setAccessToken(token);
	}

	private R create(String responseType, String scope, String redirectUri) throws Exception {
		return hrmUserCodeService.createCode("m-corp", redirectUri, responseType, scope, null, "st", "http://emp/req", user);
	}

	@Test
	void codeIsCreatedForAnAuthorisedDomain() throws Exception {
		R r = create("code", "snsapi_base", "https://app.example.com/callback?x=1");
		assertEquals(0, r.getErrorCode(), r.toString());
		// The service stores the entity in the default cache under "authcode_" followed by the
		// code returned in the result.
		HrmUserCodeEntity code = (HrmUserCodeEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, "authcode_" + r.get("code"));
		// userid holds the hrm user's open_id, not its row id.
		assertEquals("open-m1", code.getUserid());
		assertEquals("m-t1", code.getTenantId());
		assertEquals(1, code.getStatus());
		assertTrue(code.getExpireTime().getTime() > System.currentTimeMillis());
	}

	@Test
	void requestChecksRefuseTheCode() throws Exception {
		// Each call changes one value from the valid request: response_type gives 400001, scope
		// gives 400002, redirect host gives 50001 and corp id gives 1062.
		assertEquals(400001, create("token", "snsapi_base", "https://app.example.com/").getErrorCode());
		assertEquals(400002, create("code", "snsapi_userinfo", "https://app.example.com/").getErrorCode());
		assertEquals(50001, create("code", "snsapi_base", "https://evil.example.com/").getErrorCode());
		assertEquals(1062, hrmUserCodeService.createCode("no-corp", "https://app.example.com/", "code", "snsapi_base", null, "st", "u", user).getErrorCode());
	}
}
