/*
 * Admin REST endpoints for address-book rights under /emp/api/hrmright: add, update, delete,
 * fetch, list, enable/disable, and look up the users a right covers. Every handler first reads the
 * tenant id from AbstractController and stops with error code 60017 when it is blank, then
 * delegates to SettingHrmRightService. When the service returns error code 0, add, update, delete
 * and setstatus write a ManageLogEntity built from the current base user, the client IP and a text
 * form of the request. When AuditLogUtil.enableSgin() is true, add, update and setstatus reread
 * the record and hand it to AuditLogUtil.addSginForSetting, and get passes each fetched result to
 * isSginDiffForSetting under the same id.
 */
package com.zalmevel.emobile.module.setting.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.setting.service.SettingHrmRightService;
import com.zalmevel.emobile.module.setting.vo.SettingHrmRightVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * 登录权限设置
 *
 */
@RestController
@RequestMapping("/emp/api/hrmright")
@Api(tags = "/emp/api/hrmright",description = "通讯录权限")
@AdminAuth
public class SettingHrmRightController extends AbstractController {

    @Resource
    private SettingHrmRightService hrmRightService;

    /**
     * 添加权限
     * @param settingHrmRightVo
     * @return R
     * @throws Exception 
     */
	@PostMapping("/add")
	@ApiOperation(value = "添加权限", notes = "添加对象通讯录权限", produces = "application/json")
	@SysLog(before = true, value = "添加权限", expression = "")
    public R save(@RequestBody SettingHrmRightVo settingHrmRightVo,HttpServletRequest request) throws Exception{
		// Add uses the AddGroup constraint set; update uses UpdateGroup, so the same VO is checked
		// differently per endpoint.
		ValidatorUtils.validateEntity(settingHrmRightVo, AddGroup.class);
		String tenantId = this.getTenantId();
	    // This blank-tenant guard is repeated in every endpoint and always runs before the service
	    // is called.
	    if(StringUtils.isBlank(tenantId)){
	    	return ErrcodeUtil.getR(60017);
	    }
    	// The operator passed here is getUserId(), while update passes getBaseUser().getId().
    	R r = hrmRightService.add(settingHrmRightVo, getUserId(), tenantId);
    	// Only a result with error code 0 is logged, so a failed add leaves no management log
    	// entry.
    	if(r.getErrorCode()==0){
    		//记录日志
    		SysBaseUserEntity baseUser = getBaseUser();
    		// The right name logged here comes from the request body, not from the service result.
    		// The last of the three numeric codes differs per endpoint: 231 here, 232 for update,
    		// 233 for setstatus and 234 for delete.
    		ManageLogEntity manageLog = new ManageLogEntity(
 				   baseUser.getId(),baseUser.getUserName(),baseUser.getHrmUserId(), baseUser.getHrmUserName(), 
 				   2, 23, 231,
 				   settingHrmRightVo.getRight_name(), "POST", 
 				   new ObjectMapper().writeValueAsString(settingHrmRightVo), 
 				   WebUtils.getIpAddr(request), tenantId);
 		    LogUtils.doManageLog(manageLog);
    	}
//是否开启签名
		if(AuditLogUtil.enableSgin()){
			try{
			String id =settingHrmRightVo.getId();
			// The signing block runs whatever the add result was. It signs only ids longer than
			// three characters, and it rereads the record through get so that addSginForSetting
			// stores what was actually saved.
			if(id.length()>3){
				//查询刚修改/添加的权限设置数据详细
				R themer = hrmRightService.get(id,"1","1");
				//把模块详细当做key保存起来
				AuditLogUtil.addSginForSetting(themer,id);
			}
			}catch(Exception e){
			}
		}
        return r;
    }

