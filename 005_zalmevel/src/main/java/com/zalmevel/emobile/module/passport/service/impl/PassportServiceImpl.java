/*
 * Handles the login lifecycle: one-time verify tokens, login-token creation with its gate checks,
 * the login response, device binding, logout, ET ticket and ETEAMSID logins, token-based mobile
 * login, and the first-install password. The main path is createLoginToken, which checks client
 * tag, host, OS version, licence, login right, status, device binding and concurrent access. It
 * then builds the token extra map, calls the token service, writes an access log and hands off to
 * createLoginResult to fill response fields. Device verification stores an "@BINDTOKEN_" entry in
 * the default cache in judgeUnBindDeviceTip, which doDeviceBind later reads back. The install
 * password is shared through the "initpwd" cache key and a config/init.txt backup, while
 * isFirstInstall and getDaysSinceLastUpdatePwd share the update-password record.
 */
package com.zalmevel.emobile.module.passport.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.constant.TokenExtraConsts;
import com.zalmevel.emobile.api.util.BaseUserUtil;
import com.zalmevel.emobile.common.util.CommUtils;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.AvatarUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.CpTypeUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.EteamHttpRequestUtil;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.HrmClientSettingUtil;
import com.zalmevel.emobile.core.util.HrmIdConvertUtils;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.core.util.cache.AuthCacheUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.cp.service.CpAgentService;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;
import com.zalmevel.emobile.module.hrm.service.HrmUserSyncService;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.integrate.service.IntegrateOutsysInfoService;
import com.zalmevel.emobile.module.log.entity.AccessLogEntity;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.service.LogService;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;
import com.zalmevel.emobile.module.passport.dao.PassportDao;
import com.zalmevel.emobile.module.passport.entity.DeviceLoginVerifyBindEntity;
import com.zalmevel.emobile.module.passport.entity.UpdatePasswordRecord;
import com.zalmevel.emobile.module.passport.service.CustomPassportService;
import com.zalmevel.emobile.module.passport.service.PassportService;
import com.zalmevel.emobile.module.passport.util.ChinaMobileRequestUtil;
import com.zalmevel.emobile.module.setting.entity.SettingHrmDataInterfaceEntity;
import com.zalmevel.emobile.module.setting.service.SettingHrmRightService;
import com.zalmevel.emobile.module.sms.util.VCodeUtils;
import com.zalmevel.emobile.module.sys.dao.SysConfigDataDao;
import com.zalmevel.emobile.module.sys.dao.SysLoginSettingDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserDeviceRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseuserDeviceEntity;
import com.zalmevel.emobile.module.sys.entity.SysClickLoginSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;
import com.zalmevel.emobile.module.sys.entity.SysVerifyTokenEntity;
import com.zalmevel.emobile.module.sys.service.SysAdminSeparationService;
import com.zalmevel.emobile.module.sys.service.SysBaseUserService;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;
import com.zalmevel.emobile.module.sys.service.SysConcDominateService;
import com.zalmevel.emobile.module.sys.service.SysDeviceLoginService;
import com.zalmevel.emobile.module.sys.service.SysFaceSettingService;
import com.zalmevel.emobile.module.sys.service.SysLangDataService;
import com.zalmevel.emobile.module.sys.service.SysLoginSettingService;
import com.zalmevel.emobile.module.sys.service.SysTenantService;
import com.zalmevel.emobile.module.sys.vo.LoginVo;
import com.zalmevel.emobile.module.sys.vo.SafeVo;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 通行证业务实现
 */
@Service
public class PassportServiceImpl implements PassportService {

    /**
     * Persists verify tokens and update-password records; verify tokens are also mirrored in
     * AuthCacheUtils, so both stores must be kept in step.
     */
    @Resource
    private PassportDao passportDao;

    @Resource
    @Lazy
    private SysTenantService sysTenantService;

    @Resource
    @Lazy
    private SysBaseUserService sysBaseUserService;

    @Resource
    private SysBaseUserTokenService sysBaseUserTokenService;

    @Resource
    private SettingHrmRightService settingHrmRightService;

    @Resource
    private SysLoginSettingService sysLoginSettingService;

    @Resource
    private SysLangDataService sysLangDataService;

    @Resource
    private SysFaceSettingService sysFaceSettingService;

    /**
     * Used three ways: hasLicenseRight and doAccess gate a login, and resetAccessCache refreshes
     * access state once the token exists.
     */
    @Autowired
    @Lazy
    private SysConcDominateService sysConcurrencyDominateService;

    /**
     * Direct DAO access for device listing, binding changes and bound-device counting, alongside
     * the higher-level sysLoginSettingService used during login checks.
     */
    @Resource
    private SysLoginSettingDao loginSettingDao;

    @Resource
    @Lazy
    private IntegrateOutsysInfoService integrateOutsysInfoService;

    @Resource
    private HrmUserSyncService hrmUserSyncService;

    @Resource
    private CpAgentService cpAgentService;

    @Resource
    private LogService logService;

    @Resource
    @Lazy
    private HrmDeptService hrmDeptService;

    @Resource
    @Lazy
    private HrmTagService hrmTagService;

    // 如果有定制的认证接口,则将它注入进来
    @Autowired(required = false)
    private CustomPassportService customPassportService;

    @Resource
    @Lazy
    private SysAdminSeparationService adminSeparationService;

    @Resource
    private SysDeviceLoginService sysDeviceLoginService;

    /**
     * Instance logger shared by every method here; some messages mask tokens before they are
     * logged.
     */
    protected Logger logger = LoggerFactory.getLogger(PassportServiceImpl.class);

    /**
     * Creates a one-time verify token that expires five minutes after creation, for example
     * created 10:00:00 and expiring 10:05:00. Status 1 is the only status checkVerifyToken
     * accepts. The token is written to the cache first and then saved through the DAO inside the
     * transaction.
     */
    @Override
    @Transactional
    public String createSysVerifyCode(String tenantId) throws Exception {
        SysVerifyTokenEntity toekn = new SysVerifyTokenEntity();
        Calendar c = Calendar.getInstance();
        toekn.setCreateTime(c.getTime());
        // 注册过期时间,5分钟
        c.add(Calendar.MINUTE, 5);
        toekn.setExpireTime(c.getTime());
        toekn.setStatus(1);
        toekn.setTenantId(tenantId);
        String verifyToken = IdUtils.getUuidByJdk();
        toekn.setVerifyToken(verifyToken);
        AuthCacheUtils.makeVerifyTokenCache(toekn); // 更新缓存
        passportDao.saveSysVerifyCode(toekn);
        return verifyToken;
    }

    /**
     * Consumes a verify token in a single use: the cache is read first and the DB second, and the
     * token is marked status 3 and evicted before any validity check. An expired token therefore
     * gets 42003 on its first check. Any later check finds status 3 in the DB and gets 91011.
     */
    @Override
    @Transactional
    public R checkVerifyToken(String verifyToken) throws Exception {
        // A blank token returns 41008 at once, without touching the cache or the DB.
        if (StringUtils.isBlank(verifyToken)) {
            return ErrcodeUtil.getR(41008);
        }
        // 先从缓存中查找
        SysVerifyTokenEntity codeEntity = AuthCacheUtils.getVerifyTokenCache(verifyToken);
        if (codeEntity == null) {
            // 缓存中不存在,则从db中查找
            codeEntity = passportDao.getSysVerifyCodeByVerifyToken(verifyToken);
        }

        if (codeEntity == null) {
            return ErrcodeUtil.getR(91011);
        }

        // 验证存在后，立刻更新为已使用，并删除缓存,防止并发攻击
        passportDao.updateSysVerifyCodeStatus(verifyToken, 3);
        AuthCacheUtils.removeVerifyTokenCache(verifyToken);

        // Expiry is tested before status, so a token that is both expired and already used reports
        // 42003, not 91011.
        if (codeEntity.getExpireTime().getTime() < System.currentTimeMillis()) {
            return ErrcodeUtil.getR(42003);
        }
        if (codeEntity.getStatus() != 1) {
            return ErrcodeUtil.getR(91011);
        }
        return R.ok();
    }

    @Override
    public R createLoginToken(SysBaseUserEntity user, SafeVo safe, int login_mode, String agent, String ipAddr,
            HttpServletRequest request) throws Exception {
        // Convenience overload: delegates with no token params and no response object.
        return this.createLoginToken(user, null, safe, login_mode, agent, ipAddr, request, null);
    }

    @Override
    public R createLoginToken(SysBaseUserEntity user, SafeVo safe, int login_mode, String agent, String ipAddr,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same as the previous overload, but forwards the response to the full method.
        return this.createLoginToken(user, null, safe, login_mode, agent, ipAddr, request, response);
    }

    /**
     * 当前客户端版本是否允许登录此系统
     */
    private boolean isClienttagEqual(String requestClienttag) {
        String appEmclienttag = BaseSettingUtils.getAppEmclienttag();
        if (StringUtils.isNotBlank(appEmclienttag) && StringUtils.isNotBlank(requestClienttag)) {
            String appEmclienttagArry[] = appEmclienttag.split(",");
            boolean isEqual = false;
            for (String tag : appEmclienttagArry) {
                if (requestClienttag.equals(tag)) {
                    isEqual = true;
                    break;
                }
            }
            if (!isEqual) {
                logger.error("当前客户端版本不允许登录此系统：配置可登录包名-" + appEmclienttag + ",当前客户端包名-" + requestClienttag);
            }

            return isEqual;
        }

        return true;
    }

