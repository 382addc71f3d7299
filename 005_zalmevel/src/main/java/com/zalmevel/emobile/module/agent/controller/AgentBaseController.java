/*
 * Exposes HTTP endpoints under /emp/api/agent that let tenant administrators create, configure,
 * list and delete enterprise applications (agents), and let clients list agents and open their
 * links. Most admin write endpoints run the same sequence: validate the body against a validator
 * group, resolve the tenant and stop with error 60017 when it is blank, delegate to
 * AgentBaseService, write a ManageLogEntity only when the result's error code is 0, call the
 * matching AuditLogUtil method, and, when AuditLogUtil.enableSgin() is true, re-read the agent and
 * pass it to addSginForSetting. Client link endpoints delegate to the service, and some hand the
 * result to CustomAgentBaseService when that bean exists.
 */
package com.zalmevel.emobile.module.agent.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.core.util.VersionUtil;
import com.zalmevel.emobile.module.agent.service.AgentBaseService;
import com.zalmevel.emobile.module.agent.service.CustomAgentBaseService;
import com.zalmevel.emobile.module.agent.vo.AgentAuthCodeVo;
import com.zalmevel.emobile.module.agent.vo.AgentShareVo;
import com.zalmevel.emobile.module.agent.vo.CreateAgentVo;
import com.zalmevel.emobile.module.agent.vo.SetAgentVo;
import com.zalmevel.emobile.module.agent.vo.SetAppVo;
import com.zalmevel.emobile.module.agent.vo.SetUrlVo;
import com.zalmevel.emobile.module.agent.vo.SetViewVo;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.msg.vo.AgentMsgVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URLDecoder;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Extends AbstractController, whose getBaseUser, getTenantId, getUserId and logger supply the
 * current user, tenant and logging to every handler here.
 */
@RestController
@RequestMapping("/emp")
@Api(tags = "/emp/api/agent", description = "企业应用API")
public class AgentBaseController extends AbstractController {

    /**
     * Main service; every endpoint except the early error returns ends in a call to it.
     */
    @Resource
    private AgentBaseService agentService;
    
    /**
     * Optional extension point: with required = false Spring leaves this null when no
     * CustomAgentBaseService bean exists, so every use is guarded by a null check.
     */
    @Autowired(required = false)
    private CustomAgentBaseService customAgentBaseService;


    /**
     * Creates an agent for the caller's tenant and returns the service's R unchanged, after
     * logging and the optional Sgin refresh.
     */
    @PostMapping("/api/agent/create")
    @ApiOperation(value = "创建应用", notes = "创建应用")
    @SysLog(value = "创建应用", expression = "#createVo.name")
    public R add(@RequestBody CreateAgentVo createVo, HttpServletRequest request) throws Exception {
        //表单校验
        ValidatorUtils.validateEntity(createVo, AddGroup.class);
        // The tenant id is read from the user entity here, whereas the other write endpoints call
        // getTenantId().
        SysBaseUserEntity user = getBaseUser();
        String tenantId = user.getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }

        // The fourth argument is passed as null; the caller's user id and tenant scope the new
        // agent.
        R r = agentService.create(createVo, user.getId(), tenantId, null);
        // An error code of 0 is treated as success; on failure no manage log is written, but the
        // audit call below still runs with the failed result.
        if (r.getErrorCode() == 0) {
            SysBaseUserEntity baseUser = getBaseUser();
            // The log title is the requested name from createVo, and the detail is the whole
            // request body serialized as JSON.
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 3, 31, 311, createVo.getName(), "POST", new ObjectMapper().writeValueAsString(createVo), WebUtils.getIpAddr(request), tenantId);

