/*
 * Exposes two endpoints that link a logged-in member to an account in an integrated external
 * system by means of an SMS code. getvcode asks the external system to text a code to the given
 * mobile number. bind verifies that code against the external system and records the link. The
 * binding path runs bindingIntegrateUserByLogin, which resolves the system and member, then
 * bindingIntegrateUser, which returns early for an existing link. Otherwise it calls
 * loginIntegrateByLoginIdAndPwd, rejects conflicting owners, replaces any old link, clears
 * conversion cache and writes a management log.
 */
package com.zalmevel.emobile.module.csdev.yassthjj4058902.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.CpCacheUtil;
import com.zalmevel.emobile.core.util.CpIdConvertUtils;
import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.module.cp.dao.CpUserDao;
import com.zalmevel.emobile.module.cp.dao.CpUserSyncDao;
import com.zalmevel.emobile.module.cp.entity.CpCorpEntity;
import com.zalmevel.emobile.module.cp.entity.CpUserAccountEntity;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.vo.LoginVo;
import com.zalmevel.emobile.module.sys.vo.SafeVo;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 集成系统短信验证码获取及账号绑定控制器
 */

@RestController
@RequestMapping("/emp/csdev/yassthjj")
public class YassthjjController extends AbstractController {


    @Resource
    private CpUserDao cpUserDao;

    /**
     * Holds the link rows that bindingIntegrateUser reads, deletes and inserts; cpUserDao only
     * resolves the members who already own a conflicting link.
     */
    @Resource
    private CpUserSyncDao cpUserSyncDao;


    /**
     * 获取短信验证码
     */
    @GetMapping("/getvcode")
    public R getvcode(@RequestParam String account,@RequestParam String sysid, HttpServletRequest request) throws Exception {
        // Any exception in building or sending the request ends as an error result carrying its
        // message rather than propagating.
        try {
            IntegrateOutsysInfoEntity integrateOutsysInfo = IntegrateCacheUtil.getIntegrateOutsysInfoCache(sysid,true);
            // Adds a slash only when the base URL lacks one, so bases ending in "app" and "app/"
            // both give "app/api/hrm/gzh/sendyzm"; the account is URL-encoded as the mobile
            // parameter.
            String getCodeUrl = integrateOutsysInfo.getSysUrl()+ (StringUtils.defaultIfBlank(integrateOutsysInfo.getSysUrl(),"").endsWith("/") ?"":"/")+ "api/hrm/gzh/sendyzm?mobile="+encodeParam(account);
            HttpHeaders headers = EcologyUtils.getEcValidateHeader(integrateOutsysInfo);
            JsonNode json = HttpClientUtils.getForJson(getCodeUrl,(MultiValueMap<String,String>)null, headers);
            // Logged at error level on every request, whatever the outcome.
            logger.error("获取短信码，账号："+account);
            // Success is read from the boolean status field of the reply; otherwise its msg text
            // becomes the error.
            if (HttpClientUtils.getBoolen(json, "status")) {
                return R.ok();
            }else  {
                return R.error( HttpClientUtils.getStr(json, "msg"));
            }
        }catch (Exception e) {
            logger.error(e.getMessage(),e);
            return R.error("获取短信码异常："+e.getMessage());
        }
    }

    /**
     * Binds the base user of the current session and returns the result of the whole flow
     * unchanged.
     */
    @PostMapping("/bind")
    @ResponseBody
    public R bind(@RequestBody LoginVo vo,HttpServletRequest request) throws Exception {
        //用户绑定到第三方系统
        return bindingIntegrateUserByLogin(vo,getBaseUser(),request);
    }