    @Override
    public R createLoginToken(SysBaseUserEntity user, Map<String, Object> tokenParams, SafeVo safe, int login_mode,
            String agent, String ipAddr, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Normalises the caller's SafeVo in place: any login type other than 2 becomes 1, and
        // every later branch and the stored token rely on this.
        if (safe.getLogin_type() != 2) { // 非2的登录类型统一按1处理
            safe.setLogin_type(1);
        }
        // login_mode为8时跳过登录校验
        if (8 != login_mode) {
            if (safe.getLogin_type() == 1) {
                /**
                 * 掌上应用区分官方与定制接口登录允许检测
                 */
                if (!this.isClienttagEqual(request.getHeader("emclienttag"))
                        && safe.getClient_type() != 4) {
                    return R.error(99, "当前客户端版本不允许登录此系统");
                }
                // For client type 1, the lowercased server name is searched as a substring of the
                // forbidden-URL setting. With "hosta,hostb" configured, a request to "HostB" is
                // rejected. A bare "host" is rejected too, because it is a substring of that
                // setting.
                if (safe.getClient_type() == 1) {
                    /**
                     * 决定禁用的pc网页类型,是否可以登录
                     */
                    String forbidUrl = BaseSettingUtils.getForbidEMPcUrl();
                    String severName = request.getServerName();
                    if (StringUtils.isNotBlank(forbidUrl) && StringUtils.isNotBlank(severName)) {
                        if (forbidUrl.contains(severName.toLowerCase())) {
                            return R.error(99, "当前环境不允许登录此系统");
                        }
                    }
                }
                // 登录时进行系统版本检测
                if (StringUtils.isNotBlank(safe.getOs_version()) && (safe.getClient_type() == 2
                        || safe.getClient_type() == 3
                        || safe.getClient_type() == 6)) {
                    try {
                        String sVersionStr = safe.getOs_version().replaceAll(" ", "");
                        String refusedVersion = "";
                        if (safe.getClient_type() == 2) {
                            refusedVersion = BaseSettingUtils.getRefusedLoginOsversionOfIos();
                        } else if (safe.getClient_type() == 3) {
                            sVersionStr = CommUtils.androidOsRevise(sVersionStr);
                            refusedVersion = BaseSettingUtils.getRefusedLoginOsversionOfAnd();
                        } else if (safe.getClient_type() == 6) {
                            refusedVersion = BaseSettingUtils.getRefusedLoginOsversionOfHm();
                        }
                        if (StringUtils.isNotBlank(sVersionStr) && StringUtils.isNotBlank(refusedVersion)) {
                            if (-1 == CommUtils.compareVersion(sVersionStr, refusedVersion)) {
                                return R.error(99, "当前系统版本低于" + refusedVersion + "，请升级版本 ");
                            }
                        }
                    } catch (Exception e) {
                        logger.error("登录操作系统最低版本控制错误：" + e.getMessage(), e);
                    }
                }
                // The licence check runs before any per-user check; a non-zero result from it is
                // returned unchanged to the caller.
                R logintr = this.sysConcurrencyDominateService.hasLicenseRight(safe.getClient_type(),
                        safe.getClient_type_new(), user);
                if (logintr.getErrorCode() != 0) {
                    return logintr;
                }

                // 检查绑定限制
                if (new Integer(1).equals(user.getUserType())) { // 员工用户登录,只有常规员工登录,做限制
                    boolean hasLoginRight = this.settingHrmRightService.hasLoginRightForBaseUserId(user.getId(),
                            safe.getClient_type());
                    if (!hasLoginRight) {
                        return ErrcodeUtil.getR(192);
                    }
                    // Status must be exactly 1 here; users with any other status are refused with
                    // 199 even if they have login right.
                    if (user.getStatus() != 1) {
                        return ErrcodeUtil.getR(199);
                    }
                    // 按客户端类型判断是否进行设备验证
                    if (sysLoginSettingService.judgeSupportDeviceBindByClientType(safe.getClient_type())) {
                        R bindr = this.doDeviceBindCheck(safe, user, request);
                        if (bindr.getErrorCode() != 0) {
                            return bindr;
                        }
                    }
                }

                // 当登录方式为7,第三方应用类型为1,开启了跳过配置,并且请求参数type满足条件时
                // 则不进行此次登录是否具有授权数接口判断
                boolean skipConcDominate = (7 == login_mode
                        && 1 == CpTypeUtil.getCpType(safe.getClient_type(), user).intValue()) && "1"
                                .equals(ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.concDomin.wx.skip"))
                        && ("3".equals(request.getParameter("type")) && "5".equals(request.getParameter("type")));

                // When the skip flag is false, doAccess decides whether another concurrent session
                // is allowed, and its error is returned as-is.
                if (!skipConcDominate) {
                    // 内部用户登录，才需要用户授权控制
                    R conr = this.sysConcurrencyDominateService.doAccess(safe.getClient_type(), null, user);
                    if (conr.getErrorCode() != 0) {
                        return conr;
                    }
                } else {
                    logger.info("企业微信扫码登录，跳过授权数控制：" + user.getId());
                }
            } else { // 非系统管理员不允许此类登录
                // Login type 2 is refused with 176 only when issysadmin is present and not 1; a
                // null flag is not rejected by this check.
                if (user.getIssysadmin() != null && user.getIssysadmin().intValue() != 1) {
                    return ErrcodeUtil.getR(176);
                }
            }
        }

        /***************************************************************************************************************
         * 设置登录响应数据
         */
        agent = StringUtils.defaultIfBlank(safe.getUser_agent(), agent);

        // isOffline is false only for user type 6. Push messaging starts with the same value. For
        // a sub-account (account_type 2) with the sub-account-close-msg setting on, both are
        // forced false. For example, user type 1 logging in as a sub-account gets ENABLE_PUSH_MSG
        // false, and createToken receives isOffline false.
        boolean isOffline = user.getUserType() == null || user.getUserType().intValue() != 6;

        // 企业多开模式：如果当前不是主账号，则禁用消息功能。
        boolean enablemsg = isOffline;
        if (BaseSettingUtils.isSubAccountCloseMsg() && (safe.getAccount_type() != null)
                && safe.getAccount_type().intValue() == 2) {
            enablemsg = false;
            logger.info("当前登录用户为子账号：" + user.getUserName() + "-" + user.getId() + ",消息功能禁用");
            isOffline = false;
        }

        // Looks up the HR user record for tenant "1". The result may be null, and both the
        // interface lookup and createLoginResult accept null.
        HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(user.getId(), "1", true);

        // These entries become the token's extra map. getUserDeviceList and deviceBind later read
        // "device_id" back from it, so the key name must stay in sync with them.
        Map<String, Object> extra = new HashMap<>();
        extra.put("device_id", StringUtils.defaultIfBlank(safe.getDevice_id(), ""));
        extra.put(TokenExtraConsts.IP, ipAddr);
        extra.put(TokenExtraConsts.ENABLE_PUSH_MSG, enablemsg); // 放入配置
        extra.put("login_mode", login_mode);

        Map<String, Object> loginOaUserDetail = null;
        // A remote user detail is fetched only for login type 1 when the org setting is 2 and an
        // HR user exists. A successful lookup is stored in the token extra and later overrides
        // local name and avatar in createLoginResult.
        if (safe.getLogin_type() == 1) {
            // 获取第三方接口设置信息
            SettingHrmDataInterfaceEntity hrmDataInterface = HrmClientSettingUtil
                    .getHrmDataInterface("1");
            if ((hrmDataInterface != null) && (hrmDataInterface.getOrgSet() != null)
                    && 2 == hrmDataInterface.getOrgSet().intValue()
                    && hrmUser != null) {
                loginOaUserDetail = this.adjustLoginUserInfoFromInterface(hrmDataInterface.getOrgOutsysid(), hrmUser,
                        safe.getLang_type(), hrmDataInterface.getTenantId(), request);
                if (loginOaUserDetail != null) {
                    extra.put("oaUserDetail", loginOaUserDetail);
                }
            }
        }

        if (StringUtils.isNotBlank(safe.getServer_url())) {
            extra.put(TokenExtraConsts.EM_SERVER_URL, safe.getServer_url());
        }
        if (StringUtils.isNotBlank(safe.getClient_version())) {
            extra.put(TokenExtraConsts.CLIENT_VERSION, safe.getClient_version());
        }

        /*****************************************************************************************************
         * 创建令牌信息
         */

        R r = this.sysBaseUserTokenService.createToken(user, tokenParams, safe.getCdata(), safe.getLogin_type(),
                safe.getLang_type(), safe.getClient_type(), extra, isOffline, safe, request);
        if (r.getErrorCode() != 0) {
            return r; // 出错后直接返回
        }

        String accessToken = ObjectUtils.toString(r.get("access_token"));

        // 生成用户访问日志
        AccessLogEntity log = new AccessLogEntity(user.getId(), user.getUserName(), user.getStatus(), "login",
                accessToken, safe.getLogin_type(), login_mode, safe.getClient_type(), safe.getClient_version(),
                safe.getDevice_id(), safe.getLang_type(), safe.getOs_version(), safe.getClient_model(), agent, 0, "ok",
                ipAddr, new Date());
        LogUtils.doAccessLog(log);

        return this.createLoginResult(r, safe, agent, user, hrmUser, loginOaUserDetail, request);

    }

    /**
     * 执行登录设备验证
     */
    @SuppressWarnings("unchecked")
    private R doDeviceBindCheck(SafeVo safe, SysBaseUserEntity user, HttpServletRequest request) throws Exception {
        SysLoginSettingEntity setting = SysCacheUtils.getLoginSetting();
        // The exempt list must be comma-wrapped, because the check looks for ",id,". With ",7,9,"
        // user 9 is exempt; with "7,9" user 7 is not. A blank setting becomes ",", which exempts
        // nobody.
        String unDeviceUsers = StringUtils.defaultIfBlank(BaseSettingUtils.getUnDeviceUsers(), ",");
        // 记录登录设备(记录)
        sysLoginSettingService.recordLoginDevice(safe, user, 0);
        if (setting != null && setting.getEnableDeviceBind() != null
                && new Integer(1).equals(setting.getEnableDeviceBind())
                && (!(unDeviceUsers.contains("," + user.getId() + ",")))) {
            // 开启了设备绑定验证
            if (StringUtils.isBlank(safe.getDevice_id())) {
                return R.error(177, ErrcodeUtil.getR(605, safe.getLang_type()).getErrorMsg());
            }
            // 尝试绑定设备
            HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(user.getId(), setting.getTenantId(), true);
            // 受限人员
            if (this.judgeDeviceRight(setting.getDeviceRightEntities(), setting.getRightType(), hrmUser,
                    setting.getTenantId())) {
                List<String> devices = sysLoginSettingService.getHasBindDevicesByBaseUserId(user.getId(),
                        safe.getClient_type());
                /**
                 * 是否是当前的绑定设备,如果是,就放开,允许登录
                 */
                boolean isCuerrBind = (devices != null) && devices.contains(safe.getDevice_id());
                boolean enableBindCover = new Integer(1).equals(setting.getEnableBindCover());
                if (!isCuerrBind) {
                    // 当绑定数量超过的时候,不允许登录
                    if (devices != null && !devices.contains(safe.getDevice_id())) {
                        // 如果当前不在绑定数量中,就判断是否超限,如果超限,就拦截
                        Integer deviceBindLimit = setting.getDeviceBindLimit();
                        // Example: limit 2 with devices d1 and d2 bound, logging in from d3, gives
                        // 2 >= 2. This is refused with 606 unless both bind-cover and bind-verify
                        // are on. In that case the flow goes on to verification, and doDeviceBind
                        // later unbinds the earliest device.
                        if ((deviceBindLimit != null) && (deviceBindLimit > 0)
                                && (devices.size() >= deviceBindLimit)) {
                            logger.debug("设备绑定,一个账号绑定多少设备-{}", deviceBindLimit);
                            // 如果在没有开启覆盖或者开启覆盖但是登录时不验证,则直接拒绝登录
                            if (!enableBindCover || !new Integer(1).equals(setting.getEnableBindVerify())) {
                                return R.error(177,
                                        ErrcodeUtil.getJoinR(safe.getLang_type(), 606,
                                                new Object[] { safe.getDevice_id() }).getErrorMsg());
                            }
                            logger.debug("开启设备绑定覆盖，允许新设备绑定验证，绑定时将覆盖最早绑定的设备");
                        }
                    }
                    // 判定设备已绑账户数限制，防止大批量创建账号，将一个设备绑定到多个账号。
                    Integer loginIdBindLimit = setting.getIsDeviceBind();
                    if (loginIdBindLimit != null && loginIdBindLimit > 0) {
                        Integer loginIdCount = sysLoginSettingService.getDeviceCountByDeviceId(safe.getDevice_id());
                        if (loginIdCount != null && loginIdCount >= loginIdBindLimit) {
                            logger.debug("设备绑定,一个设备被多少账号绑定-{},当前设备绑定的账号数量有-{}", loginIdBindLimit,
                                    loginIdCount);
                            return R.error(177,
                                    ErrcodeUtil.getJoinR(safe.getLang_type(), 607,
                                            new Object[] { safe.getDevice_id() }).getErrorMsg());
                        }
                    }
                    // With auto-bind on and no bound devices, the current device is recorded with
                    // flag 1 and the login proceeds. Otherwise an unbound device is sent to
                    // judgeUnBindDeviceTip, which returns the verification prompt.
                    if (new Integer(1).equals(setting.getEnableAutoBind())
                            && (devices == null || devices.size() < 1)) {
                        // 如果为开启自动绑定 在没有设备记录的情况下则 插入设备并验证
                        sysLoginSettingService.recordLoginDevice(safe, user, 1);
                    } else if (!devices.contains(safe.getDevice_id())) {
                        // 如果设备当前是未绑定,需要进行验证
                        return this.judgeUnBindDeviceTip(setting, devices, safe, user, request);
                    }
                }
            }
        }

        return R.ok();
    }

    /**
     * 创建登录结果，会进行登录缓存更新操作
     */
    @SuppressWarnings("unchecked")
    public R createLoginResult(R r, SafeVo safe, String agent, SysBaseUserEntity user, HrmUserEntity hrmUser,
            Map<String, Object> loginOaUserDetail, HttpServletRequest request) throws Exception {
        // For client type 4, OS, browser and version are derived from the user agent and settings.
        // This happens before the manage log serialises safe, so the log contains the derived
        // values.
        if (safe.getClient_type() == 4) {
            safe.setOs_version(WebUtils.getOsInfo(agent));
            safe.setClient_model(WebUtils.getBrowserInfo(agent));
            safe.setClient_version(BaseSettingUtils.getVersion());
        }

        r.put("base_user_id", user.getId());
        r.put("base_nick_name", user.getNickName());
        r.put("gender", user.getGender());
        r.put("issysadmin", user.getIssysadmin());
        r.put("status", user.getStatus()); // 账号有效状态

        // The token and language are copied onto the user entity so that the face-login check, the
        // access-cache reset and the audit log see this session.
        user.setLoginType(safe.getLogin_type());
        user.setAccessToken(r.get("access_token") + "");
        user.setLangType(safe.getLang_type());

        if (user.getUserType().intValue() == 1 && safe.getLogin_type() == 2) {
            // 管理端登录，返回管理配置信息

            // 是否显示门户菜单
            r.put("enable_portal", BaseSettingUtils.getEnablePortal());

            // 是否支持clienttask_setting
            r.put("enable_clienttask_setting", BaseSettingUtils.getEnableClienttaskSetting());

            // 是否启用本地化配置
            r.put("enable_loacl_config", BaseSettingUtils.getEnableLoaclConfig());

            // 首次登录标识，固定为0
            r.put("first_login", 0);

            // 是否开启分权密码
            r.put("separation_pwd", BaseSettingUtils.enableseparationPwd());

            // 机器人聊天启用状态
            r.put("hasRobot", BaseSettingUtils.getEnableRobot());

            // hasE10 is 1 whenever an E10 integration exists, including a disabled one.
            r.put("hasE10",
                    IntegrateCacheUtil.getE10IntegrateIncludeDisabled(false) != null ? 1 : 0);

            // 获取管理后台权限菜单
            r.put("menu_right", adminSeparationService.getRightMenu(user.getId()));

            // 是否启用选择子公司功能,配置控制
            r.put("enable_group_dept", BaseSettingUtils.getEnableGroupDept());

            // 是否显示红包
            r.put("enable_redpacket", BaseSettingUtils.getEnableRedpacket());

            // 是否是企业组织
            r.put("enable_hrm_organize", BaseSettingUtils.getEnableEditHrmOrganize());

            Map<String, String> mapper = SpringApplicationContext.getBean(SysConfigDataDao.class).getDDUrlMapping();
            // When no DD mapping is returned, a fixed client-menu path is used; a mapping without
            // "mapping_url" puts null.
            r.put("ddmenu_key", mapper != null ? mapper.get("mapping_url") : "/wxapi/wxclientmenu");

            String userName = sysLangDataService.getSetValueByDataIdAndLangTag(user.getId(),
                    "em_sys_base_user:user_name", "1", user.getLangType(), user.getUserName());
            r.put("base_user_name", userName);
            r.put("avatar", AvatarUtil.getUserAvatar(user.getAvatar(), userName, user.getGender(), user.getId()));

            // 是否支持监控
            int monitor = BaseSettingUtils.getEnableMonitor();
            if ("-1".equals(user.getId())) { // 超级管理员消息
                if (monitor == 2 || monitor == 3 || monitor == 4) {
                    r.put("enable_monitor", 1);
                }
                r.put("base_user_name", "超级管理员(消息)");
                r.put("avatar", AvatarUtil.getUserAvatar(user.getAvatar(), "超级管理员(消息)", user.getGender(), user.getId()));
            } else if ("1".equals(user.getId())) { // 平台超管
                if (monitor == 1 || monitor == 3 || monitor == 4) {
                    r.put("enable_monitor", 1);
                }
            }
            // 批量删除消息(默认为不支持)
            if (!SysCacheUtils.isEnablePushMsg()) {
                r.put("enable_delmsg", 0);
            } else {
                r.put("enable_delmsg", BaseSettingUtils.getEnableDelmsg());
            }

            // 只保存用户id、名称信息,兼容小程序(不支持的，需要进行接口查询)
            r.put("enable_onlySaveIdAndName", BaseSettingUtils.isHrmOnlySaveIdAndName() ? 1 : 0);

            SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
            r.put("sys_outer_url", baseSetting != null ? baseSetting.getSysOuterUrl() : "");

            // 记录log
            ManageLogEntity manageLog = new ManageLogEntity(user.getId(), user.getUserName(), user.getId(),
                    user.getUserName(), 1, 0, 0, "管理员登录", "POST",
                    new ObjectMapper().writeValueAsString(safe).toString(), WebUtils.getIpAddr(request),
                    "1");
            // 登陆日志
            LogUtils.doManageLog(manageLog);

            // 管理员登录
            AuditLogUtil.addManagerLoginLog(user, safe, r, request);
        } else {

            // Face-login requirements are merged into the response only for user type 1 on client
            // types other than 1 and 4.
            if (user.getUserType().intValue() == 1 && safe.getClient_type() != 1
                    && safe.getClient_type() != 4) {
                r.putAll(this.sysFaceSettingService.judgeNeedFaceLogin(user.getId(), user.getAccessToken(), request));
            }

            // Uses the access token that was set on the user entity above, so it must run after
            // setAccessToken.
            this.sysConcurrencyDominateService.resetAccessCache(safe.getClient_type(), user.getAccessToken(), user);

            // 接口返回的人员详情优先，否则使用本地人员名称与头像
            if (loginOaUserDetail != null) {
                r.putAll(loginOaUserDetail);
            } else {
                String baseUserName = sysLangDataService.getSetValueByDataIdAndLangTag(user.getId(),
                        "em_sys_base_user:user_name", "1", safe.getLang_type(), user.getUserName());

                r.put("avatar", AvatarUtil.getUserAvatar(user.getAvatar(), baseUserName, user.getGender(), user.getId()));
                r.put("base_user_name", baseUserName);
            }
            // Local work-condition values, editable (1), are used only when the remote detail did
            // not supply them. The remote detail adds these keys only when it has a non-blank icon
            // or text, and marks them with edit 0.
            if (!r.containsKey("work_cond_icon")) {
                String workCondIcon = user.getWorkCondIcon();
                String workCondTxt = user.getWorkCondTxt();

                r.put("work_cond_icon", workCondIcon);
                r.put("work_cond_txt", workCondTxt);
                r.put("work_cond_edit", 1);
            }

            // 注册消息推送
            if (StringUtils.isNotBlank(safe.getPush_token()) && BaseSettingUtils.getIsDisableMsg()) {
                String adpn = request.getHeader("adpn");
                MsgApiUtils.pushRegister(user.getId(), safe.getPush_token(), safe.getLang_type(),
                        safe.getPush_device_type(), adpn);
            }

        }

        // 返回穿透配置
        r.putAll(this.getThroughsetting(request));

        // 如果定制重写了认证接口,就交给它处理
        if (null != this.customPassportService) {
            try {
                this.customPassportService.customcreateLoginResult(r);
            } catch (UnsupportedOperationException e) {
            }
        }

        /**
         * 记录登录标记缓存
         */
        CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, "login_token_" + user.getId(), "add");

        return r;
    }

