/*
 * Serves the admin endpoints under /emp/admin/msgsetting that read and save the message-service
 * configuration and manage per-tenant lists of group size limits, chat-file permissions and upload
 * size limits. save takes one of three paths: switching push off, saving base connection settings
 * after a credential exchange with the message server (saveType 1), or saving optional features
 * and sending each setting to the message server through MsgApiUtils (saveType 2). The two normal
 * paths then clear the settings cache, start a ServerIdSyncTask, write a manage log without the
 * password and, when enabled, re-sign the settings by reading them back through get("sign"). get
 * reads the settings through the cache, fills defaults for unset fields and masks the server key
 * and secret. The tenant list endpoints only require a non-blank tenant id and delegate to
 * SysMsgSettingService.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.threadpool.TaskThreadPool;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.TenantCacheUtil;
import com.zalmevel.emobile.core.util.URICheckUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.core.util.VersionUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;
import com.zalmevel.emobile.module.sms.entity.SmsTemplateEntity;
import com.zalmevel.emobile.module.sms.service.SmsTemplateService;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingExtEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;
import com.zalmevel.emobile.module.sys.scheduling.ServerIdSyncTask;
import com.zalmevel.emobile.module.sys.service.SysMsgSettingService;
import com.zalmevel.emobile.module.sys.util.SysSecurityUtils;
import com.zalmevel.emobile.module.sys.vo.SysChatFileLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysFileUploadLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysGroupNumberLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgSettingExtVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgSettingVo;
import com.zalmevel.emobile.module.urlmapping.entity.SysUrlMappingEntity;
import com.zalmevel.emobile.module.urlmapping.service.SysUrlMappingService;
import com.zalmevel.emobile.module.urlmapping.vo.AddSysUrlMappingVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统消息设置Api.
 */
@RestController
@RequestMapping("/emp/admin/msgsetting")
@Api(tags="/emp/admin/msgsetting", description = "系统消息设置api")
public class SysMsgSettingController extends AbstractController {
    /**
     * Supplies the stored settings row through queryFirst and the ext row through queryExt, saves
     * the range views, and owns the per-tenant group, chat-file and upload limit lists.
     */
    @Autowired
    private SysMsgSettingService msgSettingService;

    /**
     * Used only in save, to confirm that the SMS template chosen for the ding feature exists.
     */
    @Autowired
    private SmsTemplateService smsTemplateService;
    /**
     * Loads URL mappings by type, 2 for mobile and 3 for PC, when get finds no cached list.
     */
    @Autowired
    public SysUrlMappingService sysUrlMappingService;
    /**
     * Local logger.
     */
    private static Logger log = LoggerFactory.getLogger(SysMsgSettingController.class);