	/**
	 * 修改权限
	 * @param settingHrmRightVo
	 * @return R
	 * @throws Exception 
	 */
	@PostMapping("/update")
	@ApiOperation(value = "修改权限", notes = "修改对象通讯录权限", produces = "application/json")
	@SysLog(before = true, value = "修改权限", expression = "")
	public R update(@RequestBody SettingHrmRightVo settingHrmRightVo,HttpServletRequest request) throws Exception{
		ValidatorUtils.validateEntity(settingHrmRightVo, UpdateGroup.class);
		String tenantId = this.getTenantId();
		if(StringUtils.isBlank(tenantId)){
			return ErrcodeUtil.getR(60017);
		}
		SysBaseUserEntity baseUser = getBaseUser();
		// The base user is fetched before the service call because its id is both the operator and
		// part of the log entry.
		R r = hrmRightService.update(settingHrmRightVo, baseUser.getId(),tenantId);
		// Here the logged name is r.get("right_name") + "", so it reflects the stored record; if
		// the key is missing, string concatenation logs the text "null".
		if(r.getErrorCode() == 0){
			//记录日志
			ManageLogEntity manageLog = new ManageLogEntity(
					baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),baseUser.getHrmUserName(), 
					2, 23, 232,
					r.get("right_name")+"", 
					"POST",new ObjectMapper().writeValueAsString(settingHrmRightVo) , 
					WebUtils.getIpAddr(request), tenantId);
			LogUtils.doManageLog(manageLog);
		}
//是否开启签名
		if(AuditLogUtil.enableSgin()){
			try{
			String id =settingHrmRightVo.getId();
			if(id.length()>3){
				//查询刚修改/添加的权限设置数据详细
				R themer = hrmRightService.get(id,"1","1");
				//把模块详细当做key保存起来
				AuditLogUtil.addSginForSetting(themer,id);
			}
			}catch(Exception e){
			}
		}
		return r;
	}

    /**
     * 删除权限
     * @param id 权限id
     * @return R
     * @throws Exception 
     */
    @ApiOperation(value = "删除权限", notes = "删除通讯录权限")
    @SysLog(before = true, value = "删除权限", expression = "#id")
    @GetMapping("/delete")
    public R delete(@RequestParam(required = true) String id,HttpServletRequest request) throws Exception{
    	String tenantId = this.getTenantId();
    	if(StringUtils.isBlank(tenantId)){
	    	return ErrcodeUtil.getR(60017);
	    }
    	R r = hrmRightService.delete(id,getUserId(), tenantId);
    	if(r.getErrorCode()==0){
    		//记录日志
    		SysBaseUserEntity baseUser = getBaseUser();
    		// The request text is logged as "id:" plus the id, for example "id:r1001", with "GET"
    		// as the method label.
    		ManageLogEntity manageLog = new ManageLogEntity(
    				baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),baseUser.getHrmUserName(), 
    				2, 23, 234,
    				r.get("right_name")+"", 
    				"GET","id:"+id , 
    				WebUtils.getIpAddr(request), tenantId);
    		LogUtils.doManageLog(manageLog);
    	}
        return r;
    }

    /**
     * 获取权限明细
     * @param id
     * @return R
     * @throws Exception 
     */
    @ApiOperation(value = "获得权限明细", notes = "获得权限明细")
    @SysLog(before = true, value = "获得权限明细", expression = "#id")
    @GetMapping("/get")
    public R get(@RequestParam(required = true) String id) throws Exception{
		String tenantId = this.getTenantId();
	    if(StringUtils.isBlank(tenantId)){
	    	return ErrcodeUtil.getR(60017);
	    }
        // The fetched result goes through the signature check under the same id that add, update
        // and setstatus sign with, and is then returned.
        R r = hrmRightService.get(id,getUserId(), tenantId);

		//校验签名是否一致
		AuditLogUtil.isSginDiffForSetting(r,id);
        return r;
    }

    /**
     * 获得权限规则列表
     * @param right_name
     * @param status
     * @param priority
     * @return R
     * @throws Exception 
     */
    @ApiOperation(value = "获得权限规则列表", notes = "获得权限规则列表")
    @SysLog(before = true, value = "获得权限规则列表", expression = "")
    @GetMapping("/list")
    public R list(String right_name, Integer status,Integer priority,Integer right_base_type) throws Exception{
    	String tenantId = this.getTenantId();
    	if(StringUtils.isBlank(tenantId)){
	    	return ErrcodeUtil.getR(60017);
	    }
    	if(StringUtils.isNotEmpty(right_name)){
			// The name is decoded once more with UTF-8 on top of the servlet's decoding. For
			// example, "a%2Bb" becomes "a+b", and a literal "+" in the value turns into a space.
			right_name = URLDecoder.decode(right_name,"utf-8");
		}
        // Absent filters reach the service as null; a blank name is passed through undecoded.
        return hrmRightService.list(right_name, status,priority,right_base_type, getUserId(), tenantId);
    }
	
	/**
     * 设置状态
     * @param id 权限id
     * @param status 状态 
     * @param request
     * @return R
	 * @throws Exception 
     */
    @ApiOperation(value = "设置状态", notes = "启用或禁用规则")
    @SysLog(before = true, value = "启用或禁用规则", expression = "")
    @GetMapping("/setstatus")
    public R setstatus(@RequestParam(required = true) String id, @RequestParam(required = true) Integer status,HttpServletRequest request) throws Exception{
    	String tenantId = this.getTenantId();
    	if(StringUtils.isBlank(tenantId)){
	    	return ErrcodeUtil.getR(60017);
	    }
    	R r = hrmRightService.setstatus(id, status, getUserId(), tenantId);
    	if(r.getErrorCode()==0){
    		//记录日志
    		SysBaseUserEntity baseUser = getBaseUser();
    		// The request text combines both parameters, for example "id:r1001,status:0".
    		ManageLogEntity manageLog = new ManageLogEntity(
    				baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),baseUser.getHrmUserName(), 
    				2, 23, 233,
    				r.get("right_name")+"", 
    				"GET","id:"+id+",status:"+status, 
    				WebUtils.getIpAddr(request), tenantId);
    		LogUtils.doManageLog(manageLog);
    	}
