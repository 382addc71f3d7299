/*
 * Screens each non-OPTIONS request before Spring runs its controller, so management and message
 * endpoints are reachable only from allowed ports or domains and by sufficiently privileged users.
 * preHandle cleans the URI, then checks in a fixed order: port or domain blocking via
 * forbidAdminRequestIp, the address-book maintenance switch, a header signature for message API
 * paths, per-user rules for /emp/admin paths, monitor-setting rights, and finally the
 * AdminAuthIgnore and AdminAuth annotations. The cached current user id drives most decisions,
 * with "-1", "1" and ids ending in "separation" handled specially. A rejection either sets 404 or
 * 403 and returns false, or throws an exception that stops the request.
 */
package com.zalmevel.emobile.module.sys.interceptor;

import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.AdminAuthIgnore;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.msg.util.CodeUtil;
import com.zalmevel.emobile.module.setting.service.SettingRightService;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.util.ThirdApiUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.AsyncHandlerInterceptor;

@Component
public class AdminAuthInterceptor implements AsyncHandlerInterceptor {
    private Logger logger = LoggerFactory.getLogger(AdminAuthInterceptor.class);
    //签名时间戳（毫秒）的有效期，超出则视为重放
    private static final long SIGN_VALID_MILLIS = 5 * 60 * 1000L;
    /**
     * Comma-separated port list; blank entries are skipped and non-numeric ones ignored. When
     * non-blank it takes precedence, and forbidUrls is then never consulted.
     */
    @Value("${emobile.manage.forbid-ports:}")
    private String forbidPorts;
    /**
     * Comma-separated fragments matched by substring against the request domain; used only when
     * forbidPorts is blank.
     */
    @Value("${emobile.manage.forbid-urls:}")
    private String forbidUrls;
    /**
     * Only the literal "false" narrows the guarded paths to "/" and paths containing "/manage";
     * any other value, including the empty default, guards the wider list.
     */
    @Value("${emobile.manage.forbid-thirdadmin:}")
    private String forbidThirdadmin;
    //通讯录维护禁用控制
    static List<String> hrmUrls = new ArrayList<String>();

    static {
        hrmUrls.add("/emp/api/department/create");
        hrmUrls.add("/emp/api/user/create");
        hrmUrls.add("/emp/api/user/delete");
        hrmUrls.add("/emp/api/user/batchdelete");
        hrmUrls.add("/emp/api/user/adjust");
        hrmUrls.add("/emp/api/user/export");
        hrmUrls.add("/emp/api/user/import");
    }

    /**
     * Supplies the tenant admin type for a user; both call sites log any exception and treat the
     * result as 0, which is rejected.
     */
    @Autowired
    private SettingRightService settingRightService;