    /**
     * 系统消息设置保存.
     * @param msgSettingVo msgSettingVo
     * @param request request
     * @return R
     * @throws Exception e
     */
    @PostMapping("/save")
    @ApiOperation(value = "系统消息设置信息保存接口", notes = "系统消息设置信息保存接口")
    @SysLog("系统消息设置信息修改")
    public synchronized R save(@RequestBody SysMsgSettingVo msgSettingVo, HttpServletRequest request) throws Exception {
        // The method is synchronized on this controller instance, so two saves cannot interleave
        // the read of the stored row, the write and the calls to the message server. The base user
        // is read once because the early disable branch and the normal path both log with it. The
        // theme version is cleared before any check, so a save that later fails has still cleared
        // it.
        SysBaseUserEntity baseUser = getBaseUser();
        //清除当前用户主题版本
        VersionUtil.clearThemeVersion(getUserId());
        //关闭消息服务
        if (msgSettingVo.getEnablePush() != null && msgSettingVo.getEnablePush() == 0) {
            // Switching push off loads the stored row and changes only enablePush. The other
            // submitted fields, the password and validation are all ignored, so a request such as
            // {enablePush:0, apiIp:"x"} leaves the stored apiIp unchanged.
            SysMsgSettingEntity msgSetting = msgSettingService.queryFirst();
            msgSetting.setEnablePush(0);
            msgSettingService.update(msgSetting);
            log.info("消息服务关闭");
            //清除消息配置缓存
            SysCacheUtils.removeMsgSettingCache();
            //记录操作日志
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
                    baseUser.getHrmUserName(), 8, 83, 0,
                    "消息服务关闭", "POST", new ObjectMapper().writeValueAsString(msgSettingVo).toString(),
                    WebUtils.getIpAddr(request), "1");
            // Uses the same category codes as the normal save path, but the action text is fixed
            // here instead of the field-by-field diff.
            LogUtils.doManageLog(manageLog);
            // Returns before the URL checks, decryption, the sync task and signing; only the cache
            // removal above has run.
            return R.ok();
        }
        //校验
        if (StringUtils.isNotBlank(msgSettingVo.getPassword()) || Objects.equals(msgSettingVo.getSaveType(), 1)) {
            R checkUrlSafe=this.checkMsgSettingUrl(msgSettingVo,request);
            // Address credibility is checked when a password is submitted or base settings are
            // saved.
            if(checkUrlSafe.getErrorCode()!=0)
            {
                return  checkUrlSafe;
            }
        }
        //密码解密
        if (StringUtils.isNotBlank(msgSettingVo.getPassword())) {
            // decodeRsa works on a list, so the single password is wrapped and the plain text is
            // read back from index 0; the request's loginUUID is passed with it.
            List<String> list = new ArrayList<>();
            list.add(msgSettingVo.getPassword());
            //解密前台传入的密码
            List decodeList = SysSecurityUtils.decodeRsa(list, msgSettingVo.getLoginUUID());
            //已启用状态下密码无法解密,显示错误
            if (decodeList==null)
            {
                // A null decode result is rejected here.
                return ErrcodeUtil.getR(712);
            }
            // Overwrites the submitted cipher text with the decoded value in place, so the
            // checkSecret call below receives the plain password from the VO.
            msgSettingVo.setPassword(ObjectUtils.toString(decodeList.get(0)));
        }
        //加入判断消息是否启用
        if (msgSettingVo.getEnablePush()!=null&&msgSettingVo.getEnablePush()==1)
        {
            //验证Entity中的字段
            ValidatorUtils.validateEntity(msgSettingVo, AddGroup.class);
        }
        //验证文件设置部分
        if (null != msgSettingVo.getFileAutoDel() || null != msgSettingVo.getFileDelDays()) {
            // The chat-file auto-delete group is validated whenever either fileAutoDel or
            // fileDelDays is sent, whether or not push is enabled.
            ValidatorUtils.validateEntity(msgSettingVo, SysMsgSettingVo.ChatFileAutoDel.class);
        }
        //保存消息设置信息-可分期保存
        //1-基础设置，2-可选功能及消息运行
        int saveType=msgSettingVo.getSaveType();
        // The stored row is read before either branch replaces msgSetting. This snapshot is what
        // the change log is diffed against and where the old revoke limit is read from.
        SysMsgSettingEntity msgSetting =  msgSettingService.queryFirst();
        // Must run now, while msgSetting still holds the stored values; once a branch reassigns
        // msgSetting the old values are no longer available.
        String opertionMsg=this.getMsgOpertionLog(msgSettingVo,msgSetting);
        log.info("enter the save method,msgsetting:"+msgSetting.getAppPort());
        // A saveType other than 1 or 2 matches neither branch, yet the request still clears the
        // cache, starts the sync task, writes the log and returns ok.
        if(1==saveType)
        {
            //基础设置
            log.info("enter the save method,saveType:"+saveType);
            // Replaces the stored snapshot with a new entity built from the request; which fields
            // type 1 fills is decided by toEntity.
            msgSetting = msgSettingVo.toEntity(saveType);
            // The credential exchange runs only when an API address is given; without one, this
            // branch sets no serverKey, serverSecrect or msgDomain.
            if (StringUtils.isNotBlank(msgSettingVo.getApiIp())) {
                //判断消息参数是否正确
                SysTenantEntity tenant = TenantCacheUtil.getTenantCache("1", true);
                // Tenant "1" is read with the flag true; its corp id and tenant name are sent as
                // customId and customName.
                String customId = tenant.getCorpId();
                String customName = tenant.getTenantName();
                //系统内网地址
                SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSettingForNoCache();
                // When no base setting row is found, an empty inner URL is sent instead of
                // failing.
                String sysInnerIp = baseSetting!=null?baseSetting.getSysInnerUrl():"";
                // Encryption flag, API address and port come from the new entity, while the
                // password comes from the VO because it was decoded in place above.
                JsonNode reJson =MsgApiUtils.checkSecret(sysInnerIp,msgSetting.getServerEncrypt(),msgSetting.getApiIp(),msgSetting.getServerPort(),msgSettingVo.getPassword(),customId,customName);
                // A null reply or a reply without errcode returns error 5029, and nothing is
                // saved.
                if(reJson != null && reJson.has("errcode"))
                {
                    // A non-zero errcode is returned to the caller unchanged, with the reply's
                    // errormsg or, when that is absent, the message of error 5029.
                    int errcode=reJson.get("errcode").asInt();
                    if(errcode== 0) {
                        // The reply field secret is stored through setServerKey, udid through
                        // setServerSecrect, and msgDomain as the message domain.
                        msgSetting.setServerKey(reJson.get("secret").asText());
                        msgSetting.setServerSecrect(reJson.get("udid").asText());
                        //获取返回的消息域名
                        msgSetting.setMsgDomain(reJson.get("msgDomain").asText());
                    }else {
                        //消息返回的错误信息
                        return R.error(errcode, Objects.toString(reJson.get("errormsg"), ErrcodeUtil.getR(5029).getErrorMsg()));
                    }
                }else {
                    return ErrcodeUtil.getR(5029);
                }
            }
            //保存基础设置及地址映射
            try {
                // Saves the base fields and both mapping lists, mobile and PC, in one service
                // call.
                msgSettingService.updateBaseMsgSetting(msgSetting,msgSettingVo.getListAppSysUrlMappingVo(),msgSettingVo.getListPCSysUrlMappingVo());
                log.info("基础设置保存正常:");
            }catch (Exception e)
            {   log.info("基础设置保存异常");
                // A save failure is logged and rethrown, so the cache clearing, logging and ok
                // response below do not run.
                log.error(e.getMessage(), e);
                throw e;
            }
        }else if(2==saveType){
            // Read from the stored snapshot before the row is replaced, so the revoke time is sent
            // to the message server only when it changes.
            Integer revokeLimitold=msgSetting.getRevokeLimit();//当前撤销设置 提交给消息字段时判断撤销时间是否变化
            // The SMS check applies when ding is on and dingFunc contains the character "1". For
            // example "1", "1,2" and "12" all match, while "2" does not.
            if (msgSettingVo.getDingChat() != null && msgSettingVo.getDingChat() == 1 && StringUtils.defaultIfBlank(msgSettingVo.getDingFunc(), "").contains("1")) {
                if (StringUtils.isBlank(msgSettingVo.getDingSmsId())) {
                    // A template id is required first, then it must exist in smsTemplateService;
                    // either failure returns before anything is written.
                    return ErrcodeUtil.getR(133);
                }
                SmsTemplateEntity smsTemplate = smsTemplateService.queryObject(msgSettingVo.getDingSmsId());
                if (smsTemplate == null) {
                    return ErrcodeUtil.getR(132);
                }
            }
            //可选功能及消息运行
            msgSetting = msgSettingVo.toEntity(saveType);
            // A value below 1, such as 0 or -3, becomes 10. A null value passes through unchanged.
            if(msgSetting.getGroupJudgeActiveDay()!=null&&msgSetting.getGroupJudgeActiveDay()<1)
            {
                msgSetting.setGroupJudgeActiveDay(10);
            }
            if (msgSetting.getCreateChat() != null && msgSetting.getCreateChat() == 0) {
                // With group chat off (createChat 0), the per-user daily group creation limit
                // becomes 0. That 0 is also what setGroupCreateLimitForUser sends below.
                msgSetting.setGroupCreateLimit(0);
            }
            // Each enabled range view (createGroup, dingChat, create_chat) is saved before the
            // main row. A non-zero result is thrown as EMException, which ends the request before
            // the row update and all server calls.
            if (msgSettingVo.getCreateGroup() != null && new Integer(1).equals(msgSettingVo.getCreateGroup())) {
                R r=msgSettingService.updateCreateGroupView(msgSettingVo.getCreateGroupViewVo());
                if (r.getErrorCode() != 0) {
                    throw new EMException(r.getErrorMsg(), r.getErrorCode());
                }
            }
            if (msgSettingVo.getDingChat() != null && new Integer(1).equals(msgSettingVo.getDingChat())) {
                // Saves the ding range under the same rule, and only when dingChat is 1.
                R r=msgSettingService.updateCreateDingView(msgSettingVo.getCreateDingViewVo());
                if (r.getErrorCode() != 0) {
                    throw new EMException(r.getErrorMsg(), r.getErrorCode());
                }
            }
            // The push range depends on the VO field create_chat, which is the value toEntity and
            // the change log treat as createChat.
            if (msgSettingVo.getCreate_chat() != null && new Integer(1).equals(msgSettingVo.getCreate_chat())) {
                R r=msgSettingService.updatePushView(msgSettingVo.getPushViewVo());
                if (r.getErrorCode() != 0) {
                    throw new EMException(r.getErrorMsg(), r.getErrorCode());
                }
            }
            // Runs only after every enabled range view was saved without error.
            msgSettingService.update(msgSetting);
            SysMsgSettingExtVo extvo=msgSettingVo.getExt();
            // The ext settings are optional. When absent, neither updateExt nor the two frequency
            // calls further down run.
            if (extvo!=null){
                msgSettingService.updateExt(extvo);
            }
            //群最大人数通知给消息服务器
            if (msgSetting.getGroupLimit() != null) {
                // Each message-server call is made after the row is written. The two limits are
                // skipped when null.
                MsgApiUtils.setGroupLimit(msgSetting.getGroupLimit());
            }
            if (msgSetting.getGroupCreateLimit() != null) {
                MsgApiUtils.setGroupCreateLimitForUser(msgSetting.getGroupCreateLimit());
            }
            // The captcha flag is sent even when null. The group notice call after the revoke
            // check runs on every type-2 save, with the active-day value already normalized above.
            MsgApiUtils.setGroupCreateCaptcha(msgSetting.getCreateGroupCaptcha());
            //通知消息服务 设置撤销时间 没有修改的话不通知
            if(revokeLimitold==null||!revokeLimitold.equals(msgSettingVo.getRevokeLimit())) {
                // Compares the snapshot with the VO value. For example, old 2 and new 2 sends
                // nothing, old 2 and new 5 sends 5, and an old null always sends, even when the
                // new value is null.
                MsgApiUtils.withdrawTime(msgSettingVo.getRevokeLimit());
            }
            //通知消息服务 设置通知
            MsgApiUtils.changeGroupNotice(msgSetting.getGroupLeaveOutNotice(),msgSetting.getGroupSignOutNotice(),msgSetting.getGroupKickOutNotice(),msgSetting.getGroupRuleChangeNotice(),msgSetting.getGroupJudgeActiveDay());
            if(extvo!=null){
                // Each frequency rule goes out as enable flag, time window and count, taken
                // directly from the ext VO.
                MsgApiUtils.setCreateChatFre(extvo.getCreateChatEnable(),extvo.getCreateChatFretime(),extvo.getCreateChatFrecount());
                MsgApiUtils.setSendContentFre(extvo.getSendContentEnable(),extvo.getSendContentFretime(),extvo.getSendContentFrecount());
            }
        }
        //清除消息配置缓存
        SysCacheUtils.removeMsgSettingCache();
        // The cache is removed first, so the next get reloads the row. The sync task runs on
        // TaskThreadPool, and the response does not wait for it.
        ServerIdSyncTask task=new ServerIdSyncTask();
        TaskThreadPool.execute(task);
        //操作日志中不记录明文密码
        msgSettingVo.setPassword(null);
        // The password was set to null just above, so the JSON body stored in the log does not
        // contain it. opertionMsg is the diff built before the save.
        ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
                baseUser.getHrmUserName(), 8, 83, 0,
                opertionMsg, "POST", new ObjectMapper().writeValueAsString(msgSettingVo).toString(),
                WebUtils.getIpAddr(request), "1");
        LogUtils.doManageLog(manageLog);
        //防篡改
        if (AuditLogUtil.enableSgin()) {
            // Reads the settings back through get with a non-blank sign, which makes get skip its
            // own signature comparison, and signs that result. Any exception is ignored, so
            // signing never changes the ok response.
            try {
                //防篡改
                R r = this.get("sign");
                //单独签名
                AuditLogUtil.addSginForSetting(r, "msgSetting");
            }catch (Exception e)
            {

            }
        }
        return R.ok();
    }



    /**
     * 校验消息提交的地址是否可信
     * @param msgSettingVo
     * @param request
     * @return
     */
    private R checkMsgSettingUrl(SysMsgSettingVo msgSettingVo,HttpServletRequest request)
    {
        // The three API addresses are checked in order, then mapping_url and mapping_host of every
        // mobile mapping and then every PC mapping. The first value judged not credible returns
        // error 10086 naming that value, and no later value is checked.
        boolean isCredible=URICheckUtil.judgeUrlCredible(msgSettingVo.getApiIp());
        if(!isCredible)
        {
            return  URICheckUtil.getErrorR(10086,msgSettingVo.getApiIp(),request);
        }
        isCredible=URICheckUtil.judgeUrlCredible(msgSettingVo.getAppApiIp());
        if(!isCredible)
        {
            return  URICheckUtil.getErrorR(10086,msgSettingVo.getAppApiIp(),request);
        }
        isCredible=URICheckUtil.judgeUrlCredible(msgSettingVo.getPcApiIp());
        if(!isCredible)
        {
            return  URICheckUtil.getErrorR(10086,msgSettingVo.getPcApiIp(),request);
        }
        // A null or empty mobile mapping list is skipped.
        List<AddSysUrlMappingVo> appmappervo=msgSettingVo.getListAppSysUrlMappingVo();
        if(appmappervo!=null&&appmappervo.size()>0)
        {
            for(AddSysUrlMappingVo mapper:appmappervo)
            {
                String mapperUrl=mapper.getMapping_url();
                isCredible=URICheckUtil.judgeUrlCredible(mapperUrl);
                if(!isCredible)
                {
                    return  URICheckUtil.getErrorR(10086,mapperUrl,request);
                }
                String mapperHost=mapper.getMapping_host();
                isCredible=URICheckUtil.judgeUrlCredible(mapperHost);
                if(!isCredible)
                {
                    return  URICheckUtil.getErrorR(10086,mapperHost,request);
                }
            }
        }
        // The PC mapping list follows the same rules as the mobile list above.
        List<AddSysUrlMappingVo> pcmappervo=msgSettingVo.getListPCSysUrlMappingVo();
        if(pcmappervo!=null&&pcmappervo.size()>0)
        {
            for(AddSysUrlMappingVo mapper:pcmappervo)
            {
                String mapperUrl=mapper.getMapping_url();
                isCredible=URICheckUtil.judgeUrlCredible(mapperUrl);
                if(!isCredible)
                {
                    return  URICheckUtil.getErrorR(10086,mapperUrl,request);
                }
                String mapperHost=mapper.getMapping_host();
                isCredible=URICheckUtil.judgeUrlCredible(mapperHost);
                if(!isCredible)
                {
                    return  URICheckUtil.getErrorR(10086,mapperHost,request);
                }
            }
        }
        // Reached only when every checked value passed.
        return R.ok();
    }





    /**
     * @param msgSettingVo 页面传递的
     * @param msgSetting 数据库保存的
     * @return
     */
    private String getMsgOpertionLog(SysMsgSettingVo msgSettingVo,SysMsgSettingEntity msgSetting)
    {
        // Starts from a fixed prefix and appends one " label:由[old]修改为[new]" segment per changed
        // field. If nothing changed, only the prefix is returned. For example, stored revokeLimit
        // 2 and submitted 5 appends " 撤销时间限制:由[2]修改为[5]".
        StringBuilder logs=new StringBuilder("消息信息编辑保存");
        // A string field counts as changed only when the submitted value is non-blank, so clearing
        // a value is never logged. A boxed field counts only when the submitted value is non-null.
        if (StringUtils.isNotBlank(msgSettingVo.getApiIp()) && !msgSettingVo.getApiIp().equals(msgSetting.getApiIp())) {
            logs.append(" 接口地址:由["+msgSetting.getApiIp()+"]修改为["+msgSettingVo.getApiIp()+"]");
        }
        if (StringUtils.isNotBlank(msgSettingVo.getAppApiIp()) && !msgSettingVo.getAppApiIp().equals(msgSetting.getAppApiIp())) {
            logs.append(" 移动端消息接口地址:由["+msgSetting.getAppApiIp()+"]修改为["+msgSettingVo.getAppApiIp()+"]");
        }
        if (StringUtils.isNotBlank(msgSettingVo.getPcApiIp()) && !msgSettingVo.getPcApiIp().equals(msgSetting.getPcApiIp())) {
            logs.append(" PC端消息接口地址:由["+msgSetting.getPcApiIp()+"]修改为["+msgSettingVo.getPcApiIp()+"]");
        }
        if (msgSettingVo.getPcEncrypt() != null && !msgSettingVo.getPcEncrypt().equals(msgSetting.getPcEncrypt())) {
            logs.append(" PC客户端调用是否加密(1-是，0-否):由["+msgSetting.getPcEncrypt()+"]修改为["+msgSettingVo.getPcEncrypt()+"]");
        }
        if (msgSettingVo.getAppEncrypt() != null && !msgSettingVo.getAppEncrypt().equals(msgSetting.getAppEncrypt())) {
            logs.append(" 移动客户端调用是否加密(1-是，0-否):由["+msgSetting.getAppEncrypt()+"]修改为["+msgSettingVo.getAppEncrypt()+"]");
        }
        if (StringUtils.isNotBlank(msgSettingVo.getPcPort()) && !msgSettingVo.getPcPort().equals(msgSetting.getPcPort())) {
            logs.append(" PC客户端调用端口:由["+msgSetting.getPcPort()+"]修改为["+msgSettingVo.getPcPort()+"]");
        }
        if (StringUtils.isNotBlank(msgSettingVo.getAppPort()) && !msgSettingVo.getAppPort().equals(msgSetting.getAppPort())) {
            logs.append(" 移动客户端调用端口:由["+msgSetting.getAppPort()+"]修改为["+msgSettingVo.getAppPort()+"]");
        }
        if (msgSettingVo.getFilePreview() != null && !msgSettingVo.getFilePreview().equals(msgSetting.getFilePreview())) {
            logs.append(" 开启在线预览功能APP(1-是，0-否):由["+msgSetting.getFilePreview()+"]修改为["+msgSettingVo.getFilePreview()+"]");
        }
        if (StringUtils.isNotBlank(msgSettingVo.getFilePreviewTypes()) && !msgSettingVo.getFilePreviewTypes().equals(msgSetting.getFilePreviewTypes())) {
            logs.append(" 可以预览的文件类型APP:由["+msgSetting.getFilePreviewTypes()+"]修改为["+msgSettingVo.getFilePreviewTypes()+"]");
        }
        if (msgSettingVo.getFilePreviewPc() != null && !msgSettingVo.getFilePreviewPc().equals(msgSetting.getFilePreviewPc())) {
            logs.append(" 开启在线预览功能PC(1-是，0-否):由["+msgSetting.getFilePreviewPc()+"]修改为["+msgSettingVo.getFilePreviewPc()+"]");
        }
        if (StringUtils.isNotBlank(msgSettingVo.getFilePreviewTypesPc()) && !msgSettingVo.getFilePreviewTypesPc().equals(msgSetting.getFilePreviewTypesPc())) {
            logs.append(" 可以预览的文件类型PC:由["+msgSetting.getFilePreviewTypesPc()+"]修改为["+msgSettingVo.getFilePreviewTypesPc()+"]");

        }
        if (msgSettingVo.getFileAutoDel() != null && !msgSettingVo.getFileAutoDel().equals(msgSetting.getFileAutoDel())) {
            logs.append(" 开启定时删除聊天文件(1-是，0-否):由["+msgSetting.getFileAutoDel()+"]修改为["+msgSettingVo.getFileAutoDel()+"]");
        }
        if (msgSettingVo.getFileDelDays() != null && !msgSettingVo.getFileDelDays().equals(msgSetting.getFileDelDays())) {
            logs.append(" 定时删除聊天文件周期:由["+msgSetting.getFileDelDays()+"]修改为["+msgSettingVo.getFileDelDays()+"]");
        }
        if (msgSettingVo.getFileSizeLimit() != null && !msgSettingVo.getFileSizeLimit().equals(msgSetting.getFileSizeLimit())) {
            logs.append(" 传输文件限制:由["+msgSetting.getFileSizeLimit()+"]修改为["+msgSettingVo.getFileSizeLimit()+"]");
        }
        if (msgSettingVo.getRevokeLimit() != null && !msgSettingVo.getRevokeLimit().equals(msgSetting.getRevokeLimit())) {
            logs.append(" 撤销时间限制:由["+msgSetting.getRevokeLimit()+"]修改为["+msgSettingVo.getRevokeLimit()+"]");
        }
        if (msgSettingVo.getCheckbill() != null && !msgSettingVo.getCheckbill().equals(msgSetting.getCheckbill())) {
            logs.append(" 是否开启文件发票识别(1-是，0-否):由["+msgSetting.getCheckbill()+"]修改为["+msgSettingVo.getCheckbill()+"]");
        }
        if (msgSettingVo.getGroupLimit() != null && !msgSettingVo.getGroupLimit().equals(msgSetting.getGroupLimit())) {
            logs.append(" 群成员人数上限:由["+msgSetting.getGroupLimit()+"]修改为["+msgSettingVo.getGroupLimit()+"]");
        }
        if (msgSettingVo.getGroupCreateLimit() != null && !msgSettingVo.getGroupCreateLimit().equals(msgSetting.getGroupCreateLimit())) {
            logs.append(" 每人每天可以创建群上限:由["+msgSetting.getGroupCreateLimit()+"]修改为["+msgSettingVo.getGroupCreateLimit()+"]");
        }
        if (msgSettingVo.getReadState() != null && !msgSettingVo.getReadState().equals(msgSetting.getReadState())) {
            logs.append(" 是否开启消息阅读状态(1-是，0-否):由["+msgSetting.getReadState()+"]修改为["+msgSettingVo.getReadState()+"]");
        }
        if (msgSettingVo.getReadStateLimit() != null && !msgSettingVo.getReadStateLimit().equals(msgSetting.getReadStateLimit())) {
            logs.append(" 自动关闭阅读状态的群组人数:由["+msgSetting.getReadStateLimit()+"]修改为["+msgSettingVo.getReadStateLimit()+"]");
        }
        if (msgSettingVo.getOnlineState() != null && !msgSettingVo.getOnlineState().equals(msgSetting.getOnlineState())) {
            logs.append(" 是否开启在线状态(1-是，0-否):由["+msgSetting.getOnlineState()+"]修改为["+msgSettingVo.getOnlineState()+"]");
        }
        if (msgSettingVo.getDelMsg() != null && !msgSettingVo.getDelMsg().equals(msgSetting.getDelMsg())) {
            logs.append(" 是否开启删除消息功能(1-是，0-否):由["+msgSetting.getDelMsg()+"]修改为["+msgSettingVo.getDelMsg()+"]");
        }
        if (msgSettingVo.getSecretChat() != null && !msgSettingVo.getSecretChat().equals(msgSetting.getSecretChat())) {
            logs.append(" 是否开启密聊功能(1-是，0-否):由["+msgSetting.getSecretChat()+"]修改为["+msgSettingVo.getSecretChat()+"]");
        }
        if (msgSettingVo.getWatermark() != null && !msgSettingVo.getWatermark().equals(msgSetting.getWatermark())) {
            logs.append(" 是否开启聊天窗口水印(1-是，0-否):由["+msgSetting.getWatermark()+"]修改为["+msgSettingVo.getWatermark()+"]");
        }
        if (msgSettingVo.getDingChat() != null && !msgSettingVo.getDingChat().equals(msgSetting.getDingChat())) {
            logs.append(" 是否开启必达(1-是，0-否):由["+msgSetting.getDingChat()+"]修改为["+msgSettingVo.getDingChat()+"]");
        }
        // Ding function and SMS id are diffed only when the request turns ding on (dingChat equal
        // to 1).
        if (msgSettingVo.getDingChat() != null&&msgSettingVo.getDingChat()==1) {
            if (StringUtils.isNotBlank(msgSettingVo.getDingFunc())&&!msgSettingVo.getDingFunc().equals(msgSetting.getDingFunc()))
            {   logs.append(" 必达功能项( 1-短信 2-电话):由["+msgSetting.getDingFunc()+"]修改为["+msgSettingVo.getDingFunc()+"]");
            }
            if (StringUtils.isNotBlank(msgSettingVo.getDingSmsId())&&!msgSettingVo.getDingSmsId().equals(msgSetting.getDingSmsId()))
            {   logs.append(" 必达短信服务ID:由["+msgSetting.getDingSmsId()+"]修改为["+msgSettingVo.getDingSmsId()+"]");
            }
        }
        if (msgSettingVo.getCommPhrase() != null && !msgSettingVo.getCommPhrase().equals(msgSetting.getCommPhrase())) {
            logs.append(" 是否开启常用短语(1-是，0-否):由["+msgSetting.getCommPhrase()+"]修改为["+msgSettingVo.getCommPhrase()+"]");
        }
        if (msgSettingVo.getPcShake() != null && !msgSettingVo.getPcShake().equals(msgSetting.getPcShake())) {
            logs.append(" 是否开启PC端抖一抖功能(1-是，0-否):由["+msgSetting.getPcShake()+"]修改为["+msgSettingVo.getPcShake()+"]");
        }
        if (msgSettingVo.getUniteForward() != null && !msgSettingVo.getUniteForward().equals(msgSetting.getUniteForward())) {
            logs.append(" 是否开启合并转发(1-是，0-否):由["+msgSetting.getUniteForward()+"]修改为["+msgSettingVo.getUniteForward()+"]");
        }
        if (msgSettingVo.getUniteCount() != null && !msgSettingVo.getUniteCount().equals(msgSetting.getUniteCount())) {
            logs.append(" 转发合并值超过上限:由["+msgSetting.getUniteCount()+"]修改为["+msgSettingVo.getUniteCount()+"]");
        }
        // The VO field create_chat is compared with the entity's createChat.
        if (msgSettingVo.getCreate_chat() != null && !msgSettingVo.getCreate_chat().equals(msgSetting.getCreateChat())) {
            logs.append(" 是否开启群聊天功能(1-是，0-否):由["+msgSetting.getCreateChat()+"]修改为["+msgSettingVo.getCreate_chat()+"]");
        }
        if (msgSettingVo.getCreateGroup() != null && !msgSettingVo.getCreateGroup().equals(msgSetting.getCreateGroup())) {
            logs.append(" 是否可以创建群(1-是，0-否):由["+msgSetting.getCreateGroup()+"]修改为["+msgSettingVo.getCreateGroup()+"]");
        }

        if (msgSettingVo.getChatFile() != null && !msgSettingVo.getChatFile().equals(msgSetting.getChatFile())) {
            logs.append(" 是否开启聊天文件,全部开启(1)、只开启移动端(2)、只开启PC端(3)、全部关闭(4):由["+msgSetting.getChatFile()+"]修改为["+msgSettingVo.getChatFile()+"]");
        }
        if (msgSettingVo.getChatFileReceive() != null && !msgSettingVo.getChatFileReceive().equals(msgSetting.getChatFileReceive())) {
            logs.append(" 是否开启下载文件,全部开启(1)、只开启移动端(2)、只开启PC端(3)、全部关闭(4):由["+msgSetting.getChatFileReceive()+"]修改为["+msgSettingVo.getChatFileReceive()+"]");

        }
        if (StringUtils.isNotBlank(msgSettingVo.getChatFileReceiveTypelimit()) && !msgSettingVo.getChatFileReceiveTypelimit().equals(msgSetting.getChatFileReceiveTypelimit())) {
            logs.append(" APP文件下载类型限制为空表示不限制:由["+msgSetting.getChatFileReceiveTypelimit()+"]修改为["+msgSettingVo.getChatFileReceiveTypelimit()+"]");
        }
        if (StringUtils.isNotBlank(msgSettingVo.getChatFileReceiveTypelimitPc()) && !msgSettingVo.getChatFileReceiveTypelimitPc().equals(msgSetting.getChatFileReceiveTypelimitPc())) {
            logs.append(" PC文件下载类型限制为空表示不限制:由["+msgSetting.getChatFileReceiveTypelimitPc()+"]修改为["+msgSettingVo.getChatFileReceiveTypelimitPc()+"]");
        }
        // The group range is reported as adjusted whenever a range VO is submitted; it is not
        // diffed.
        if(msgSettingVo.getCreateGroupViewVo()!=null)
        {
            logs.append(" 选择允许发起群聊范围进行调整");
        }
        //群通知设置
        if(msgSettingVo.getGroupLeaveOutNotice() != null&& !msgSettingVo.getGroupLeaveOutNotice().equals(msgSetting.getGroupLeaveOutNotice())){
            logs.append(" 离职退群[不通知0，通知管理员1，通知所有人2]:由["+msgSetting.getGroupLeaveOutNotice()+"]修改为["+msgSettingVo.getGroupLeaveOutNotice()+"]");
        }
        if(msgSettingVo.getGroupSignOutNotice() != null&& !msgSettingVo.getGroupSignOutNotice().equals(msgSetting.getGroupSignOutNotice())){
            logs.append(" 主动退群[不通知0，通知管理员1，通知所有人2]:由["+msgSetting.getGroupSignOutNotice()+"]修改为["+msgSettingVo.getGroupSignOutNotice()+"]");
        }
        if(msgSettingVo.getGroupKickOutNotice() != null&& !msgSettingVo.getGroupKickOutNotice().equals(msgSetting.getGroupKickOutNotice())){
            logs.append(" 被踢出群[不通知0，通知管理员1，通知所有人2]:由["+msgSetting.getGroupKickOutNotice()+"]修改为["+msgSettingVo.getGroupKickOutNotice()+"]");
        }
        if(msgSettingVo.getGroupRuleChangeNotice() != null&& !msgSettingVo.getGroupRuleChangeNotice().equals(msgSetting.getGroupRuleChangeNotice())){
            logs.append(" 规则变动:[不通知0，通知管理员1，通知所有人2]:由["+msgSetting.getGroupRuleChangeNotice()+"]修改为["+msgSettingVo.getGroupRuleChangeNotice()+"]");
        }
        // Diffs the raw submitted value before save resets values below 1 to 10, so a submitted 0
        // is logged as 0.
        if(msgSettingVo.getGroupJudgeActiveDay() != null&& !msgSettingVo.getGroupJudgeActiveDay().equals(msgSetting.getGroupJudgeActiveDay())){
            logs.append(" 不群活跃规则天数,:由["+msgSetting.getGroupJudgeActiveDay()+"]修改为["+msgSettingVo.getGroupJudgeActiveDay()+"]");
        }

        return logs.toString();
    }

    /**
     * 查询.
     * @param sign 特殊用于更改缓存是否对比数据签名 空则 需要 非空不用
     * @return R
     * @throws Exception e
     */
    @GetMapping("/get")
    @ApiOperation(value = "系统消息设置信息查询接口", notes = "系统消息设置信息查询接口")
    public R get(String sign) throws Exception {
        // Settings come through SysCacheUtils, and the mapping lists from CommonCacheUtils under
        // urlmapping_2 and urlmapping_3. An absent or empty cached list is loaded from
        // sysUrlMappingService with type 2 or 3, and that result is not written back to the cache
        // here.
        SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
        //获取移动端消息地址映射信息
        List<SysUrlMappingEntity> listAppSysUrlMapping= (List<SysUrlMappingEntity>) CommonCacheUtils.getCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_2");
        if(null==listAppSysUrlMapping||listAppSysUrlMapping.size()==0)
        {
            listAppSysUrlMapping=sysUrlMappingService.getSysUrlMapping(2);
        }
        //获取PC端消息地址映射信息
        List<SysUrlMappingEntity> listPCSysUrlMapping= (List<SysUrlMappingEntity>) CommonCacheUtils.getCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_3");
        if(null==listPCSysUrlMapping||listPCSysUrlMapping.size()==0)
        {
            listPCSysUrlMapping=sysUrlMappingService.getSysUrlMapping(3);
        }
        //未设置的项使用默认值
        if(msgSetting.getChatPhoto()==null){msgSetting.setChatPhoto(1);}
        // Unset fields get defaults before the response is built: chat photo, file and receive 1,
        // leave-out notice 0, the other notices 1, and active days 10, the same 10 that save uses
        // for values below 1.
        if(msgSetting.getChatFile()==null){msgSetting.setChatFile(1);}
        if(msgSetting.getChatFileReceive()==null){msgSetting.setChatFileReceive(1);}
        if(msgSetting.getGroupLeaveOutNotice()==null){msgSetting.setGroupLeaveOutNotice(0);}
        if(msgSetting.getGroupSignOutNotice()==null){msgSetting.setGroupSignOutNotice(1);}
        if(msgSetting.getGroupKickOutNotice()==null){msgSetting.setGroupKickOutNotice(1);}
        if(msgSetting.getGroupRuleChangeNotice()==null){msgSetting.setGroupRuleChangeNotice(1);}
        if(msgSetting.getGroupJudgeActiveDay()==null){msgSetting.setGroupJudgeActiveDay(10);}
        //查询创建群、必达及推送范围
        R r = R.ok();
        // putAll places the keys of each range lookup at the top level of the response, next to
        // msgSetting and the mapping lists.
        r.putAll(msgSettingService.getCreateGroupView(msgSetting.getCreateGroupView(),msgSetting.getTenantId()));
        r.putAll(msgSettingService.getCreateDingView(msgSetting.getCreateDingView(),msgSetting.getTenantId()));
        r.putAll(msgSettingService.getPushView(msgSetting.getPushView(),msgSetting.getTenantId()));
        // The signature comparison runs when sign is blank. At that point r holds only the range
        // view data, because msgSetting and the mapping lists are added afterwards.
        if (StringUtils.isBlank(sign)) {  //防篡改签名校验
            AuditLogUtil.isSginDiffForSetting(r, "msgSetting");
        }
        // R.put returns the same R, which is what allows the chain. The group user limit and
        // read-state limit come from BaseSettingUtils, not from the settings row.
        return r.put("msgSetting", this.turnMsgSetting2Map(msgSetting))
                .put("app_sys_url_mapping_list", SysUrlMappingEntity.getSysUrlMappingDto(listAppSysUrlMapping))
                .put("pc_sys_url_mapping_list", SysUrlMappingEntity.getSysUrlMappingDto(listPCSysUrlMapping))
                .put("group_user_limit", BaseSettingUtils.getCreateGroupUserLimit())
                .put("group_readstate_limit", BaseSettingUtils.getReadStateUserLimit());
    }

    /**
     *  将SysMsgSettingExtEntity转换Map.
     * @param msgSettingExt msgSettingExt
     * @return map
     */
    private Map<String, Object> turnMsgSettingExt2Map(SysMsgSettingExtEntity msgSettingExt) {
        // Copies the nine ext fields under their camelCase names. It expects a non-null entity, as
        // returned by queryExt in turnMsgSetting2Map.
        Map<String, Object> map = new HashMap<>();
        map.put("createChatEnable",msgSettingExt.getCreateChatEnable());
        map.put("createChatFretime",msgSettingExt.getCreateChatFretime());
        map.put("createChatFrecount",msgSettingExt.getCreateChatFrecount());
        map.put("sendContentEnable",msgSettingExt.getSendContentEnable());
        map.put("sendContentFretime",msgSettingExt.getSendContentFretime());
        map.put("sendContentFrecount",msgSettingExt.getSendContentFrecount());
        map.put("sendContentWarnMsgid",msgSettingExt.getSendContentWarnMsgid());
        map.put("sendContentWarnMobile",msgSettingExt.getSendContentWarnMobile());
        map.put("sendContentWarnTemplate",msgSettingExt.getSendContentWarnTemplate());
        return map;
    }
    /**
     *  将SysMsgSettingEntity转换Map.
     * @param msgSetting msgSetting
     * @return map
     * @throws Exception e
     */
    private Map<String, Object> turnMsgSetting2Map(SysMsgSettingEntity msgSetting) throws Exception {
        // Builds the flat msgSetting object in get's response. No password is included.
        Map<String, Object> map = new HashMap<>();
        map.put("id", msgSetting.getId());
        map.put("status", msgSetting.getStatus());
        map.put("tenantId", msgSetting.getTenantId());
        map.put("enablePush",msgSetting.getEnablePush());
        map.put("apiIp", msgSetting.getApiIp());
        map.put("appApiIp", msgSetting.getAppApiIp());
        map.put("pcApiIp", msgSetting.getPcApiIp());
        //消息域名
        map.put("msgDomain", msgSetting.getMsgDomain());
        map.put("serverEncrypt", msgSetting.getServerEncrypt());
        map.put("serverPort", msgSetting.getServerPort());
        // serverKey and serverSecrect are always replaced with "*****", so their stored values are
        // never returned by this endpoint.
        map.put("serverKey", "*****");
        map.put("serverSecrect", "*****");
        map.put("pcEncrypt", msgSetting.getPcEncrypt());
        map.put("pcPort", msgSetting.getPcPort());
        map.put("appEncrypt", msgSetting.getAppEncrypt());
        map.put("appPort", msgSetting.getAppPort());
        map.put("fileSaveType",msgSetting.getFileSaveType());
        //自定义文件存储外部系统id
        map.put("fileSaveOutsysid",msgSetting.getFileSaveOutsysid());
        map.put("filePreviewOutsysid",msgSetting.getFilePreviewOutsysid());
        map.put("filePreview", msgSetting.getFilePreview());
        map.put("filePreviewTypes", msgSetting.getFilePreviewTypes());
        map.put("filePreviewPc", msgSetting.getFilePreviewPc());
        map.put("filePreviewTypesPc", msgSetting.getFilePreviewTypesPc());
        map.put("fileAutoDel", msgSetting.getFileAutoDel());
        map.put("fileDelDays", msgSetting.getFileDelDays());
        //是否开启文件发票识别(1-是，0-否)
        map.put("checkbill", msgSetting.getCheckbill());
        map.put("revokeLimit", msgSetting.getRevokeLimit());
        map.put("groupLimit", msgSetting.getGroupLimit());
        map.put("groupCreateLimit", msgSetting.getGroupCreateLimit());
        map.put("readState", msgSetting.getReadState());
        map.put("readStateLimit", msgSetting.getReadStateLimit());

        map.put("onlineState", msgSetting.getOnlineState());

        //离职退群通知 [不通知0，通知管理员1，通知所有人2]
        map.put("groupLeaveOutNotice", msgSetting.getGroupLeaveOutNotice());
        //主动退群通知 [不通知0，通知管理员1，通知所有人2]
        map.put("groupSignOutNotice", msgSetting.getGroupSignOutNotice());
        //被踢出群通知 [不通知0，通知管理员1，通知所有人2]
        map.put("groupKickOutNotice",msgSetting.getGroupKickOutNotice());
        //规则变动通知 [不通知0，通知管理员1，通知所有人2]
        map.put("groupRuleChangeNotice",msgSetting.getGroupRuleChangeNotice());
        //群不活跃规则天数
        map.put("groupJudgeActiveDay",msgSetting.getGroupJudgeActiveDay());

        map.put("delMsg", msgSetting.getDelMsg());
        map.put("secretChat", msgSetting.getSecretChat());
        map.put("watermark", msgSetting.getWatermark());
        map.put("dingChat", msgSetting.getDingChat());
        map.put("dingFunc", msgSetting.getDingFunc());
        map.put("dingSmsId", msgSetting.getDingSmsId());
        map.put("commPhrase", msgSetting.getCommPhrase());
        map.put("pcShake", msgSetting.getPcShake());
        map.put("uniteForward", msgSetting.getUniteForward());
        map.put("uniteCount", msgSetting.getUniteCount());
        map.put("createChat", msgSetting.getCreateChat());
        //聊天窗口客户端类型
        map.put("createChatClienttypes",msgSetting.getCreateChatClienttypes());
        //是否开启常用短语自定义地址
        map.put("enableGetPhrase",msgSetting.getEnableGetPhrase());
        //常用短语获取地址外部系统ID
        map.put("getPhraseOutsysid",msgSetting.getGetPhraseOutsysid());
        //判断是否可以创建群及范围
        map.put("createGroup",msgSetting.getCreateGroup());
        map.put("chatPhoto", msgSetting.getChatPhoto());
        //是否传输文件
        map.put("chatFile", msgSetting.getChatFile());
        //文件大小限制
        map.put("fileSizeLimit",msgSetting.getFileSizeLimit());
        //是否下载文件
        map.put("chatFileReceive", msgSetting.getChatFileReceive());
        map.put("chatFileReceiveTypelimit", msgSetting.getChatFileReceiveTypelimit());
        map.put("chatFileReceiveTypelimitPc", msgSetting.getChatFileReceiveTypelimitPc());
        map.put("createGroupView",msgSetting.getCreateGroupView());
        map.put("createDingView", msgSetting.getCreateDingView());
        map.put("createGroupCaptcha", msgSetting.getCreateGroupCaptcha());
        map.put("dingChatCaptcha", msgSetting.getDingChatCaptcha());

        // The ext row is read from the service on every call, not from the settings cache, and
        // nested under msgSettingExt.
        SysMsgSettingExtEntity msgSettingExt = msgSettingService.queryExt();
        map.put("msgSettingExt",this.turnMsgSettingExt2Map(msgSettingExt));

        return map;
    }

    /**
     * 群成员人数上限配置部分
     */
    @GetMapping("/group/number/limit/list")
    @ApiOperation(value = "群成员人数上限配置列表", notes = "群成员人数上限配置列表")
    public R groupNumberLimitList() throws Exception {
        // Every tenant endpoint below starts with this guard: a blank id from getTenantId returns
        // error 60017 before the service is called.
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        // The service builds the whole response, including its error codes.
        return msgSettingService.groupNumberLimitList(tenantId);
    }

    @PostMapping("/group/number/limit/create")
    @ApiOperation(value = "群成员人数上限新建", notes = "群成员人数上限新建")
    public R groupNumberLimitCreate(@RequestBody SysGroupNumberLimitVo sysGroupNumberLimitVo,
                                    HttpServletRequest request) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        // The request and base user are passed with the VO and tenant id. The body has no
        // validation annotation here, so any checks happen in the service.
        return msgSettingService.groupNumberLimitCreate(sysGroupNumberLimitVo,request, getBaseUser(),tenantId);
    }

    @PostMapping("/group/number/limit/update")
    @ApiOperation(value = "群成员人数上限更新", notes = "群成员人数上限更新")
    public R groupNumberLimitUpdate(@RequestBody SysGroupNumberLimitVo sysGroupNumberLimitVo,
                                    HttpServletRequest request) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        return msgSettingService.groupNumberLimitUpdate(sysGroupNumberLimitVo,request, getBaseUser(),tenantId);
    }

    @GetMapping("/group/number/limit/delete")
    @ApiOperation(value = "群成员人数上限删除", notes = "群成员人数上限删除")
    public R groupNumberLimitDelete(@RequestParam String id) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        // Deletion uses GET, with id taken from the query string, as in the other delete
        // endpoints.
        return msgSettingService.groupNumberLimitDelete(id, tenantId);
    }

    @GetMapping("/group/number/limit/get")
    @ApiOperation(value = "群成员人数上限规则获取", notes = "群成员人数上限规则获取")
    public R groupNumberLimitGet(@RequestParam String id) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        //检测id是否为空
        if (StringUtils.isBlank(id)) {
            // A blank id returns 1021 here, while the chat-file and upload deletes use 1030.
            return ErrcodeUtil.getR(1021);
        }
        // The entity returned by the service is placed under group_number_limit.
        return R.ok().put("group_number_limit", msgSettingService.getGroupNumberLimitEntity(id, tenantId));
    }

    /**
     * 聊天文件权限设置部分
     */


    @PostMapping("/chatfile/limit/create")
    @ApiOperation(value = "新建聊天文件权限设置", notes = "新建聊天文件权限设置")
    public R chatFileLimitCreate(@RequestBody @Validated SysChatFileLimitVo createVo, HttpServletRequest request) throws Exception {
        // @Validated with the default group checks the body before this method runs, so an invalid
        // body never reaches the tenant check.
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        return msgSettingService.chatFileLimitCreate(createVo,request, getBaseUser(),tenantId);
    }

    @GetMapping("/chatfile/limit/delete")
    @ApiOperation(value = "删除聊天文件权限设置", notes = "删除聊天文件权限设置")
    public R chatFileLimitDelete(@RequestParam String id, HttpServletRequest request) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        //检测id是否为空
        if (StringUtils.isBlank(id)) {
            // Blank ids are rejected before the service call, with error 1030.
            return ErrcodeUtil.getR(1030);
        }
        return msgSettingService.chatFileLimitDelete(id, request, tenantId);
    }

    @PostMapping("/chatfile/limit/update")
    @ApiOperation(value = "修改聊天文件权限设置", notes = "修改聊天文件权限设置")
    public R chatFileLimitUpdate(@RequestBody @Validated(UpdateGroup.class) SysChatFileLimitVo updateVo, HttpServletRequest request) throws Exception {
        // The body is validated with UpdateGroup, not the default group used by create.
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        return msgSettingService.chatFileLimitUpdate(updateVo,request, getBaseUser(),tenantId);
    }

    @GetMapping("/chatfile/limit/list")
    @ApiOperation(value = "获取聊天文件权限设置列表", notes = "获取聊天文件权限设置列表")
    public R chatFileLimitList() throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        // Returns the service's result unchanged.
        return msgSettingService.chatFileLimitList(tenantId);
    }


    /**
     * 聊天文件上传大小配置部分
     */

    @PostMapping("/fileupload/limit/create")
    @ApiOperation(value = "新建聊天文件上传大小配置", notes = "新建聊天文件上传大小配置")
    public R fileuploadLimitCreate(@RequestBody @Validated(AddGroup.class) SysFileUploadLimitVo createVo, HttpServletRequest request) throws Exception {
        // Upload create validates with AddGroup, while chat-file create uses the default group.
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        return msgSettingService.fileuploadLimitCreate(createVo,request, getBaseUser(),tenantId);
    }

    @GetMapping("/fileupload/limit/delete")
    @ApiOperation(value = "删除聊天文件上传大小配置", notes = "删除聊天文件上传大小配置")
    public R fileuploadLimitDelete(@RequestParam String id, HttpServletRequest request) throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        //检测id是否为空
        if (StringUtils.isBlank(id)) {
            // Uses the same blank-id rule and error 1030 as the chat-file delete.
            return ErrcodeUtil.getR(1030);
        }
        return msgSettingService.fileuploadLimitDelete(id, request, tenantId);
    }

    @PostMapping("/fileupload/limit/update")
    @ApiOperation(value = "修改聊天文件上传大小配置", notes = "修改聊天文件上传大小配置")
    public R fileuploadLimitUpdate(@RequestBody @Validated(UpdateGroup.class) SysFileUploadLimitVo updateVo, HttpServletRequest request) throws Exception {
        // Like the chat-file update, this body is validated with UpdateGroup before the tenant
        // check.
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        return msgSettingService.fileuploadLimitUpdate(updateVo,request, getBaseUser(),tenantId);
    }

    @GetMapping("/fileupload/limit/list")
    @ApiOperation(value = "查询聊天文件上传大小配置", notes = "查询聊天文件上传大小配置")
    public R fileuploadLimitList() throws Exception {
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            return ErrcodeUtil.getR(60017);
        }
        // Returns the service's result unchanged.
        return msgSettingService.fileuploadLimitList(tenantId);
    }

}