//是否开启签名
		if(AuditLogUtil.enableSgin()){
			try{
			// Here id is the required request parameter, so it cannot be null, unlike the VO id
			// used in add and update.
			if(id.length()>3){
				//查询刚修改/添加的权限设置数据详细
				R themer = hrmRightService.get(id,"1","1");
				//把模块详细当做key保存起来
				AuditLogUtil.addSginForSetting(themer,id);
			}
			}catch(Exception e){
			}
		}
        return r;
    }

	/**
	 * 根据登录权限目标(人员/部门/标签)查询对应人员列表.
	 * 参数校验失败时返回errcode=1715错误码.
	 */
	@PostMapping("/queryUsersByTarget")
	@ApiOperation(value = "查询登录权限下人员列表", notes = "根据人员/部门/标签查询登录权限(target)下对应的人员列表")
	public R queryUsersByTarget(@RequestBody Map<String, Object> params) {
		// IllegalArgumentException from anywhere inside maps to error code 1715 with a warning.
		// Any other exception is logged with its stack trace and answered with R.error().
		try {
			String tenantId = this.getTenantId();
			if (StringUtils.isBlank(tenantId)) {
				return ErrcodeUtil.getR(60017);
			}
			// String.valueOf lets numeric ids through: {"rightBaseId": 12} gives "12". A missing
			// or blank value returns 1715 before the service is called.
			String rightBaseId = params.get("rightBaseId") == null ? null : String.valueOf(params.get("rightBaseId"));
			if (StringUtils.isBlank(rightBaseId)) {
				return ErrcodeUtil.getR(1715);
			}
			// An absent key yields an empty list, so the service always receives three non-null
			// lists.
			List<String> userIds = toStrList(params.get("userIds"));
			List<String> deptIds = toStrList(params.get("deptIds"));
			List<String> tagIds = toStrList(params.get("tagIds"));
			List<Map<String, Object>> userList = hrmRightService.queryUsersByTarget(
					rightBaseId, userIds, deptIds, tagIds, tenantId);
			return R.ok().put("userList", userList);
		} catch (IllegalArgumentException e) {
			logger.warn("查询登录权限下人员列表参数校验失败:" + e.getMessage());
			return ErrcodeUtil.getR(1715);
		} catch (Exception e) {
			logger.error("查询权限下人员列表失败", e);
			return R.error();
		}
	}

	/** 把前端传来的值(可能是 List 或逗号分隔字符串)统一转为 List<String>. */
	@SuppressWarnings("unchecked")
	private List<String> toStrList(Object value) {
		// Always returns a new mutable list, never null; a null input gives an empty list.
		List<String> list = new ArrayList<>();
		if (value == null) {
			return list;
		}
		// For list input, each item is stringified and trimmed, and null or blank items are
		// skipped: [" u1", null, ""] gives ["u1"].
		if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				if (item == null) {
					continue;
				}
				String str = String.valueOf(item).trim();
				if (StringUtils.isNotBlank(str)) {
					list.add(str);
				}
			}
			return list;
		}
		// Any other value is stringified and split on commas, with blank pieces dropped and the
		// rest trimmed: "u1, ,u2" gives ["u1","u2"], and the number 7 gives ["7"].
		for (String str : String.valueOf(value).split(",")) {
			if (StringUtils.isNotBlank(str)) {
				list.add(str.trim());
			}
		}
		return list;
	}
}