    /**
     * Returning false after setting a status, or throwing, stops the request. OPTIONS requests
     * skip every check and fall through to true.
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String method = request.getMethod();
        if (!HttpMethod.OPTIONS.matches(method)) {
            //检测url合法性
            String path = removePathParameters(request.getRequestURI());
            // Only one decode pass is made. A double-encoded %252F decodes to %2F, still contains
            // '%', and is rejected. If decoding fails, the raw path keeps its '%' and is rejected
            // the same way.
            if (path.indexOf("%") != -1) {
                try {
                    path = URLDecoder.decode(path, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    logger.error("path  decode error :" + e.getMessage());
                }
                if (path.indexOf("%") != -1) {
                    throw new EMException("不合法的请求url");
                }
            }
            // Example: /emp//api/../admin collapses to /emp/api/../admin, then cleanPath resolves
            // it to /emp/admin, so later contains checks see the effective path.
            path = normalizePath(path);
            //按端口或域名禁止访问管理接口
            boolean isforbid = forbidAdminRequestIp(path, request, response);
            if (isforbid) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return false;
            }
            //系统设置通讯录维护开关禁止/emp/api/user/create相关接口
            if (BaseSettingUtils.getEnableEditHrmOrganize() == 0 && (path.contains("/emp/api/user/") || path.contains("/emp/api/department/"))) {
                for (String url : hrmUrls) {
                    if (path.contains(url)) {
                        throw new EMException("通讯录维护功能已关闭");
                    }
                }
            }
            // Stays empty when no user is cached. Later code treats a blank id as not logged in.
            String curryUserId = "";
            SysBaseUserEntity sysBaseUser = BaseUserCacheUtil.getCurrentBaseUser();
            if (sysBaseUser != null) {
                curryUserId = sysBaseUser.getId();
            }

            // Every outcome of this branch returns here, so monitor and annotation checks never
            // apply to message API paths.
            if (path.contains("/emp/msgapi")) {
                //判断签名的有效性
                SysMsgSettingEntity msgSetting = null;
                // If settings fail to load, the key becomes blank and the isNotBlank test below
                // forces a 403.
                try {
                    msgSetting = SysCacheUtils.getMsgSetting();
                } catch (Exception e) {
                    logger.error("SysCacheUtils.getMsgSetting error :" + e.getMessage());
                }

                String weaversecret = msgSetting != null ? StringUtils.defaultString(msgSetting.getServerKey()) : "";
                String udid = StringUtils.defaultIfBlank(request.getHeader("udid"), "");
                String timestamp = StringUtils.defaultIfBlank(request.getHeader("timestamp"), "");
                String sign = StringUtils.defaultIfBlank(request.getHeader("sign"), "");
                // The expected sign is the hex SHA-1 of server key + udid header + timestamp
                // header, concatenated in that order.
                StringBuilder toSign = new StringBuilder(weaversecret).append(udid).append(timestamp);
                String signtemp = CodeUtil.hexSHA1(toSign.toString());
                // Example: timestamp 1000000 and server time 1200000 differ by 200000, which is
                // within 300000, so the request passes. A non-numeric timestamp becomes 0 and is
                // far outside the window.
                if (StringUtils.isNotBlank(weaversecret) && StringUtils.isNotBlank(signtemp) && signtemp.equals(sign)
                        && Math.abs(System.currentTimeMillis() - NumberUtils.toLong(timestamp)) <= SIGN_VALID_MILLIS) {
                    return true;
                }
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return false;
            } else if (path.contains("/emp/admin")) {
                //以下url（如createtemp创建临时license）直接放行
                if (path.contains("/emp/admin/license/server/createtemp") ||
                        path.contains("/emp/admin/clientversion/history") ||
                        path.contains("/emp/admin/clientversion/linkurl") ||
                        path.contains("/emp/admin/clientdownload/getDownloadlink")) {
                    return true;
                }
                // For the "-1" account only read-only sysinfo, syscheck and license paths are
                // tolerated here. They still go through the monitor-right check below.
                if ("-1".equals(curryUserId)) {
                    if (!(path.contains("/emp/admin/sysinfo/get")
                            || path.contains("/emp/admin/syscheck/check")
                            || path.contains("/emp/admin/license/get")
                            || path.contains("/emp/admin/syscheck/resultlist")
                            || path.contains("/emp/admin/syscheck/itemlist")
                    )) {
                        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                        return false;
                    }
                } else if ("1".equals(curryUserId) || curryUserId.endsWith("separation")) {
                    //拥有所有权限
                } else {
                    // Inside /emp/admin an ordinary user needs admin type 1 or 2. Type 3 or 7,
                    // accepted by the annotation check later, is not enough here.
                    Integer admintype = null;
                    try {
                        admintype = settingRightService.getTenantAdminType(curryUserId, "1");
                    } catch (Exception e) {
                        logger.error("settingRightService.getTenantAdminType error :" + e.getMessage());
                    }

                    int permissionVal = admintype == null ? 0 : admintype;
                    if (permissionVal == 1 ||
                            permissionVal == 2) {

                    } else {
                        throw ErrcodeUtil.getEx(50002);
                    }
                }
            }

            //按监控设置判断当前用户是否有消息记录的管理权限
            boolean hasMonitorRight = false;
            // Setting 1 grants the right to user "1", 2 to user "-1", 3 to both, and 4 to
            // everyone. Any other value grants nothing.
            int monitor = BaseSettingUtils.getEnableMonitor();
            if (((monitor == 1 || monitor == 3)) && "1".equals(curryUserId)) {
                //主账号拥有监控权限
                hasMonitorRight = true;
            } else if ((monitor == 2 || monitor == 3) && "-1".equals(curryUserId)) {
                //面板管理员拥有监控权限
                hasMonitorRight = true;
            } else if (monitor == 4) {
                //所有用户拥有监控权限
                hasMonitorRight = true;
            }

            //面板系统管理员登陆时，只能访问与系统设置相关的功能
            if ("-1".equals(curryUserId)) {
                if (hasMonitorRight) {
                    if (!(path.contains("/emp/admin/sysinfo/get")
                            || path.contains("/emp/admin/syscheck/check")
                            || path.contains("/emp/passport/admin/login")
                            || path.contains("/emp/admin/syscheck/resultlist")
                            || path.contains("/emp/admin/syscheck/itemlist")
                            || path.contains("/emp/admin/license/get")
                            || path.contains("/emp/api/passport/logout")
                            || path.contains("/emp/api/lang/client/detail")
                            || "/".equals(path)
                            || path.contains("/emp/api/media/get")
                            || path.contains("/emp/api/passport/alive")
                            || path.contains("/emp/api/lang/client/detail")
                            || path.contains("/emp/api/baseuser/updatepassword")
                            || path.contains("/emp/api/passport/selecttenant")
                            || path.contains("/emp/api/tenant/managelist")
                            || path.contains("/emp/api/department/list")
                            || path.contains("/emp/api/msg/deleteDesignateMsg")
                            || path.contains("/emp/api/msg/isUpGroup")
                            || path.contains("/emp/api/msg/disgroups")
                            || path.contains("/emp/api/msg/searchgroups")
                            || path.contains("/emp/api/msg/groups/export")
                            || path.contains("/emp/api/msg/search")
                    )) {
                        throw ErrcodeUtil.getEx(50002);
                    }
                    return true;
                } else {
                    throw ErrcodeUtil.getEx(50002);
                }
            } else {
                // This also covers users with a blank id. Because of substring matching,
                // /emp/api/msg/searchgroups is caught by /emp/api/msg/search as well.
                if (!hasMonitorRight && (path.contains("/emp/api/msg/deleteDesignateMsg")
                        || path.contains("/emp/api/msg/isUpGroup")
                        || path.contains("/emp/api/msg/disgroups")
                        || path.contains("/emp/api/msg/groups/export")
                        || path.contains("/emp/api/msg/search"))) {
                    throw ErrcodeUtil.getEx(50002);
                }
            }

            // Handlers that are not controller methods, such as resource handlers, pass once the
            // path rules above are satisfied.
            if (!(handler instanceof HandlerMethod)) {
                return true;
            }

            //检测查看有没有忽略管理员权限校验
            AdminAuthIgnore adminIgnore = AnnotationUtils.findAnnotation(((HandlerMethod) handler).getMethod(), AdminAuthIgnore.class);
            if (adminIgnore != null) {
                if (StringUtils.isBlank(curryUserId)) {
                    throw ErrcodeUtil.getEx(50002);
                }
                return true;
            }

            //获取注解
            AdminAuth annotation = AnnotationUtils.findAnnotation(((HandlerMethod) handler).getBeanType(), AdminAuth.class);
            if (annotation == null) {
                annotation = AnnotationUtils.findAnnotation(((HandlerMethod) handler).getMethod(), AdminAuth.class);
            }

            if (annotation == null) {
                return true;
            }

            //判断是否登陆
            if (StringUtils.isBlank(curryUserId)) {
                throw ErrcodeUtil.getEx(50002);
            }

            //获取管理员类型
            Integer admintype = null;
            try {
                admintype = settingRightService.getTenantAdminType(curryUserId, "1");
            } catch (Exception e) {
                logger.error("settingRightService.getTenantAdminType error :" + e.getMessage());
            }

            int permissionVal = admintype == null ? 0 : admintype;
            if (permissionVal == 1 ||
                    permissionVal == 2 ||
                    permissionVal == 3 ||
                    permissionVal == 7) {

            } else {
                throw ErrcodeUtil.getEx(50002);
            }
        }

        return true;
    }

    /**
     * Removes each ';' up to the next '/', e.g. /a;x=1/b;y becomes /a/b.
     */
    private static String removePathParameters(String uri) {
        return uri.replaceAll(";[^/]*", "");
    }