    /**
     * Requires a sysid (71006 otherwise), a cached system and a base user of type 6 (7001
     * otherwise), and a cached member for that user (7057 otherwise) before delegating.
     */
    public  R bindingIntegrateUserByLogin(LoginVo vo,SysBaseUserEntity baseUser,HttpServletRequest request) throws Exception{
        if(StringUtils.isBlank(vo.getSysid())){
            return ErrcodeUtil.getR(71006);
        }
        IntegrateOutsysInfoEntity sysinfo = IntegrateCacheUtil.getIntegrateOutsysInfoCache(vo.getSysid(),true);
        if(sysinfo != null && baseUser.getUserType().intValue() == 6){
            CpUserEntity cpUser = CpCacheUtil.getUserCacheByBaseUserId(baseUser.getId(),true);
            if(cpUser == null){
                logger.error("集成企业号成员绑定失败，成员不存在或已删除:基础用户id为："+baseUser.getId()+",对应的cpuser不存在");
                return ErrcodeUtil.getR(7057);
            }
           return bindingIntegrateUser(vo,cpUser,sysinfo);
        }else{
            return ErrcodeUtil.getR(7001);
        }
    }

    /**
     * An existing link for this member and system returns success at once without contacting the
     * external system, so a repeat bind never re-checks the code.
     */
    public R bindingIntegrateUser(LoginVo vo,CpUserEntity cpUser,IntegrateOutsysInfoEntity sysinfo) throws Exception {
        JsonNode loginJson;
        String cpUserId = cpUser.getId();
        int recordCount = cpUserSyncDao.checkExistUserAccount(cpUserId, sysinfo.getId());
        if (recordCount > 0) {
            return R.ok();
        } else {
            // The login id is sent as the mobile number and the captcha text as the SMS code.
            loginJson = loginIntegrateByLoginIdAndPwd(vo.getLoginid(), vo.getPassword(), vo, sysinfo,0, "", vo.getCaptcha_text());
            String userid = HttpClientUtils.getStr(loginJson,"userid");
            // A reply without userid counts as a failed code check, and the whole reply is
            // returned in the message.
            if (StringUtils.isBlank(userid)) {
                logger.error("SysBaseUserServiceImpl - loginVerifyByJCEcology :获取集成系统登录验证失败：,loginJson"+loginJson+"loginid"+vo.getLoginid());
                return R.error("验证码校验失败：" + loginJson.toString());
            }

            //如果存在不能新增就提示
            if(BaseSettingUtils.ifExistAccountNotInsert()){
                List<String> baseUserIdByOutSysUserPrimaryKey = cpUserSyncDao.getBaseUserIdByOutSysUserPrimaryKey(userid,sysinfo.getId(),cpUser.getCpCorpId());
                if(baseUserIdByOutSysUserPrimaryKey.size() != 0){
                    String[] userIds = new String[baseUserIdByOutSysUserPrimaryKey.size()];
                    for (int i = 0; i <baseUserIdByOutSysUserPrimaryKey.size() ; i++) {
                        userIds[i] = baseUserIdByOutSysUserPrimaryKey.get(i);
                    }
                    List<CpUserEntity> cpUsers = cpUserDao.getCpUsers(userIds);
                    StringBuilder opneuderIds = new StringBuilder();
                    for (CpUserEntity cpUserEntity : cpUsers) {
                        opneuderIds.append(",");opneuderIds.append(cpUserEntity.getOpenUserId());
                    }
                    // Each id is prefixed with a comma, so dropping the first character leaves
                    // "u1,u2"; the length check covers an empty member list.
                    if(opneuderIds.length() > 0){
                        opneuderIds.deleteCharAt(0);
                    }
                    return  R.error(502,"账号已跟" +opneuderIds.toString()+"建立了关联关系");
                }
            }


            CpUserAccountEntity cpUserAcount = new CpUserAccountEntity();
            cpUserAcount.setCpUserId(cpUserId);
            cpUserAcount.setOutsysId(sysinfo.getId());
            cpUserAcount.setOutsysUserId(userid);
            cpUserAcount.setOutsysUserName(HttpClientUtils.getStr(loginJson,"lastname"));
            cpUserAcount.setStatus(1);
            cpUserAcount.setTenantId(sysinfo.getTenantId());
            // An older link for this member and system is deleted and its conversion cache cleared
            // before the insert, so a member keeps one link per system.
            List<CpUserAccountEntity> relevens = cpUserSyncDao.getCpUserAccountByOutsysIdAndCpUserIdForCleanCache(sysinfo.getId(), cpUserId);
            if (relevens != null && relevens.size() > 0) {
                cpUserSyncDao.deleteRelevanceOfCpUserId(sysinfo.getId(), cpUserId);
                CpIdConvertUtils.clearAuthFieldConvertCache(cpUser.getCpCorpId(), sysinfo.getId(), cpUserId, userid, cpUser.getMobile());
            }
            cpUserSyncDao.addRelevanceOfUser(cpUserAcount);
            ManageLogEntity manageLog = new ManageLogEntity(cpUser.getBaseUserId(), cpUser.getUserName(), cpUser.getId(), cpUser.getUserName(), 6, 61, 6127,
                    "用户在企业号使用账号密码登录维护绑定关系：" + cpUser.getUserName() + "-->" + cpUserAcount.getOutsysUserName() + "(" + userid + ")", "POST", "前端登录请求LoginVo：" + new ObjectMapper().writeValueAsString(vo).toString(), "127.0.0.1",  sysinfo.getTenantId());
            // Corp details are attached to the log only when the setting to show them is enabled.
            if(BaseSettingUtils.isEnableCorpInfoInLogPage()){
                CpCorpEntity cpCorpEntity = CpCacheUtil.getCpCorpCache(cpUser.getCpCorpId(),true);
                LogUtils.doManageLog(manageLog,cpCorpEntity);
            }else{
                LogUtils.doManageLog(manageLog);
            }

            return R.ok();
        }
    }
    /**
     * Posts the validation parameters to the verify endpoint with mobile and code URL-encoded in
     * the query, and returns the raw JSON. Any failure becomes an EMException with code 7009 and
     * the URI in its message. The reply is logged only when the sync-log setting is "2".
     */
    public JsonNode loginIntegrateByLoginIdAndPwd(String loginid, String password, SafeVo safeVo, IntegrateOutsysInfoEntity integrateOutsysInfo, int isLogin, String ip, String smscode){
        Map<String, Object> params = EcologyUtils.getEcValidateParam(integrateOutsysInfo);
        String loginUri = integrateOutsysInfo.getSysUrl()+ (StringUtils.defaultIfBlank(integrateOutsysInfo.getSysUrl(),"").endsWith("/") ?"":"/")+ "api/hrm/gzh/yzyzm?mobile="+encodeParam(loginid)+"&yzm="+encodeParam(smscode);
        try {
            //1.发送请求，获取协同用户信息
            HttpHeaders headers = EcologyUtils.getEcValidateHeader(integrateOutsysInfo);
            JsonNode json = HttpClientUtils.postForJson(loginUri, (Object) params, headers);
            if (StringUtils.isNotBlank(BaseSettingUtils.getIsLogSyncOauserDate()) && BaseSettingUtils.getIsLogSyncOauserDate().equals("2")) {
                logger.info("根据用户名和密码登录 ，地址：" + loginUri + ",返回：" + json);
            }
            return json;
        } catch (Exception e) {
            logger.error("SysBaseUserServiceImpl - loginVerifyByJCEcology :获取集成系统登录验证错误：loginUri：" + loginUri + ",error:" + e.getMessage());
            throw new EMException(ErrcodeUtil.getErrcode(7009).getErrmsg() + loginUri + ",error:" + e.getMessage(), 7009);
        }
    }

    /**
     * Encodes as UTF-8 form data, so a space becomes "+", and a null value becomes the text "null"
     * through String.valueOf; since UTF-8 is always supported, the catch exists only for the
     * checked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }



}
