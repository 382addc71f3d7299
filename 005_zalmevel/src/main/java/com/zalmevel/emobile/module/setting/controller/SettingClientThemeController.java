/*
 * Serves the theme REST endpoints: admin calls create and change themes, while clients read and
 * switch their current one. Each admin or read call first requires a non-blank tenant id, returns
 * error code 60017 without one, and then delegates to SettingClientThemeService. After a change,
 * when AuditLogUtil.enableSgin() is on, the theme is read back through get, as the calling user in
 * the calling tenant, and passed to addSginForSetting. The get endpoint passes each read to
 * isSginDiffForSetting with the same id.
 */
package com.zalmevel.emobile.module.setting.controller;

import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.setting.service.SettingClientThemeService;
import com.zalmevel.emobile.module.setting.vo.SettingClientThemeVo;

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
 * 应用主题
 */
@RestController
@RequestMapping("/emp/api/theme")
@Api(tags = "/emp/api/theme",description = "主题设置")
public class SettingClientThemeController extends AbstractController {

    @Resource
    private SettingClientThemeService settingClientThemeService;

     /**
     * 设置主题
     *
     * @param theme
     * @return com.zalmevel.emobile.common.util.R
     */
    @PostMapping("/add")
    @ApiOperation(value = "设置主题",notes = "设置主题")
    @SysLog(value = "设置主题",expression = "#theme.theme_name")
    @AdminAuth
    public R setTheme(@RequestBody SettingClientThemeVo theme, HttpServletRequest request) throws Exception{
        //校验
        ValidatorUtils.validateEntity(theme,AddGroup.class);
        String tenantId = getTenantId();
        // The blank-tenant check runs after validation but before the service call, so no theme is
        // written without a tenant.
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        R r = settingClientThemeService.addTheme(theme,false,getBaseUser(),tenantId,request);
        // The response r from addTheme is returned whatever happens in this block, because any
        // exception while signing is caught and dropped.
        if (AuditLogUtil.enableSgin()) {
            try {
                String id = theme.getTheme_id();
                // Only theme ids longer than three characters get an audit signature; shorter ids
                // skip it, and a null id throws inside the try and is swallowed.
                if (id.length() > 3) {
                    R themer = settingClientThemeService.get(id, getUserId(), tenantId);
                    AuditLogUtil.addSginForSetting(themer, id);
                }
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * 获取主题
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/get")
    @ApiOperation(value = "获取主题",notes = "获取主题")
    @SysLog(value = "获取主题",expression = "")
    public R get(@RequestParam(required = true) String id) throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        R r = settingClientThemeService.get(id,getUserId(),tenantId);
		// This runs on every read, whatever error code was returned, with the same id used when
		// the signature was added.
		AuditLogUtil.isSginDiffForSetting(r,id);
		return r;
    }

    /**
     * 获取默认主题
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/getdefault")
    @ApiOperation(value = "获取默认主题",notes = "获取默认主题")
    @SysLog(value = "获取默认主题",expression = "")
    public R getDefault(@RequestParam(required = true) Integer client_type) throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        return settingClientThemeService.getDefault(client_type,getUserId(),tenantId);
    }

    /**
     * 设置默认主题
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/setdefault")
    @ApiOperation(value = "设置默认主题",notes = "设置默认主题")
    @SysLog(value = "设置默认主题",expression = "")
    @AdminAuth
    public R setDefault(@RequestParam(required = true) String id, HttpServletRequest request) throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        R r = settingClientThemeService.setDefault(id,getBaseUser(),tenantId,request);
        // Unlike add and update, no id-length check is made here, so every id is read back and
        // signed.
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = settingClientThemeService.get(id, getUserId(), tenantId);
                AuditLogUtil.addSginForSetting(themer, id);
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * 更新主题
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @PostMapping("/update")
    @ApiOperation(value = "更新主题",notes = "更新主题")
    @SysLog(value = "更新主题",expression = "")
    @AdminAuth
    public R update(@RequestBody SettingClientThemeVo theme, HttpServletRequest request) throws Exception{
        //校验
        ValidatorUtils.validateEntity(theme,UpdateGroup.class);
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        // Update mirrors add: it validates with UpdateGroup, then signs only ids longer than three
        // characters.
        R r = settingClientThemeService.update(theme,getBaseUser(),tenantId,request);
        if (AuditLogUtil.enableSgin()) {
            try {
                String id = theme.getTheme_id();
                if (id.length() > 3) {
                    R themer = settingClientThemeService.get(id, getUserId(), tenantId);
                    AuditLogUtil.addSginForSetting(themer, id);
                }
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * 获取企业的主题列表
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/list")
    @ApiOperation(value = "获取企业的主题列表",notes = "获取企业的主题列表")
    public R list() throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        // The list call passes the whole base user, while get and getdefault pass only the user
        // id.
        return settingClientThemeService.list(getBaseUser(),tenantId);
    }


    /**
     * 设置状态：启用/禁用
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/setstatus")
    @ApiOperation(value = "设置状态",notes = "设置状态:启用/禁用")
    @SysLog(value = "设置状态",expression = "")
    @AdminAuth
    public R setstatus(String id,Integer status, HttpServletRequest request) throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        // Neither id nor status is marked required, so a missing value reaches the service as
        // null.
        R r = settingClientThemeService.setStatus(id,status,getBaseUser(),tenantId,request);
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = settingClientThemeService.get(id, getUserId(), tenantId);
                AuditLogUtil.addSginForSetting(themer, id);
            } catch (Exception e) {
            }
        }
        return r;
    }


     /**
     * 删除主题
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/delete")
    @ApiOperation(value = "删除主题",notes = "删除主题")
    @SysLog(value = "删除主题",expression = "")
    @AdminAuth
    public R delete(@RequestParam(required = true) String id,HttpServletRequest request) throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        // Delete writes no audit signature, unlike the other admin changes.
        return settingClientThemeService.delete(id,getBaseUser(),tenantId,request);
    }

    /**
     * 主题恢复设置
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/restore")
    @ApiOperation(value = "主题恢复设置",notes = "主题恢复设置")
    @SysLog(value = "主题恢复设置",expression = "")
    @AdminAuth
    public R restore(@RequestParam(required = true) String id, HttpServletRequest request) throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        R r = settingClientThemeService.restore(id,getBaseUser(),tenantId,request);
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = settingClientThemeService.get(id, getUserId(), tenantId);
                AuditLogUtil.addSginForSetting(themer, id);
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * 获取当前使用的主题
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/client/get")
    @ApiOperation(value = "获取当前使用的主题",notes = "获取当前使用的主题")
    public R getTheme(@RequestParam(required = true) Integer client_type,String version) throws Exception{
        // There is no tenant check here; the client read depends only on the base user and the
        // optional version string.
        return settingClientThemeService.getMyThemeForClient(client_type,getBaseUser(),version);
    }

    /**
     * 切换主题
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/client/select")
    @ApiOperation(value = "切换主题",notes = "切换主题")
    public R setdefine(@RequestParam(required = true) String id) throws Exception{
        // Switches the theme for the user id. On success the response carries clientType, which is
        // used here and removed before the client sees it.
        R r = settingClientThemeService.setdefineForClient(id,getUserId());
        if (r.getErrorCode() == 0) {
            //如果是内置主题
            if (id.length() < 3 && RegexUtil.isDigits(id)) {
                r.remove("clientType");
                return r;
            }
            //重设ID
            if( Integer.parseInt(r.get("clientType")+"") == 1) {
                getBaseUser().setAppThemeId(id);
            }else if(Integer.parseInt(r.get("clientType")+"") == 2) {
                getBaseUser().setPcThemeId(id);
            }else if(Integer.parseInt(r.get("clientType")+"") == 3) {
                getBaseUser().setWebThemeId(id);
            }
            r.remove("clientType");
        }
        // When the error code is non-zero, the service response is returned without any change
        // here.
        return r;
    }
}
