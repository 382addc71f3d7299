/*
 * Exposes tenant endpoints that mostly pass the current user's id, and where needed the current
 * tenant id, to SysTenantService and return its R unchanged. Endpoints that act on the current
 * tenant (update, get, admin/list) first read getTenantId and answer ErrcodeUtil.getR(60017) when
 * it is blank. delete and setmain instead take a required corpid request parameter. updateTenant
 * is the only method here that writes its own manage-log entry, and only after the service reports
 * error code 0. managelist, joinlist and setmain carry no AdminAuth annotation, unlike the other
 * endpoints.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.TenantCacheUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;
import com.zalmevel.emobile.module.sys.service.SysTenantService;
import com.zalmevel.emobile.module.sys.vo.TenantVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 企业
 */
@RestController
@RequestMapping({ "/emp/api/tenant" })
@Api(tags = { "/emp/api/tenant" }, description = "企业api")
public class SysTenantController extends AbstractController {

	@Resource
	private SysTenantService tenantService;
	
	@Resource
	private SysBaseUserTokenService sysBaseUserTokenService;

	/**
	 * 查询管理的企业列表
	 */
	@GetMapping({ "/managelist" })
	@ApiOperation(value = "查询管理企业列表", notes = "查询管理企业列表")
	public R getMyCreatedTenantListByBaseUserId() throws Exception {

		return this.tenantService.getManageTenantListByBaseUserId(this.getUserId());
	}

	/**
	 * 查询加入的企业列表
	 */
	@GetMapping({ "/joinlist" })
	@ApiOperation(value = "加入的所有企业列表", notes = "加入的所有企业列表")
	public R getMyJoinTenantListByBaseUserId(String version) throws Exception {

		// The whole base user is passed, not just its id, together with the optional version
		// parameter, which is null when the request omits it.
		return this.tenantService.getMyJoinTenantListByBaseUserId(this.getBaseUser(), version);
	}

	/**
	 * 创建企业
	 */
	@PostMapping({ "/create" })
	@ApiOperation(value = "创建企业", notes = "创建企业")
	@SysLog(value = "创建企业", expression = "#tenantVo.tenant_name", before = true)
	@AdminAuth
	public R createTenant(@RequestBody TenantVo tenantVo) throws Exception {
		// The AddGroup constraints are checked before the service is called, so the service only
		// receives VOs that pass them.
		ValidatorUtils.validateEntity(tenantVo, AddGroup.class);

		return this.tenantService.createTenant(tenantVo, this.getUserId());
	}
	
	@PostMapping({ "/update" })
	@ApiOperation(value = "修改企业", notes = "修改企业")
	@SysLog(value = "修改企业", expression = "#vo.tenant_name", before = true)
	@AdminAuth
	public R updateTenant(@RequestBody TenantVo vo, HttpServletRequest request) throws Exception {
		// Updates use the UpdateGroup constraints rather than AddGroup, so the required fields can
		// differ from creation.
		ValidatorUtils.validateEntity(vo, UpdateGroup.class);

		String tenantId = this.getTenantId();

		if (StringUtils.isBlank(tenantId)) {
			return ErrcodeUtil.getR(60017);
		}
		// The tenant being changed comes from the caller's current tenant, not from the request
		// body.
		R r = this.tenantService.updateTenant(vo, tenantId, this.getUserId());
		if (r.getErrorCode() == 0) {
			
			SysBaseUserEntity baseUser = this.getBaseUser();

			// The tenant name is read through TenantCacheUtil after the update succeeds, and the
			// VO is stored as JSON as the request body.
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(),
					5, 51,
					511, TenantCacheUtil.getTenantName(tenantId, true), "POST", new ObjectMapper().writeValueAsString(vo).toString(),
					WebUtils.getIpAddr(request), tenantId);
			LogUtils.doManageLog(manageLog);

		}
		
		
		return r;
	}

	/**
	 * 删除企业
	 */
	@GetMapping({ "/delete" })
	@ApiOperation(value = "删除企业", notes = "删除企业")
	@SysLog(value = "删除企业", expression = "#corpid", before = true)
	@AdminAuth
	public R deleteTenant(@RequestParam(required = true) String corpid) throws Exception {
		// The tenant is chosen by the corpid parameter, not by the caller's current tenant, so no
		// blank-tenant check is made here.
		return this.tenantService.deleteByCorpId(corpid, this.getUserId());
	}

	/**
	 * 获取当前企业信息
	 */
	@GetMapping({ "/get" })
	@AdminAuth
	@ApiOperation(value = "获得企业", notes = "获取当前企业信息")
	public R get() throws Exception {

		String tenantId = this.getTenantId();

		if (StringUtils.isBlank(tenantId)) {
			return ErrcodeUtil.getR(60017);
		}

		return this.tenantService.getTenantrById(tenantId, this.getUserId());
	}
	
	@GetMapping({ "/setmain" })
	@ApiOperation(value = "获得企业", notes = "设置主企业")
	@SysLog(value = "设置主企业", expression = "")
	public R setmaintentant(@RequestParam(required = true) String corpid) throws Exception {
		// Any logged-in caller can reach this, since there is no AdminAuth annotation; the service
		// receives both the corpid and the user id.
		return this.tenantService.setmain(corpid, this.getUserId());
	}
	
	@GetMapping({ "/admin/list" })
	@ApiOperation(value = "获取该企业的管理人员列表", notes = "获取该企业的管理人员列表")
	@AdminAuth
	public R adminListOfTenant() throws Exception{
		String tenantId = this.getTenantId();

		if (StringUtils.isBlank(tenantId)) {
			return ErrcodeUtil.getR(60017);
		}
		
		return this.tenantService.adminListOfTenant(tenantId, this.getUserId());
	}

}
