/*
 * A Spring service for the CustomPassportService hooks in which only manage does real work. manage
 * sends the browser to an address of the integrated outside system, which it takes from the cached
 * system info. getEcologyUrl returns the first non-blank of the PC address, the open address and
 * the plain address, or null. availableAdminLogin always answers false. Every other hook throws
 * UnsupportedOperationException, so callers reaching it fail at runtime.
 */
package com.zalmevel.emobile.module.csdev.fanwei.service.impl;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.passport.service.CustomPassportService;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;
import com.zalmevel.emobile.module.sys.vo.SafeVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;

/**
 * 泛微自定义处理预留服务类
 *
 */
@Service
public class FanweiCustomPassportServiceImpl implements CustomPassportService {
    // 前缀
    private static final String REDIRECT_PREFIX = "redirect:";

    private static final Logger logger = LoggerFactory.getLogger(FanweiCustomPassportServiceImpl.class);

    /**
     * 自定义自适应接口
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @Override
    public boolean availableAdminLogin(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Always false, so this hook never reports admin login as available.
        return false;
    }

    @Override
    public Map<String, Object> getSetting(Integer clientType, HttpServletRequest request) throws Exception {
        // Any call fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public ModelAndView manage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Null comes back when no address is configured or the cache lookup threw.
        String redirectUrl = getEcologyUrl();
        if (StringUtils.isNotBlank(redirectUrl)) {
            // The redirect prefix makes Spring MVC answer with an HTTP redirect. For example, with
            // a blank PC address and a set open address, the browser goes to the open address.
            return new ModelAndView(REDIRECT_PREFIX + redirectUrl);
        }
        // A null ModelAndView is returned when no address could be found.
        return null;
    }

    /**
     * 取泛微地址
     * 外网地址 > 免登地址 > 内网地址
     * @return
     */
    private String getEcologyUrl() {
        try {
            // Looks up the cached outside-system record with an empty key and the flag set to
            // true.
            IntegrateOutsysInfoEntity sysInfo = IntegrateCacheUtil.getIntegrateOutsysInfoCache(StringUtils.EMPTY, true);
            if (sysInfo == null) {
                return null;
            }
            //如果存在外网地址，则直接使用外网地址
            String sysUrlPc = sysInfo.getSysUrlPc();
            if (StringUtils.isNotBlank(sysUrlPc)) {
                return sysUrlPc;
            }
            //外网不存在，则取免登地址
            String sysUrlOpen = sysInfo.getSysUrlOpen();
            if (StringUtils.isNotBlank(sysUrlOpen)) {
                return sysUrlOpen;
            }
            // This is the last fallback, used only when both earlier addresses are blank.
            String sysUrl = sysInfo.getSysUrl();
            if (StringUtils.isNotBlank(sysUrl)) {
                return sysUrl;
            }
        } catch (Exception e) {
            logger.error("Failed to read the cached outside system info", e);
        }

        // Reached when all three addresses are blank or the lookup threw. The exception is
        // logged above, so a failed lookup can be told apart in the log.
        return null;
    }

    @Override
    public Map<String, Object> manageForMap(HttpServletRequest request, HttpServletResponse response) {
        // Any call fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public R customDeviceSmsBind(SysLoginSettingEntity setting, List<String> devices, SafeVo safe,
                                 SysBaseUserEntity user, HttpServletRequest request) throws Exception {
        // Any call fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * 登陆成功前置处理,在数据返回给前端之前自定义处理
     *
     * @param r
     */
    @Override
    public void customcreateLoginResult(R r) {
        // Any call fails with UnsupportedOperationException, so it must not be wired into the
        // login flow.
        throw new UnsupportedOperationException();
    }
}