            LogUtils.doManageLog(manageLog);
        }
        // Runs whether or not creation succeeded, so the audit record sees both outcomes through
        // r.
        AuditLogUtil.createAgent(user, createVo, r, request);
        // Re-reads the stored agent so addSginForSetting works on the settings as saved, not on
        // the request; the empty catch keeps a failure here from replacing the create result r.
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = agentService.get(createVo.getAgentid() + "", user, tenantId);
                AuditLogUtil.addSginForSetting(themer, createVo.getAgentid() + "");
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * Updates an existing agent; validation uses UpdateGroup instead of AddGroup, so its
     * constraint set can differ from create's.
     */
    @PostMapping("/api/agent/update")
    @ApiOperation(value = "更新应用", notes = "更新应用")
    @SysLog(value = "更新应用", expression = "#createVo.agentid", before = true)
    public R update(@RequestBody CreateAgentVo createVo, HttpServletRequest request) throws Exception {
        //表单校验
        ValidatorUtils.validateEntity(createVo, UpdateGroup.class);
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        SysBaseUserEntity baseUser = getBaseUser();
        R r = agentService.update(createVo, baseUser.getId(), tenantId);
        if (r.getErrorCode() == 0) {

            // Unlike create, the log title is the name returned by the service;
            // ObjectUtils.toString yields an empty string when r has no "name".
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 3, 31, 312, ObjectUtils.toString(r.get("name")), "POST", new ObjectMapper().writeValueAsString(createVo).toString(), WebUtils.getIpAddr(request), tenantId);

            LogUtils.doManageLog(manageLog);
        }
        AuditLogUtil.updateAgent(baseUser, createVo, r, request);
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = agentService.get(createVo.getAgentid() + "", baseUser, tenantId);
                AuditLogUtil.addSginForSetting(themer, createVo.getAgentid() + "");
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * Regenerates the agent's secret through the service; agentid is required, so a request
     * without it is rejected before this method runs.
     */
    @GetMapping("/api/agent/resetsecret")
    @ApiOperation(value = "重置应用秘钥", notes = "重置应用秘钥")
    @SysLog(value = "重置应用秘钥", expression = "#agentid", before = true)
    public R resetsecret(@RequestParam(required = true) String agentid, HttpServletRequest request) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        SysBaseUserEntity baseUser = getBaseUser();
        R r = agentService.resetsecret(agentid, baseUser.getId(), tenantId);
        if (r.getErrorCode() == 0) {
            // A GET action, so the log records the method "GET" and the raw agentid as its detail
            // instead of a JSON body.
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 3, 31, 315, ObjectUtils.toString(r.get("name")), "GET", agentid, WebUtils.getIpAddr(request), tenantId);

            LogUtils.doManageLog(manageLog);
        }

        AuditLogUtil.resetAgentSecret(baseUser, agentid, r, request);
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = agentService.get(agentid, baseUser, tenantId);
                AuditLogUtil.addSginForSetting(themer, agentid);
            } catch (Exception e) {
            }
        }
        return r;
    }

    @GetMapping("/api/agent/get")
    @ApiOperation(value = "获取应用", notes = "获取应用")
    @AdminAuth
    public R get(@RequestParam(required = true) String agentid) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        R r = agentService.get(agentid, getBaseUser(), tenantId);
        // Passes the freshly read agent and its id to AuditLogUtil.isSginDiffForSetting, the
        // read-side counterpart of the addSginForSetting calls in the write endpoints; r is
        // returned as the service produced it.
        AuditLogUtil.isSginDiffForSetting(r, agentid);
        return r;
    }

    /**
     * Applies general agent settings from SetAgentVo; it writes a manage log and refreshes the
     * Sgin data but makes no action-specific AuditLogUtil call.
     */
    @PostMapping("/api/agent/set")
    @ApiOperation(value = "设置应用", notes = "设置应用")
    @SysLog(value = "设置应用", expression = "#setVo.agentid", before = true)
    public R set(@RequestBody SetAgentVo setVo, HttpServletRequest request) throws Exception {
        //表单校验
        ValidatorUtils.validateEntity(setVo, UpdateGroup.class);
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        SysBaseUserEntity baseUser = getBaseUser();
        R r = agentService.set(setVo, baseUser.getId(), tenantId);
        if (r.getErrorCode() == 0) {
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 3, 31, 312, ObjectUtils.toString(r.get("name")), "POST", new ObjectMapper().writeValueAsString(setVo), WebUtils.getIpAddr(request), tenantId);

            LogUtils.doManageLog(manageLog);
        }
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = agentService.get(setVo.getAgentid() + "", baseUser, tenantId);
                AuditLogUtil.addSginForSetting(themer, setVo.getAgentid() + "");
            } catch (Exception e) {
            }
        }
        return r;
    }

    @GetMapping("/api/agent/delete")
    @ApiOperation(value = "删除应用", notes = "删除应用")
    @SysLog(value = "删除应用", expression = "#agentid", before = true)
    @AdminAuth
    public R delete(@RequestParam(required = true) String agentid, HttpServletRequest request) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        SysBaseUserEntity baseUser = getBaseUser();
        R r = agentService.delete(agentid,baseUser.getId(),tenantId);
        if(r.getErrorCode() == 0) {
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(),baseUser.getUserName(),baseUser.getHrmUserId(),baseUser.getHrmUserName(),3,31,314,ObjectUtils.toString(r.get("name")),"GET",agentid,WebUtils.getIpAddr(request),tenantId);

            LogUtils.doManageLog(manageLog);
        }
        AuditLogUtil.deleteAgent(baseUser, agentid, r, request);
        return r;
    }

    /**
     * Paged, filtered admin listing; every filter is an optional query parameter and may be null,
     * and the service receives them together with the user and tenant.
     */
    @GetMapping("/api/agent/list")
    @ApiOperation(value = "获取应用概况列表", notes = "获取应用概况列表")
    @AdminAuth
    public R list(Integer pagenum, 
            Integer pagesize, 
            String clienttype, 
            Integer agentid, 
            Integer agent_cate, 
            Integer agent_type,
            Integer is_dialog, 
            String agent_name, 
            Integer status, 
            Integer isshowinstore,
            String relevance_integrate_sys_id) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        // Decodes the name filter as UTF-8 only when it is non-empty, so a value sent as "a%20b"
        // reaches the service as "a b"; URLDecoder also turns "+" into a space.
        if(StringUtils.isNotEmpty(agent_name)){
           agent_name =  URLDecoder.decode(agent_name, "utf-8");
        }
        return agentService.list(getBaseUser(),pagenum,pagesize,clienttype,agentid,agent_cate,agent_type,is_dialog,agent_name,status,isshowinstore,tenantId,relevance_integrate_sys_id);
    }
    
    /**
     * The tenant id is checked for blankness but not passed on; the service derives what it needs
     * from the base user alone.
     */
    @GetMapping("/api/agent/listforextendmenu")
    @ApiOperation(value = "获取应用概况列表", notes = "获取菜单应用")
    public R listForExtendmenu() throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        return agentService.listForExtendmenu(getBaseUser());
    }
    

    /**
     * Sets which users can see the agent; it follows the same validate, log, audit and
     * Sgin-refresh sequence as update.
     */
    @PostMapping("/api/agent/setview")
    @ApiOperation(value = "设置应用可见范围", notes = "设置应用可见范围")
    @SysLog(value = "设置应用可见范围", expression = "#setViewVo.agentid")
    public R setview(@RequestBody SetViewVo setViewVo, HttpServletRequest request) throws Exception {
        //表单校验
        ValidatorUtils.validateEntity(setViewVo, UpdateGroup.class);
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }

        SysBaseUserEntity baseUser = getBaseUser();
        R r = agentService.setview(setViewVo, baseUser.getId(), tenantId);
        if (r.getErrorCode() == 0) {
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 3, 31, 312, ObjectUtils.toString(r.get("name")), "POST", new ObjectMapper().writeValueAsString(setViewVo), WebUtils.getIpAddr(request), tenantId);

            LogUtils.doManageLog(manageLog);
        }
        AuditLogUtil.setAgentView(baseUser, setViewVo, r, request);
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = agentService.get(setViewVo.getAgentid() + "", baseUser, tenantId);
                AuditLogUtil.addSginForSetting(themer, setViewVo.getAgentid() + "");
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * Sets the home URL and trusted domains for link-type agents.
     */
    @PostMapping("/api/agent/seturl")
    @ApiOperation(value = "设置应用首页地址及可信域名(仅针对链接型应用)", notes = "设置应用首页地址及可信域名(仅针对链接型应用)")
    @SysLog(value = "设置应用首页地址及可信域名(仅针对链接型应用)", expression = "#setUrlVo.agentid")
    public R seturl(@RequestBody SetUrlVo setUrlVo, HttpServletRequest request) throws Exception {
        //表单校验
        ValidatorUtils.validateEntity(setUrlVo, UpdateGroup.class);
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        SysBaseUserEntity baseUser = getBaseUser();
        R r = agentService.seturl(setUrlVo, baseUser.getId(), tenantId);
        if (r.getErrorCode() == 0) {
            // Builds the title with r.get("name") + "", so a missing name is logged as the text
            // "null" rather than the empty string the sibling endpoints produce.
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 3, 31, 312, r.get("name") + "", "POST", new ObjectMapper().writeValueAsString(setUrlVo), WebUtils.getIpAddr(request), tenantId);

            LogUtils.doManageLog(manageLog);
        }
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = agentService.get(setUrlVo.getAgentid() + "", baseUser, tenantId);
                AuditLogUtil.addSginForSetting(themer, setUrlVo.getAgentid() + "");
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * Sets the parameters used to open a third-party app, with the same log and Sgin steps as
     * seturl and no action-specific audit call.
     */
    @PostMapping("/api/agent/setapp")
    @ApiOperation(value = "设置应用打开第三方APP的相关参数", notes = "设置应用打开第三方APP的相关参数(仅针对打开第三方app的应用)")
    @SysLog(value = "设置应用打开第三方APP的相关参数", expression = "#setAppVo.agentid")
    public R setapp(@RequestBody SetAppVo setAppVo, HttpServletRequest request) throws Exception {
        //表单校验
        ValidatorUtils.validateEntity(setAppVo, UpdateGroup.class);
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        SysBaseUserEntity baseUser = getBaseUser();
        R r = agentService.setapp(setAppVo, baseUser.getId(), tenantId);
        if (r.getErrorCode() == 0) {
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 3, 31, 312, ObjectUtils.toString(r.get("name")), "POST", new ObjectMapper().writeValueAsString(setAppVo), WebUtils.getIpAddr(request), tenantId);

            LogUtils.doManageLog(manageLog);
        }
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = agentService.get(setAppVo.getAgentid() + "", baseUser, tenantId);
                AuditLogUtil.addSginForSetting(themer, setAppVo.getAgentid() + "");
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * Changes an agent's status; both parameters bind to primitive ints, so non-numeric input
     * fails during binding before the tenant check runs.
     */
    @GetMapping("/api/agent/setstatus")
    @ApiOperation(value = "设置应用状态", notes = "设置应用状态")
    @SysLog(value = "设置应用状态", expression = "#agentid")
    public R setstatus(@RequestParam(required = true) int agentid, @RequestParam(required = true) int status, HttpServletRequest request) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        SysBaseUserEntity baseUser = getBaseUser();
        R r = agentService.setstatus(agentid, status, baseUser.getId(), tenantId);
        if (r.getErrorCode() == 0) {
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 3, 31, 313, ObjectUtils.toString(r.get("name")), "GET", agentid + "", WebUtils.getIpAddr(request), tenantId);

            LogUtils.doManageLog(manageLog);
        }
        // Adds the requested status to r before the audit call, whether or not the update
        // succeeded, so both the audit record and the HTTP response carry it.
        r.put("status", status);
        AuditLogUtil.setAgentStatus(baseUser, agentid, r, request);

        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = agentService.get(agentid + "", baseUser, tenantId);
                AuditLogUtil.addSginForSetting(themer, agentid + "");
            } catch (Exception e) {
            }
        }
        return r;
    }
    
    /**
     * Client-side list with no tenant check here; the caller-supplied corpid and the current user
     * scope the result in the service.
     */
    @GetMapping("/api/agent/client/list")
    @ApiOperation(value = "客户端获取应用概况列表", notes = "客户端获取应用概况列表")
    public R listForClient(@RequestParam(required = true) String corpid, String clienttype, Integer agent_type,String version) throws Exception {
        return agentService.listForClient(getBaseUser(), corpid,clienttype,agent_type,version);
    }
    
    /**
     * Lets a client skip re-downloading unchanged agent details by comparing its cached version
     * string with the current one.
     */
    @GetMapping("/api/agent/client/get")
    @ApiOperation(value = "客户端获取应用概况", notes = "客户端获取应用概况")
    public R getForClient(@RequestParam(required = true) String id,String version) throws Exception {
        // The current version is computed per user and agent id, so two users can receive
        // different versions for the same agent.
        String newversion = VersionUtil.getAgentDetailVersion(getUserId(),id);
        // Example: a client sending version "v7" when newversion is also "v7" gets only R.ok()
        // with that version; a null or different version triggers the full service call, and the
        // response then carries the new version.
        if(version!=null && version.equals(newversion)) {
            return R.ok().put("version", newversion);
        }else {
            return agentService.getForClient(getBaseUser(), id).put("version", newversion);
        }
    }

    /**
     * Opens an agent's home link for a client; the optional param is normalized before the service
     * sees it.
     */
    @GetMapping("/api/agent/client/link/home")
    @ApiOperation(value = "打开应用主页链接", notes = "打开应用主页链接")
    public R homeLinkForClient(@RequestParam(required = true) String corpid, @RequestParam(required = true) Integer agentid, int em_client_type,Integer open_type,String param, HttpServletRequest request) throws Exception {
        // Blank or null param becomes ""; otherwise it is trimmed, URL-decoded and lower-cased, so
        // " Foo%3D1 " becomes "foo=1".
        String paramnew = StringUtils.defaultIfBlank(param, "").trim();
        if (StringUtils.isNotEmpty(paramnew)) {
            paramnew = URLDecoder.decode(paramnew, "utf-8");
            paramnew = StringUtils.lowerCase(paramnew);
        }
        SysBaseUserEntity user = getBaseUser();
        R r = agentService.homeLinkForClient(corpid, agentid, em_client_type,paramnew, user,open_type,request);
        // When the custom service exists it receives the original param, not the normalized
        // paramnew, together with the default result r, and its return value replaces r.
        if (customAgentBaseService != null) {
            return customAgentBaseService.homeLinkForClient(corpid, agentid, em_client_type,param, user,open_type,request,r);
        } else {
            return r;
        }

    }

    /**
     * Opens the management link; the call goes straight to the service with no custom hook or
     * tenant check.
     */
    @GetMapping("/api/agent/client/link/manage")
    @ApiOperation(value = "打开管理链接", notes = "打开管理链接")
    public R manageLinkForClient(@RequestParam(required = true) String corpid, @RequestParam(required = true) Integer agentid, int em_client_type,Integer open_type, HttpServletRequest request) throws Exception {
        return agentService.manageLinkForClient(corpid, agentid, em_client_type, getBaseUser(),open_type,request);
    }

    @GetMapping("/api/agent/client/link/count")
    @ApiOperation(value = "打开未读消息链接", notes = "打开未读消息链接")
    public R countLinkForClient(@RequestParam(required = true) String corpid, @RequestParam(required = true) Integer agentid, Integer em_client_type,Integer open_type,Integer manual, HttpServletRequest request) throws Exception {
        // em_client_type is the only client-type parameter here declared as Integer; a missing
        // value is replaced with 2 before the service call.
        if(em_client_type==null) {
            em_client_type = 2;
        }
        return agentService.countLinkForClient(corpid, agentid, em_client_type, getBaseUser(),open_type,manual, request);
    }

    /**
     * Opens the message-extension link; it is a direct pass-through to the service, like the
     * management link.
     */
    @GetMapping("/api/agent/client/link/extend")
    @ApiOperation(value = "打开消息扩展", notes = "打开消息扩展")
    public R extendLinkForClient(@RequestParam(required = true) String corpid, @RequestParam(required = true) Integer agentid, int em_client_type,Integer open_type, HttpServletRequest request) throws Exception {
        return agentService.extendLinkForClient(corpid, agentid, em_client_type, getBaseUser(),open_type,request);
    }

    /**
     * Resolves the link for one specific message; with no custom service, the request body and the
     * result are written to the info log before returning.
     */
    @PostMapping("/api/agent/client/link/msg")
    @ApiOperation(value = "打开具体消息", notes = "打开具体消息")
    public R msgLinkForClient(@RequestBody AgentMsgVo agentMsgVo, HttpServletRequest request) throws Exception {
        SysBaseUserEntity user = getBaseUser();
        R r = agentService.msgLinkForClient(agentMsgVo, user,request);
        // The custom service gets the default result and may return a different R in its place.
        if (customAgentBaseService != null) {
            return customAgentBaseService.msgLinkForClient(agentMsgVo, user,request,r);
        } else {
        	logger.info("agent/client/link/msg，请求参数："+new ObjectMapper().writeValueAsString(agentMsgVo)+",返回数据："+r);
            return r;
        }
    }

    /**
     * Forwards or shares a message; open_type is taken from the request body rather than from a
     * query parameter.
     */
    @PostMapping("/api/agent/client/link/share")
    @ApiOperation(value = "转发分享消息", notes = "转发分享消息")
    public R shareLinkForClient(@RequestBody AgentShareVo agentShareVo, HttpServletRequest request) throws Exception {
        return agentService.shareLinkForClient(agentShareVo, getBaseUser(), agentShareVo.getOpen_type(), request);
    }

    @PostMapping("/api/agent/client/auth/code")
    @ApiOperation(value = "获取应用授权认证code", notes = "获取应用授权认证code")
    public R getAgentAuthCode(@RequestBody AgentAuthCodeVo agentAuthCodeVo, HttpServletRequest request) throws Exception {
        // The request's domain, resolved by BaseSettingUtils, is passed on so the service can
        // build the auth code in the context of the host the client called.
        return agentService.getAgentAuthCode(agentAuthCodeVo, getBaseUser(), agentAuthCodeVo.getOpen_type(), BaseSettingUtils.getRequestDomain(request));
    }

    @GetMapping("/api/agent/delrepeat")
    @AdminAuth
    public R delrepeat() throws Exception {
        SysBaseUserEntity user = getBaseUser();
        // Only the user whose id equals "1" reaches the cleanup; every other caller gets an error
        // R and the service is never called.
        if (!"1".equals(user.getId())) {
            return R.error("没有操作权限");
        } else {
            return agentService.delrepeatAgent();
        }
    }
}