    private static String normalizePath(String path) {
        // Runs of slashes collapse first, so //emp///admin becomes /emp/admin before cleanPath
        // resolves dot segments.
        return org.springframework.util.StringUtils.cleanPath(path.replaceAll("/{2,}", "/"));
    }

    /**
     * 禁用IP管理请求
     *
     * @param path
     * @param request
     * @param response
     * @return 禁用返回true，未禁用返回false
     */
    private boolean forbidAdminRequestIp(String path, HttpServletRequest request, HttpServletResponse response) {
        //客户端接口不做限制
        if (path.contains("/client/")) {
            // Any path containing /client/ is exempt, tested before every other rule here.
            return false;
        }

        //以下接口不做限制
        if (path.contains("/emp/admin/license/server/createtemp")
                || path.contains("/emp/admin/clientversion/history")
                || path.contains("/emp/api/integrate/user/bind")
                || path.contains("/emp/api/integrate/forward")
                || path.contains("/emp/api/integrate/request/forward")
                || path.contains("/emp/admin/clientversion/linkurl")
                || path.contains("/emp/admin/clientdownload/getDownloadlink")) {
            // These fixed endpoints are never blocked, whatever the port or domain settings say.
            return false;
        }
        // Marks whether the path belongs to the guarded management set. Unguarded paths return
        // false at the end.
        boolean ispath = false;
        //forbidThirdadmin 第三方公文对接获取管理权限的禁用
        if ("false".equals(forbidThirdadmin)) {
            if (path.equals("/") || path.contains("/manage")) {
                ispath = true;
            }
        } else {
            if (path.equals("/") || path.contains("/manage")
                    || path.contains("/passport/admin/login")
                    || path.contains("/emp/admin") || path.contains("/emp/api/portal")
                    || path.contains("/emp/api/portal") || path.contains("/emp/api/lang")
                    || path.contains("/emp/api/portal") || path.contains("/emp/api/user")
                    || path.contains("/emp/api/integrate") || path.contains("/emp/api/agent")
                    || path.contains("/emp/api/log")
            ) {
                ispath = true;
            }
        }

        if (ispath) {
            boolean forbid = false;
            // The third-party override runs after the port scan, so a path matching ThirdApiUrls
            // is allowed even on a forbidden port. The domain branch has no such override.
            if (StringUtils.isNotBlank(forbidPorts)) {
                int serverPort = request.getServerPort();
                for (String portStr : forbidPorts.split(",")) {
                    if (StringUtils.isNotBlank(portStr)) {
                        try {
                            int port = Integer.parseInt(StringUtils.trim(portStr));
                            if (port == serverPort) {
                                forbid = true;
                                break;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                //第三方对接接口不能被禁用
                for (String url : ThirdApiUrls.thirdUrls) {
                    if (path.contains(url)) {
                        forbid = false;
                        break;
                    }
                }

                return forbid;
            } else if (StringUtils.isNotBlank(forbidUrls)) {
                // Each non-blank trimmed entry is searched for anywhere in the domain string, and
                // the first hit blocks.
                String basePath = BaseSettingUtils.getRequestDomain(request);
                for (String url : forbidUrls.split(",")) {
                    if (StringUtils.isNotBlank(url)) {
                        if (basePath.indexOf(StringUtils.trim(url)) >= 0) {
                            forbid = true;
                            break;
                        }
                    }
                }
                return forbid;
            } else {
                // Neither list is configured, so guarded paths are not blocked.
                return forbid;
            }
        } else {
            return false;
        }

    }

}