    /**
     * Fetches the login user's detail from the configured external system and maps it to response
     * keys. Each failure is logged and returns null: missing integration, unmapped user, empty
     * response, userlist not of size one, or any exception. The caller can therefore treat null
     * simply as "use local data".
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> adjustLoginUserInfoFromInterface(String orgOutsysid, HrmUserEntity hrmUser,
            String langTag, String tenantId, HttpServletRequest request) {
        try {
            langTag = StringUtils.defaultIfBlank(langTag, "zh");
            // 获取设置的第三方管理信息
            IntegrateOutsysInfoEntity info = IntegrateCacheUtil.getIntegrateOutsysInfoCache(orgOutsysid, true);
            if (info == null) {
                logger.error("根据id获取OA人员详情数据 /login/createToken 错误：配置的集成系统id不存在或已删除");
                return null;
            }
            // 请求人员信息
            String oaUserId = HrmIdConvertUtils.AuthHrmUserId2OutSysUserId(info.getId(), hrmUser.getId(), true);
            if (StringUtils.isBlank(oaUserId)) {
                logger.error("根据id获取OA人员详情数据 /login/createToken 错误：未同步的登录用户,hrmUserId：" + hrmUser.getId());
                return null;
            }
            // 根据接口解析数据
            JsonNode responeJson = integrateOutsysInfoService.getUserInfoClientFromInterface(info, oaUserId, oaUserId,
                    langTag);
            if (responeJson == null) {
                logger.error("根据id获取OA人员详情数据 /login/createToken 错误：人员信息OA数据返回为空，oaUserId："
                        + oaUserId + ",id :" + oaUserId);
                return null;
            }

            // 解析人员列表
            if ((responeJson.get("userlist") != null) && (responeJson.get("userlist").isArray())
                    && (responeJson.get("userlist").size() == 1)) {
                // 取第一个数据
                ObjectMapper mapper = new ObjectMapper();
                // The JSON node is serialised and read back as a plain Map so that its values can
                // be copied into the response map.
                String jsonString = mapper.writeValueAsString(responeJson.get("userlist").get(0));
                Map<String, Object> result = mapper.readValue(jsonString, Map.class);
                // 默认男性
                int gender = 1;
                // 0-女,1-男
                if (result.get("gender") != null && RegexUtil.isNumeric(result.get("gender").toString())) {
                    gender = Integer.parseInt(result.get("gender").toString());
                    // 需要进行编码统一0-未知,1-男,2-女
                    if (gender == 0) {
                        gender = 2;
                    }
                }

                Map<String, Object> r = new HashMap<String, Object>();
                r.put("gender", gender);

                r.put("name_simple_pingyin", result.get("name_simple_pingyin"));
                r.put("name_full_pingyin", result.get("name_full_pingyin"));

                // The same pinyin values are also written under "base_"-prefixed keys, so both key
                // sets appear in the login response.
                r.put("base_name_simple_pingyin", result.get("name_simple_pingyin"));
                r.put("base_name_full_pingyin", result.get("name_full_pingyin"));

                r.put("base_user_name", result.get("name"));
                r.put("avatar", result.get("avatar"));

                String workCondIcon = ObjectUtils.toString(result.get("work_cond_icon"));
                String workCondTxt = ObjectUtils.toString(result.get("work_cond_txt"));

                // Work-condition keys are added only when either value is non-blank. Edit 0 marks
                // them as remote-controlled and stops createLoginResult from overwriting them with
                // local values.
                if (StringUtils.isNotBlank(workCondIcon) || StringUtils.isNotBlank(workCondTxt)) {
                    r.put("work_cond_icon", workCondIcon);
                    r.put("work_cond_txt", workCondTxt);
                    r.put("work_cond_edit", 0);
                }

                return r;
            } else {
                logger.error("根据id获取OA人员详情数据 /login/createToken 错误：responeJson : " + responeJson);
                return null;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 绑定文案
     */
    @SuppressWarnings("unchecked")
    private R judgeUnBindDeviceTip(SysLoginSettingEntity setting, List<String> devices, SafeVo safe,
            SysBaseUserEntity user, HttpServletRequest request) throws Exception {
        if (new Integer(1).equals(setting.getEnableBindVerify())) {
            // 如果是工作流授权登陆,就走工作流
            if (BaseSettingUtils.getIsWorkflowAuthLogin()) {
                DeviceLoginVerifyBindEntity workflowBind = new DeviceLoginVerifyBindEntity(3, user.getId(), safe);
                String bind_token = "@BINDTOKEN_" + IdUtils.getUuidByJdk(true);
                CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, bind_token, workflowBind);
                R er = R.error(178, ErrcodeUtil.getR(615, safe.getLang_type()).getErrorMsg());
                er.setUrl(BaseSettingUtils.getRequestDomain(request) + "/client/login/process_bind?bind_token="
                        + bind_token);
                return er;
            }
            // 绑定验证类型：未设置或为1时走短信，其余走邮箱
            if (setting.getBindVerifyType() == null || setting.getBindVerifyType().intValue() == 1) {
                // 进行自定义设备短信绑定验证
                if (null != this.customPassportService) {
                    boolean goon = true;
                    R returntr = R.ok();
                    try {
                        returntr = this.customPassportService.customDeviceSmsBind(setting, devices, safe, user,
                                request);
                    } catch (UnsupportedOperationException e) {
                        goon = false;
                    }
                    if (goon) {
                        return returntr;
                    }
                }
                // 推送短信消息,然后返回
                String mobile = CommUtils.getMobileFromStr(user.getMobile());
                if (StringUtils.isNotBlank(setting.getDeviceBindSmsId()) && StringUtils.isNotBlank(mobile)) {
                    R er = R.error(178, ErrcodeUtil.getR(614, safe.getLang_type()).getErrorMsg());
                    // Numbers longer than four characters keep only their last four, for example
                    // "12345678" becomes "*******5678"; numbers of four characters or fewer are
                    // shown unmasked.
                    if (mobile.length() > 4) {
                        mobile = "*******" + mobile.substring(mobile.length() - 4);
                    }

                    String bind_token = "@BINDTOKEN_" + IdUtils.getUuidByJdk(true);
                    // 设置缓存值
                    DeviceLoginVerifyBindEntity bindEntity = new DeviceLoginVerifyBindEntity(1, user.getId(), safe);
                    CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, bind_token, bindEntity);// 采用默认缓存

                    // A client-supplied server URL is used as the link base only when it starts
                    // with "http"; otherwise the request's own domain is used.
                    if (StringUtils.isNotBlank(safe.getServer_url())
                            && safe.getServer_url().startsWith("http")) {
                        er.setUrl(safe.getServer_url() + "/client/login/device_bind?mobile_info=" + mobile
                                + "&bind_token=" + bind_token + "&lang_tag=" + safe.getLang_type());
                    } else {
                        er.setUrl(BaseSettingUtils.getRequestDomain(request) + "/client/login/device_bind?mobile_info="
                                + mobile + "&bind_token=" + bind_token + "&lang_tag=" + safe.getLang_type());
                    }
                    return er;
                } else {
                    return R.error(178, ErrcodeUtil.getR(613, safe.getLang_type()).getErrorMsg());
                }
            } else {
                String email = user.getEmail();
                // Send-email type 1 needs only the email system id and not the user's address; the
                // link carries a fixed label instead of an address, and the error code is 177.
                if (setting.getSendEmailType().intValue() == 1) {
                    // 内部邮箱
                    if (StringUtils.isNotBlank(setting.getDeviceBindEmailSysId())) {
                        R er = R.error(177, ErrcodeUtil.getR(612, safe.getLang_type()).getErrorMsg());
                        // 发送获取邮件
                        String bind_token = "@BINDTOKEN_" + IdUtils.getUuidByJdk(true);
                        // 设置缓存值
                        DeviceLoginVerifyBindEntity bindEntity = new DeviceLoginVerifyBindEntity(2, user.getId(),
                                safe);
                        CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, bind_token, bindEntity);// 采用默认缓存

                        if (StringUtils.isNotBlank(safe.getServer_url())
                                && safe.getServer_url().startsWith("http")) {
                            er.setUrl(safe.getServer_url() + "/client/login/device_bind?mobile_info=内部邮箱"
                                    + "&bind_token=" + bind_token);
                        } else {
                            er.setUrl(BaseSettingUtils.getRequestDomain(request)
                                    + "/client/login/device_bind?mobile_info=内部邮箱" + "&bind_token=" + bind_token);
                        }
                        return er;
                    } else {
                        return R.error(178, ErrcodeUtil.getR(611, safe.getLang_type()).getErrorMsg());
                    }
                } else {
                    // 外部邮箱
                    if (StringUtils.isNotBlank(setting.getDeviceBindEmailSysId()) && StringUtils.isNotBlank(email)) {
                        R er = R.error(178, ErrcodeUtil.getR(610, safe.getLang_type()).getErrorMsg());
                        String bind_token = "@BINDTOKEN_" + IdUtils.getUuidByJdk(true);
                        // 设置缓存值
                        DeviceLoginVerifyBindEntity bindEntity = new DeviceLoginVerifyBindEntity(2, user.getId(),
                                safe);
                        CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, bind_token, bindEntity);// 默认缓存

                        if (StringUtils.isNotBlank(safe.getServer_url())
                                && safe.getServer_url().startsWith("http")) {
                            er.setUrl(safe.getServer_url() + "/client/login/device_bind?mobile_info=" + email
                                    + "&bind_token=" + bind_token);
                        } else {
                            er.setUrl(BaseSettingUtils.getRequestDomain(request)
                                    + "/client/login/device_bind?mobile_info=" + email + "&bind_token=" + bind_token);
                        }
                        return er;
                    } else {
                        return R.error(178, ErrcodeUtil.getR(609, safe.getLang_type()).getErrorMsg());
                    }
                }
            }
        } else {
            return R.error(177, ErrcodeUtil
                    .getJoinR(safe.getLang_type(), 608, new Object[] { safe.getDevice_id() })
                    .getErrorMsg());
        }
    }

    /**
     * Completes device verification. It looks up the cached bind entity, reloads the user and
     * checks the verification code, and can fail with 701, 702 or 103 in that order. If cover is
     * on with a positive limit, it unbinds the earliest device, then records the cached device as
     * bound (flag 1). It then clears the user's SMS-code cache entry.
     */
    @Override
    public R doDeviceBind(String bind_token, String vcode, HttpServletRequest request) throws Exception {
        @SuppressWarnings("unchecked")
        DeviceLoginVerifyBindEntity cacheValue = (DeviceLoginVerifyBindEntity) CommonCacheUtils
                .getCache(CommonCacheModule.DEFAULTCACHE, bind_token);
        if (cacheValue == null) {
            return ErrcodeUtil.getR(701, WebUtils.getLocaleLanguage(request));
        }
        SysBaseUserEntity baseUser = BaseUserCacheUtil.getBaseUserCache(cacheValue.getBaseUserId(), true);
        if (baseUser == null) {
            return ErrcodeUtil.getR(702, WebUtils.getLocaleLanguage(request));
        }
        // 进行验证
        if (!VCodeUtils.verifyVCodeByBaseUser(baseUser, vcode)) {
            return ErrcodeUtil.getR(103, WebUtils.getLocaleLanguage(request));
        }
        SysLoginSettingEntity setting = SysCacheUtils.getLoginSetting();
        // 判断是否需要进行绑定覆盖
        if ((setting != null) && new Integer(1).equals(setting.getEnableBindCover())) {
            // 如果开启了绑定覆盖。进行覆盖操作(获取最早的一条绑定设备进行覆盖)
            Integer deviceBindLimit = setting.getDeviceBindLimit();
            if ((deviceBindLimit != null) && (deviceBindLimit > 0)) {
                SafeVo safe = cacheValue.getSafe();
                String removedDeviceId = sysLoginSettingService.unbindEarliestDevice(baseUser.getId(), safe,
                        deviceBindLimit);
                logger.debug("设备绑定覆盖：解绑最早绑定的设备 deviceId={}", removedDeviceId);
            }
        }
        sysLoginSettingService.recordLoginDevice(cacheValue.getSafe(), baseUser, 1);
        CommonCacheUtils.removeCache(CommonCacheModule.SMSCODE, baseUser.getId()); // 移除缓存中的缓存key
        return R.ok();
    }

    /**
     * Binds a device after workflow approval, and only when workflow-auth login is enabled
     * (otherwise it returns 616). The external user id is resolved to a base user through the
     * integration that the base settings configure. Login type is forced to 1, and the device is
     * recorded as bound.
     */
    @Override
    public R workFlowDeviceBind(SafeVo safeVo) throws Exception {
        // 判断开关
        if (!BaseSettingUtils.getIsWorkflowAuthLogin()) {
            return ErrcodeUtil.getR(616, safeVo.getLang_type());

        }
        // 获取基础配置
        SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
        IntegrateOutsysInfoEntity outSysInfo = IntegrateCacheUtil
                .getIntegrateOutsysInfoCache(baseSetting.getGetEcuserOutsysid(), true);
        // 根据外部系统人员主键获取基础用户id
        String id = hrmUserSyncService.getBaseUserIdByOutSysUserPrimaryKey(safeVo.getUserid(), outSysInfo.getId());
        SysBaseUserEntity baseUser = BaseUserCacheUtil.getBaseUserCache(id, true);
        safeVo.setLogin_type(1);
        // 记录并绑定设备
        sysLoginSettingService.recordLoginDevice(safeVo, baseUser, 1);
        return R.ok();
    }

    /**
     * Returns an empty map when no through domains are configured. Otherwise it returns
     * "throughsetting" with the split domain list, a fresh random throughkey on every call, and
     * keytype 1. For example, "a,b" yields domains ["a","b"].
     */
    @Override
    public Map<String, Object> getThroughsetting(HttpServletRequest request) {
        Map<String, Object> throughMap = new HashMap<String, Object>();

        String throughkeyDomains = BaseSettingUtils.getThroughDomains();
        if (StringUtils.isNotBlank(throughkeyDomains)) {
            Map<String, Object> throughInfo = new HashMap<>();
            throughInfo.put("domains", throughkeyDomains.split(","));
            throughInfo.put("throughkey", IdUtils.getUuidByJdk(true));
            throughInfo.put("keytype", 1);
            throughMap.put("throughsetting", throughInfo);
        }

        return throughMap;
    }

    /**
     * A blank token returns success without any cleanup. Otherwise the session is torn down first
     * and the ET logout response is returned.
     */
    @Override
    public R logout(HttpServletRequest request) {
        // 从请求中获取当前token
        String token = this.sysBaseUserTokenService.getAccessToken(request);
        if (StringUtils.isBlank(token)) {
            logger.error("logout error : token is empty......");
            return R.ok();
        }
        // token不为空
        this.logoutService(token, request);
        // eteams用户登出，返回登出url
        return this.doEteamLogout(token);
    }

    /**
     * Sets the DB token to status 8 and, for client types 2, 3 and 6, unregisters push. When no DB
     * token exists, only the token cache is cleared. It then clears request login data and
     * optionally calls the OA logout, which accepts a null token entity. All exceptions are
     * logged, not thrown.
     */
    public void logoutService(String token, HttpServletRequest request) {
        try {
            // 更新db中token实体的状态
            SysBaseUserTokenEntity tokenEntity = sysBaseUserTokenService.queryByToken(token);
            if (tokenEntity != null) {
                sysBaseUserTokenService.resetTokenStatusByToken(tokenEntity, 8, request);
                // 移动端登出时，进行消息提醒服务反注册
                int clientType = tokenEntity.getClientType();
                if (clientType == 2 || clientType == 6 || clientType == 3) {
                    MsgApiUtils.unregister(tokenEntity.getBaseUserId(), tokenEntity.getClientType());
                }
            } else {
                /**
                 * 移除缓存,防止db中没有清除状态,导致状态不一致
                 */
                AuthCacheUtils.removeTokenCache(token);
            }

            // 清除请求中的登录信息
            BaseUserUtil.logOut(request);

            // 开启OA登出时，调用OA系统登出接口
            if (BaseSettingUtils.isOpenDoOaLoginOut()) {
                this.doOALoginout(tokenEntity, request);
            }
        } catch (Exception e) {
            logger.error("logoutService error : " + e.getMessage(), e);
        }
    }

    /**
     * eteams用户登出，返回登出url
     */
    private R doEteamLogout(String token) {
        R r = R.ok();

        int enableEteams = BaseSettingUtils.getIsUseEteamsManager();
        r.put("enable_eteams", enableEteams);

        if (enableEteams == 1) {
            String url = BaseSettingUtils.getUseEteamsRequestPreff() + "base."
                    + BaseSettingUtils.getUseEteamsRequestUrl() + "/remote/ebuilder/logout?ETEAMSID=" + token;
            // 日志中隐藏token
            String logUrl = StringUtils.replace(url, token, "***");
            try {
                String result = HttpClientUtils.get(url);
                if (StringUtils.isNotBlank(BaseSettingUtils.getIsLogSyncOauserDate())
                        && BaseSettingUtils.getIsLogSyncOauserDate().equals("2")) {
                    logger.info("调用eteams登出数据 数据，地址：" + logUrl + ",返回数据：" + result);
                }
                r.put("eteams_url", BaseSettingUtils.getUseEteamsRequestPreff() + "passport."
                        + BaseSettingUtils.getUseEteamsRequestUrl() + "/logout?service=");
            } catch (Exception e) {
                logger.error("调用eteams 登出接口异常:url:" + logUrl + e.getMessage(), e);
            }
        }

        return r;
    }

    /**
     * 调用OA登出接口
     */
    private void doOALoginout(SysBaseUserTokenEntity tokenEntity, HttpServletRequest request) {
        try {
            if ((tokenEntity != null) && 4 != tokenEntity.getClientType()) {
                // 排除用户id为1及非数字id的用户
                if ((!"1".equals(tokenEntity.getBaseUserId())) && RegexUtil.isDigits(tokenEntity.getBaseUserId())) {
                    String hrmUserDataId = HrmIdConvertUtils.userBaseUserId2Id(tokenEntity.getBaseUserId(), "1",
                            true);
                    if (StringUtils.isNotBlank(hrmUserDataId)) {
                        // 人员信息存在
                        IntegrateOutsysInfoEntity integrateOutsysInfo = IntegrateCacheUtil
                                .getIntegrateOutsysInfoCache("", true);
                        if (integrateOutsysInfo != null) {
                            // 获取外部系统人员id
                            String outSysUserId = HrmIdConvertUtils.AuthHrmUserId2OutSysUserId(
                                    integrateOutsysInfo.getId(), hrmUserDataId, true);
                            if (StringUtils.isNotBlank(outSysUserId)) {
                                integrateOutsysInfoService.loginOutIntegrateFromInterface(integrateOutsysInfo,
                                        outSysUserId, request);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Lists the user's devices and flags the one this session logged in from with isLocal=1. The
     * session's device comes from the "device_id" entry that createLoginToken stored in the token
     * extra. The loop stops at the first match, so at most one entry is flagged.
     */
    @Override
    public List<SysBaseuserDeviceEntity> getUserDeviceList(String loginUserId, String accessToken) throws Exception {
        SysBaseUserTokenEntity sysBaseUserTokenEntity = sysBaseUserTokenService.queryByToken(accessToken);
        String deviceId = "";
        if (sysBaseUserTokenEntity != null) {
            deviceId = ObjectUtils.toString(sysBaseUserTokenEntity.getExtraMap().get("device_id"));
        }
        List<SysBaseuserDeviceEntity> userDeviceList = loginSettingDao.getUserDeviceListByLoginId(loginUserId);
        for (int i = 0; i < userDeviceList.size(); i++) {
            if (userDeviceList.get(i).getDeviceId().equals(deviceId)) {
                userDeviceList.get(i).setIsLocal(1);
                break;
            }
        }
        return userDeviceList;
    }

    /**
     * Bind type 1 binds, after both limit checks and only when a device record already exists.
     * Type 0 sets the binding flag to 0, and any other value deletes the device record. For every
     * type except 1, valid tenant-"1" tokens carrying this device id are deleted. For example,
     * unbinding d1 removes the session on d1 and keeps one on d2. A null user does nothing.
     */
    @Override
    public R deviceBind(SysBaseUserEntity baseUser, String device_id, Integer bind_type) throws Exception {
        if (baseUser != null) {
            if (bind_type.intValue() == 1) {
                // 检查设备绑定限制
                boolean isDeviceIsLimit = this.judgeDeviceIsLimit(baseUser.getId(), baseUser.getClientType());
                if (isDeviceIsLimit) {
                    // 设备绑定数量超限
                    return ErrcodeUtil.getR(704, baseUser.getLangType());
                }
                boolean isDeviceBindAccountIsLimit = this.judgeDeviceBindAccountIsLimit(device_id);
                if (isDeviceBindAccountIsLimit) {
                    // 设备绑定账户数量超限
                    return ErrcodeUtil.getR(705, baseUser.getLangType());
                }
                // 判断绑定的设备在是否存在
                SysBaseuserDeviceEntity loginDeviceByUserIdandDeviceId = loginSettingDao
                        .getLoginDeviceByUserIdandDeviceId(baseUser.getId(), device_id);
                // Binding updates only an existing device record; a device never recorded for this
                // user is left unbound, yet R.ok() is still returned.
                if (null != loginDeviceByUserIdandDeviceId) {
                    loginSettingDao.doDindDevice(device_id, baseUser.getId(), bind_type);
                }

            } else if (bind_type.intValue() == 0) {
                loginSettingDao.doDindDevice(device_id, baseUser.getId(), bind_type);
            } else {
                loginSettingDao.deleteDevice(device_id, baseUser.getId());
            }
            // 解绑置过期
            if (bind_type.intValue() != 1) {
                // 设备解绑,将设备在登录中的token置为过期或销毁
                List<SysBaseUserTokenEntity> usertokenList = sysBaseUserTokenService
                        .queryAllValidByBaseUserId(baseUser.getId(), "1");
                if (usertokenList != null) {
                    for (SysBaseUserTokenEntity usertoken : usertokenList) {
                        String deviceId = ObjectUtils.toString(usertoken.getExtraMap().get("device_id"));
                        if (device_id.equals(deviceId)) {
                            sysBaseUserTokenService.deleteByToken(usertoken);
                        }
                    }
                }
            }
        }
        return R.ok();
    }

    /**
     * Reports whether the user has reached the per-user device cap. It is never limited when cover
     * is enabled, and it is enforced only when the limit is positive and device binding is
     * enabled. For example, with a limit of 3 and 3 bound devices it returns true.
     */
    @Override
    public boolean judgeDeviceIsLimit(String baseUserId, int clientType) throws Exception {
        SysLoginSettingEntity loginSetting = SysCacheUtils.getLoginSetting();
        if (new Integer(1).equals(loginSetting.getEnableBindCover())) {
            return false;
        }
        if ((loginSetting.getDeviceBindLimit() != null) && (loginSetting.getDeviceBindLimit() > 0)
                && (loginSetting.getEnableDeviceBind() != null) && (loginSetting.getEnableDeviceBind() != 0)) {
            List<String> hasBindDevicesByBaseUsers = loginSettingDao.getHasBindDevicesByBaseUserId(baseUserId,
                    clientType);
            if ((hasBindDevicesByBaseUsers.size()) >= (loginSetting.getDeviceBindLimit())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reports whether a device is bound to as many accounts as the isDeviceBind setting allows.
     * For example, with a limit of 2 and a count of 2 it returns true. A null or non-positive
     * limit, or a null count, returns false.
     */
    @Override
    public boolean judgeDeviceBindAccountIsLimit(String deviceId) throws Exception {
        Integer deviceCountByDeviceId = sysLoginSettingService.getDeviceCountByDeviceId(deviceId);
        SysLoginSettingEntity loginSetting = SysCacheUtils.getLoginSetting();
        Integer isDeviceBind = loginSetting.getIsDeviceBind();
        if (isDeviceBind != null && isDeviceBind > 0) {
            if (deviceCountByDeviceId != null && deviceCountByDeviceId >= isDeviceBind) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A ticket starting with "ST-" is validated as a service ticket; any other value is treated as
     * an ETEAMSID token.
     */
    @Override
    public R etlogin(String ticket, String request_url, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        if (ticket.startsWith("ST-")) { // 票据验证
            return this.etLoginByTicket(ticket, request_url, request, response);
        } else { // Token验证
            return this.etLoginByEteamsid(ticket, request_url, request, response);
        }
    }

    /**
     * 根据客户端传递token
     */
    private R etLoginByEteamsid(String eteamsid, String requestUrl, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        R r = this.getEteamsLoginUserInfo(eteamsid, request);
        if (r.getErrorCode() != 0) {
            return r;
        }
        SysBaseUserEntity user = (SysBaseUserEntity) r.get("user");
        SafeVo safe = new SafeVo();
        safe.setLogin_type(2);
        safe.setLang_type(user.getLangType());
        safe.setClient_type(WebUtils.getClientType(request, null));
        Map<String, Object> tokenParams = new HashMap<String, Object>();
        tokenParams.put("token", eteamsid);
        R tokenR = this.createLoginToken(user, tokenParams, safe, 1,
                WebUtils.getUserAgent(request), WebUtils.getIpAddr(request), request, response);
        return tokenR.put("verify_type", 4).put("update_time", user.getUpdateTime());
    }

    /**
     * 根据ticket 通过et登录
     *
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private R etLoginByTicket(String ticket, String requestUrl, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String serviceUrl = BaseSettingUtils.getEtDomServerUri();
        String checkUrl = BaseSettingUtils.getUseEteamsRequestPreff() + "base."
                + BaseSettingUtils.getUseEteamsRequestUrl() + "/remote/ebuilder/checkTicket?ticket=" + ticket
                + "&service=" + serviceUrl;

        // 发送校验请求, 返回校验结果
        R result = EteamHttpRequestUtil.doRequest(checkUrl, request);
        if (result.getErrorCode() != 0) {
            return result;
        }
        if ("0".equals(ObjectUtils.toString(result.get("code")))) {
            // 校验通过
            if (!(result.get("data") instanceof Map)) {
                logger.info("E-teams 调用et服务异常，data数据不合法，服务调用地址：{},resopneResult：{}", checkUrl, result);
                return ErrcodeUtil.getR(709, WebUtils.getLocaleLanguage(request));
            }
            Map<String, Object> data = (Map<String, Object>) result.get("data");
            SafeVo safe = new SafeVo();
            safe.setLogin_type(2);
            safe.setLang_type(ObjectUtils.toString(data.get("language")));
            safe.setClient_type(WebUtils.getClientType(request, null));
            String accesstoken = ObjectUtils.toString(data.get("ETEAMSID"));
            // 判断当前token在系统中是否存在，若存在，则继续验证是否有效
            if (StringUtils.isNotBlank(accesstoken)) {
                SysBaseUserTokenEntity tokenEntity = sysBaseUserTokenService.queryByToken(accesstoken);
                // token是否有效
                if ((tokenEntity != null) && (tokenEntity.getExpireTime().getTime() > System.currentTimeMillis())
                        && (tokenEntity.getStatus() == 1)) {
                    SysBaseUserEntity user = sysBaseUserService.queryByToken(tokenEntity);
                    if (user != null) {
                        R r = R.ok();
                        // Remaining lifetime is truncated to whole seconds: 90,500 ms left gives
                        // an expire of 90.
                        r.put("access_token", accesstoken).put("expire", (tokenEntity.getExpireTime().getTime()
                                - System.currentTimeMillis()) / 1000L);
                        return this.createLoginResult(r, safe, WebUtils.getUserAgent(request), user, null, null,
                                request);
                    }
                }
            }

            // 判定是否有权限登录
            String isAdmin = ObjectUtils.toString(data.get("isAdmin"));
            String isEbuilderAdmin = ObjectUtils.toString(data.get("isEbuilderAdmin"));

            if ("true".equals(isAdmin) || "true".equals(isEbuilderAdmin)) { // 有登录权限
                // 获取人员基本信息
                String baseUserId = ObjectUtils.toString(data.get("employeeId"));
                // Provisioning order matters: the tenant needs the created user, the user needs
                // the tenant id, and the integration and cp info need the tenant.
                SysBaseUserEntity user = sysBaseUserService.createEteamsUserInfo(baseUserId, data);
                user.setLangType(safe.getLang_type());
                user.setLoginType(safe.getLogin_type());

                // 创建租户信息
                String tenantName = ObjectUtils.toString(data.get("tenantName"));
                SysTenantEntity tenant = sysTenantService.createEteamsTenant(user, true,
                        ObjectUtils.toString(data.get("tenantKey")), tenantName);
                user.setTenantId(tenant.getId());

                // 创建集成信息
                this.integrateOutsysInfoService.createEteamsIntegrateOutsysInfo(tenant);
                // 创建cp信息
                this.cpAgentService.createEteamsWechatInfo(accesstoken, tenant.getTenantName(), user, request);

                // 创建token并创建用户信息
                Map<String, Object> tokenParams = new HashMap<String, Object>();
                tokenParams.put("token", accesstoken);
                R tokenR = this.createLoginToken(user, tokenParams, safe, 1,
                        WebUtils.getUserAgent(request), WebUtils.getIpAddr(request), request, response);
                return tokenR.put("verify_type", 4).put("update_time", user.getUpdateTime());
            } else {
                logger.error("et登录，根据ticket调用eteams登录返回没有登录权限，请求地址：" + checkUrl + ",et返回数据:" + result);
                return ErrcodeUtil.getR(176);
            }
        } else { // 校验失败
            logger.info("E-teams 调用et服务异常，相应状态码为失败，服务调用地址：{},resopneResult：{}", checkUrl, result);
            int errcode = Integer.parseInt(ObjectUtils.toString(result.get("code")));
            return R.error(errcode, ObjectUtils.toString(result.get("msg"), "ETEAMSID接口调用异常"));
        }
    }

    /**
     * 根据ETEAMSID获取eteams登录人员信息
     * 
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    @Override
    public R getEteamsLoginUserInfo(String eteamsid, HttpServletRequest request) throws Exception {
        String checkUrl = BaseSettingUtils.getUseEteamsRequestPreff() + "base."
                + BaseSettingUtils.getUseEteamsRequestUrl() + "/ebuilder/getUserInfoByEteamsId?ETEAMSID=" + eteamsid;

        R data = EteamHttpRequestUtil.doRequest(checkUrl, request);
        if (data.getErrorCode() != 0) {
            logger.info("et根据token登录失败：" + data.toString());
            return data;
        }

        // The ETEAMSID itself is used as the local access token, which is why a previously issued
        // token can be found by it.
        String accesstoken = eteamsid;

        // 判断当前token在系统中是否存在，若存在，则继续验证是否有效
        if (StringUtils.isNotBlank(accesstoken)) {
            SysBaseUserTokenEntity tokenEntity = sysBaseUserTokenService.queryByToken(accesstoken);
            // token是否有效
            if ((tokenEntity != null) && (tokenEntity.getExpireTime().getTime() > System.currentTimeMillis())
                    && (tokenEntity.getStatus() == 1)) {
                SysBaseUserEntity user = sysBaseUserService.queryByToken(tokenEntity);
                if (user != null) {
                    // 由于有的用户数据在更新时，刚好走的token缓存，没有更新isadmin
                    if (("true".equals(data.get("isEbuilderAdmin").toString())
                            || "true".equals(data.get("isAdmin").toString()))
                            && !user.getIssysadmin().equals(new Integer(1))) {
                        user.setIssysadmin(1);
                        // 更新用户表信息
                        sysBaseUserService.update(user, null, null, false);
                    }
                    return R.ok().put("user", user);
                }
            }
        }

        // 判定是否有权限登录
        String isAdmin = ObjectUtils.toString(data.get("isAdmin"));
        String isEbuilderAdmin = ObjectUtils.toString(data.get("isEbuilderAdmin"));
        // 判断是否有登录权限
        if (!"true".equals(isAdmin) && !"true".equals(isEbuilderAdmin)) {
            // 日志中隐藏ETEAMSID
            logger.error("ETEAMSID获取人员信息数据异常，根据ETEAMSID调用eteams登录返回没有登录权限，请求地址："
                    + StringUtils.replace(checkUrl, eteamsid, "***") + ",et返回数据:" + data);
            return ErrcodeUtil.getR(176);
        }

        // 同步人员信息

        // 获取人员基本信息
        String baseUserId = ObjectUtils.toString(data.get("employeeId"));
        SysBaseUserEntity user = sysBaseUserService.createEteamsUserInfo(baseUserId, data);
        user.setLangType(ObjectUtils.toString(data.get("language")));
        user.setLoginType(2);

        // 创建租户信息
        String tenantName = ObjectUtils.toString(data.get("tenantName"));
        SysTenantEntity tenant = sysTenantService.createEteamsTenant(user, true, ObjectUtils.toString(data.get("tenantKey")),
                tenantName);
        user.setTenantId(tenant.getId());

        // 创建集成信息
        this.integrateOutsysInfoService.createEteamsIntegrateOutsysInfo(tenant);
        // 创建cp信息
        this.cpAgentService.createEteamsWechatInfo(accesstoken, tenant.getTenantName(), user, request);

        return R.ok().put("user", user);
    }

    /**
     * 判断当前人员是否在权限范围
     */
    private boolean judgeDeviceRight(List<SysBaseUserDeviceRightEntity> rightlist, Integer rightType,
            HrmUserEntity hrmUser, String tenantId) throws Exception {
        if (rightType == null) {
            rightType = new Integer(1);
        }
        if ((rightlist == null) || (rightlist.size() < 1)) { // 表示所有人都在权限范围
            return rightType.intValue() == 1;
        } else if (hrmUser == null) { // 无人员信息
            return rightType.intValue() == 2;
        } else {
            // 获取分类别对象IDs
            Set<String> userlist = new HashSet<String>();
            Set<String> deptlist = new HashSet<String>();
            Set<String> partylist = new HashSet<String>();
            List<String> taglist = new ArrayList<String>();
            // Entries are split by data type: 1 people, 4 departments, 2 the party list, 3 tags.
            // Other types are ignored.
            for (SysBaseUserDeviceRightEntity view : rightlist) {
                if (view.getHrmDataType() == 1) { // 人员
                    userlist.add(view.getHrmDataId());
                } else if (view.getHrmDataType() == 4) { // 部门
                    deptlist.add(view.getHrmDataId());
                } else if (view.getHrmDataType() == 2) {
                    partylist.add(view.getHrmDataId());
                } else if (view.getHrmDataType() == 3) { // 标签
                    taglist.add(view.getHrmDataId());
                }
            }
            if (userlist.contains(hrmUser.getId())) { // 当前人员在权限范围
                return rightType.intValue() == 1;
            } else if (this.hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser, deptlist, partylist)) {
                return rightType.intValue() == 1;
            } else if (taglist.size() > 0 && this.hrmTagService.judgeHrmUserInTagView(hrmUser, taglist)) {
                return rightType.intValue() == 1;
            } else {
                return rightType.intValue() == 2;
            }
        }
    }

    @Override
    public R alive(SysBaseUserEntity baseUser, int clientType) throws Exception {
        // Always succeeds; the user and client type are not examined here.
        return R.ok();
    }

    /**
     * Requires the click-login setting to be present and enabled, with an app id and secret. The
     * iOS credentials are the default, and client types 3 and 6 use the Android pair.
     * loginTokenValidate turns the token into a mobile number, and its EMException is converted to
     * an R. The base user is then resolved by the "mobile" field.
     */
    @Override
    public R loginByChinaMobile(String token, int clientType, String langtype, HttpServletRequest request)
            throws Exception {
        SysLoginSettingEntity loginsetting = SysCacheUtils.getLoginSetting();
        if (loginsetting == null || loginsetting.getClickLoginInfo() == null) {
            return R.error("功能未开启");
        } else {
            SysClickLoginSettingEntity clickseting = loginsetting.getClickLoginInfo();
            if (clickseting.getEnable() == null || clickseting.getEnable() != 1) {
                return R.error("功能未开启");
            } else {
                String appId = clickseting.getIosAppid();
                String appSecret = clickseting.getIosSecert();
                if (clientType == 3 || clientType == 6) {
                    appId = clickseting.getAndroidAppid();
                    appSecret = clickseting.getAndroidSecert();
                }
                if (StringUtils.isBlank(appId) || StringUtils.isBlank(appSecret)) {
                    return R.error("配置信息不完整");
                }

                String mobile = null;
                try {
                    mobile = ChinaMobileRequestUtil.loginTokenValidate(appId, appSecret, token);
                } catch (EMException e) {
                    return R.error(e.getErrcode(), e.getErrmsg());
                }
                return hrmUserSyncService.getBaseUserByOaFiled("mobile", mobile, langtype, request);
            }
        }
    }

    /**
     * Reports first-install state. A configured inner URL always means it is not a first install.
     * Otherwise it is a first install when there is no update-password record or the record
     * returned has id "1", which is the id of the placeholder that getDaysSinceLastUpdatePwd
     * inserts. A settings read failure is rethrown as EMException.
     */
    @Override
    public boolean isFirstInstall() {

        // 首先看基础配置是否配置过基本信息
        SysBaseSettingEntity baseSetting = null;
        try {
            baseSetting = SysCacheUtils.getBaseSetting();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new EMException(e.getMessage());
        }
        if (baseSetting!=null&&StringUtils.isNotBlank(baseSetting.getSysInnerUrl())) {
            return false;
        }
       //获取是否有更新密码的记录
        UpdatePasswordRecord record =passportDao.getUpdatePasswordRecord();
        if(record == null || "1".equals(record.getId())) {
            return true;
        }

        return false;
    }

    /**
     * Resolves the install password from the "initpwd" cache first. If that is blank, it reads
     * config/init.txt and returns its contents directly, without caching or rewriting them. If the
     * file is missing or unreadable, a new password is generated and cached. Whenever a password
     * is returned from the cache or from generation, init.txt is written as a backup if it does
     * not exist.
     */
    @Override
    public String getInstallPassword() {
        String userDir = System.getProperty("user.dir");
        // 获取缓存中的密码
        String password = (String) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, "initpwd");
        if (StringUtils.isBlank(password)) {
            //查找是否有备份
            String filePath = userDir + File.separator + "config" + File.separator + "init.txt";
            File file = new File(filePath);
            if(file.exists()) {
                StringBuffer pwdstr = new StringBuffer("");
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators and blank lines add nothing: a file
                        // holding "Ab1!" and "xyz" on two lines yields "Ab1!xyz".
                        pwdstr.append(StringUtils.defaultIfBlank(line,""));
                    }
                    return pwdstr.toString();
                }catch (Exception e) {
                    logger.error(e.getMessage(),e);
                }finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    }catch (Exception e) {}
                }
            }
            password = createPassword();
        }
        if(StringUtils.isNotBlank(userDir)) {

            String filePath = userDir + File.separator + "config" + File.separator + "init.txt";
            File file = new File(filePath);
            if(!file.exists()) {
                //写入init.txt作为备份
                try {
                // createNewFile needs the config directory to exist already; if it does not, the
                // IOException is logged and the password is still returned without a backup.
                file.createNewFile();
                Path path = Paths.get(filePath);
                Files.write(path, password.getBytes(), StandardOpenOption.WRITE);
                }catch (IOException e) {
                    logger.error(e.getMessage(),e);
                }
            }
        }
        return password;
    }

    /**
     * 创建随机安装密码,包括大写字母,小写字母,数字,特殊字符
     *
     * @return
     */
    private String createPassword() {

        StringBuilder password = new StringBuilder();
        Random random = new SecureRandom();
        // 随机添加一个大写字母
        password.append((char) ('A' + random.nextInt(26)));
        // 随机添加一个小写字母
        password.append((char) ('a' + random.nextInt(26)));
        // 随机添加一个数字
        password.append(random.nextInt(10));
        // 随机添加一个特殊字符
        char[] specialSymbols = { '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '-', '_', '+', '=', '{', '}', '[',
                ']', '|', ':', ';', '<', '>', ',', '.' };
        password.append(specialSymbols[random.nextInt(specialSymbols.length)]);
        // 添加剩余随机字符，凑够10位密码
        String allChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()-_+=[]{}\\|;:'\",<.>/?";
        // Indexes 4 through 9 add six characters, bringing the four guaranteed ones up to ten.
        for (int i = 4; i < 10; i++) {
            password.append(allChars.charAt(random.nextInt(allChars.length())));
        }
        // 将字符随机打散
        StringBuilder shuffledPassword = new StringBuilder();
        // Each pass moves one randomly chosen remaining character to the output, so every ordering
        // of the ten characters is equally likely.
        while (password.length() > 0) {
            int index = random.nextInt(password.length());
            shuffledPassword.append(password.charAt(index));
            password.deleteCharAt(index);
        }
        String pwd = shuffledPassword.toString();
        CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, "initpwd", pwd);
        return pwd;
    }

    @Override
    @Transactional
    public void addUpdatePasswordRecord(SysBaseUserEntity user) {

        // Records which user changed the password; isFirstInstall and getDaysSinceLastUpdatePwd
        // both read this record.
        UpdatePasswordRecord record = new UpdatePasswordRecord();
        record.setBaseUserId(user.getId());
        passportDao.addUpdatePasswordRecord(record);
    }

    @Override
    public void delInstallPasswordFile() {

        // Deletes only the init.txt backup. The "initpwd" cache entry is left as it is, so a later
        // getInstallPassword call returns the cached value and writes the file again.
        String userDir = System.getProperty("user.dir");
       //查找是否有备份
        String filePath = userDir + File.separator + "config" + File.separator + "init.txt";
        File file = new File(filePath);
        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * Counts calendar days in the system zone from the record's creation date to today. For
     * example, a record created at 23:50 yesterday gives 1. With no record or no creation time, a
     * placeholder with id "1" and user "1" is inserted and 0 is returned. That placeholder keeps
     * isFirstInstall true while no inner URL is set.
     */
    @Transactional
    @Override
    public long getDaysSinceLastUpdatePwd() {

        // 获取上次修改密码的记录
        UpdatePasswordRecord record =passportDao.getUpdatePasswordRecord();
        if(record!=null&&record.getCreateTime()!=null) {
            // 将给定的时间戳转换为 LocalDate
            LocalDate targetDate = record.getCreateTime().toInstant()
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate();

            // 使用 ChronoUnit.DAYS 计算两个日期之间的天数差
            long daysBetween = ChronoUnit.DAYS.between(targetDate, LocalDate.now());
            return daysBetween;
        }
        record = new UpdatePasswordRecord();
        record.setId("1");
        record.setBaseUserId("1");
        //填入一条记录
        passportDao.addUpdatePasswordRecord(record);

        return 0;
    }

    /**
     * Logs in by device alone. A blank device id gives 605, and a device with no bound user gives
     * 608 with the device id. Otherwise the LoginVo itself serves as the SafeVo for
     * createLoginToken, with login mode 1 and no response object.
     */
    @Override
    public R loginByDeviceId(LoginVo loginVo, HttpServletRequest request) throws Exception {

        if (StringUtils.isBlank(loginVo.getDevice_id())) {
            return ErrcodeUtil.getR(605, loginVo.getLang_type());
        }
        // 根据deviceId查询人员账号
        SysBaseUserEntity user = sysDeviceLoginService.queryBaseUserByDevice(loginVo.getDevice_id());
        if(user==null) {//设备未绑定
            return ErrcodeUtil.getJoinR(loginVo.getLang_type(), 608,
                    new Object[] { loginVo.getDevice_id() });
        }
        return this.createLoginToken(user, loginVo, 1,
                WebUtils.getUserAgent(request), WebUtils.getIpAddr(request), request);
    }

    /**
     * Only client type 5 is delegated to the custom service. Any other type, no custom bean, or an
     * UnsupportedOperationException from the custom call returns null.
     */
    @Override
    public Map<String, Object> getSetting(Integer clientType,HttpServletRequest request) throws Exception {
        // clientType为5时交由定制实现处理
        if (clientType == 5) {
            if (null != this.customPassportService) {
                try {
                    Map<String, Object> setting = this.customPassportService.getSetting(clientType,request);
                    return setting;
                } catch (UnsupportedOperationException e) {
                }
            }
        }
        return null;
    }
}
