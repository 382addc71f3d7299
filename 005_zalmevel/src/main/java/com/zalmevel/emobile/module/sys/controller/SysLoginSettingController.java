/*
 * Serves the admin login-setting endpoints: save turns the posted settings into a login-setting
 * entity and persists it, get reads the settings back, and the bind endpoints pass device-binding
 * queries and actions to the service. save either takes the one-click-login shortcut and returns
 * early, or copies each section of the request only when that section's trigger field is present.
 * It then updates rights, writes the entity, clears the login-setting cache and records a manage
 * log. When audit signing is on, save re-reads the stored settings and signs them under
 * "loginSetting", the key get checks them against.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.Object2StringUtil;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysLoginSettingService;
import com.zalmevel.emobile.module.sys.vo.DeviceBindQueryVo;
import com.zalmevel.emobile.module.sys.vo.DoBatchDindDeviceVo;
import com.zalmevel.emobile.module.sys.vo.DoDindDeviceVo;
import com.zalmevel.emobile.module.sys.vo.SysLoginSettingVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统登录设置信息设置api
 */
@RestController
@RequestMapping("/emp/admin/loginsetting")
@Api(tags = "/emp/admin/loginsetting", description = "系统登录设置信息设置api")
public class SysLoginSettingController extends AbstractController {

	/**
	 * Every endpoint here reads and writes login settings and device bindings through this one
	 * service.
	 */
	@Autowired
	private SysLoginSettingService loginSettingService;
	
	/**
	 * The method is synchronized on the controller instance, so two saves through it never
	 * interleave their update, cache removal and re-signing steps.
	 */
	@PostMapping("/save")
	@ApiOperation(value = "系统登录设置信息保存接口", notes = "系统登录设置信息保存接口")
	@SysLog("系统登录设置信息修改")
	public synchronized R save(@RequestBody @Valid SysLoginSettingVo loginSettingVo, HttpServletRequest request) throws Exception {
		// Serialized once, before any change, and reused as both the message suffix and the
		// parameter of the manage log in either branch.
		String log = Object2StringUtil.getString(loginSettingVo);
		SysBaseUserEntity baseUser = getBaseUser();
		//一键登录
		if(loginSettingVo.getClick_login_enable() != null) {
			// A non-null click_login_enable makes this the whole request: only the one-click
			// settings are stored, and the other sections and the rights are ignored even if
			// present. No signing step runs.
			loginSettingService.setClickLoginSetting(loginSettingVo);
			// Cleared after the write so the next read reloads the settings instead of serving the
			// cached copy.
			SysCacheUtils.removeLoginSettingCache();
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
					baseUser.getHrmUserName(), 8, 85, 0,
					"配置一键登录信息:" + log, "POST", log, WebUtils.getIpAddr(request), "1");
			LogUtils.doManageLog(manageLog);
			return R.ok();
		}
		// Starts empty; a section whose trigger field is absent leaves its properties at their
		// defaults in the entity passed to update.
		SysLoginSettingEntity loginSetting = new SysLoginSettingEntity();
		// Login-page appearance is copied only when login_type is present; the custom page path is
		// HTML4-unescaped, so "a&amp;b" is stored as "a&b".
		if(loginSettingVo.getLogin_type()!=null) {
			loginSetting.setLoginType(loginSettingVo.getLogin_type());//登录方式
			loginSetting.setCustomLoginPage(StringEscapeUtils.unescapeHtml4(loginSettingVo.getCustom_login_page()));//自定义登录页的路径
			loginSetting.setCustomLoginSetting(loginSettingVo.getCustom_login_setting());//修改后的自定义登录页界面的其他相关数据
			loginSetting.setLoginBgColor(loginSettingVo.getLogin_bg_color());//登录背景颜色
			loginSetting.setLoginBgImg(loginSettingVo.getLogin_bg_img());//登录背景图片
			loginSetting.setLoginBtnBgColor(loginSettingVo.getLogin_btn_bg_color());//登录按钮背景色
			loginSetting.setLoginBtnTxtColor(loginSettingVo.getLogin_btn_txt_color());//登录按钮文字色
			loginSetting.setLoginFuncTxtColor(loginSettingVo.getLogin_func_txt_color());//登录界面功能按钮字体颜色
			loginSetting.setLoginFootColor(loginSettingVo.getLogin_foot_color());//登录页-尾部文字色
			loginSetting.setLoginFootTxt(loginSettingVo.getLogin_foot_txt());//登录页-尾部文字
			loginSetting.setLoginLogo(loginSettingVo.getLogin_logo());//登录界面LOGO
			loginSetting.setLoginInputColor(loginSettingVo.getLogin_input_color());//登录界面自定义输入框颜色
		}
		// This is a fallback for the custom page. When custom_login_page is null, empty or
		// whitespace and custom_login_page_2 is non-null, the second value wins, even without
		// login_type. For example, " " and "p&amp;q" store "p&q".
		if(StringUtils.isBlank(loginSettingVo.getCustom_login_page()) && loginSettingVo.getCustom_login_page_2() != null) {
			loginSetting.setCustomLoginPage(StringEscapeUtils.unescapeHtml4(loginSettingVo.getCustom_login_page_2()));
		}
		// The welcome section is copied as a whole if any one of these five fields is set. A
		// request carrying only welcome_time therefore also overwrites the image, color and text
		// with whatever the request holds.
		if(StringUtils.isNotBlank(loginSettingVo.getWelcome_speech_color()) || 
			StringUtils.isNotBlank(loginSettingVo.getWelcome_bg_img()) ||
			loginSettingVo.getWelcome_time() != null || 
			loginSettingVo.getWelcome_cycle_time() != null ||
			StringUtils.isNotBlank(loginSettingVo.getWelcome_speech_txt())
		) {
			loginSetting.setWelcomeBgImg(loginSettingVo.getWelcome_bg_img());//登录页欢迎图片的id,多个使用英文逗号分割
			loginSetting.setWelcomeTime(loginSettingVo.getWelcome_time());//欢迎语播放时长
			loginSetting.setWelcomeSpeechColor(loginSettingVo.getWelcome_speech_color());//欢迎语字体颜色
			loginSetting.setWelcomeSpeechTxt(loginSettingVo.getWelcome_speech_txt());//欢迎语文字内容
			loginSetting.setWelcomeCycleTime(loginSettingVo.getWelcome_cycle_time());
			String welcomeBgImg = loginSetting.getWelcomeBgImg();
			if(StringUtils.isNotBlank(welcomeBgImg)) {
				// The current image comes from the stored list: a single id is used as is, and
				// with several the first wins, so "12,34,56" gives "12".
				if(!welcomeBgImg.contains(",")) {
					loginSetting.setCurrentWelcomeImg(welcomeBgImg);
				}else {
					String[] split = welcomeBgImg.split(",");
					loginSetting.setCurrentWelcomeImg(split[0]);
				}
				// The save time is stamped only when a current image was taken from a non-blank
				// list.
				loginSetting.setCurrentWelcomeImgSaveTime(new Date());
			}else {
				// A blank list clears the current image to an empty string and leaves its save
				// time unset.
				loginSetting.setCurrentWelcomeImg("");
			}
		}
		// Copied on every save outside the one-click branch, even when the request leaves it null.
		loginSetting.setLoginDefaultRight(loginSettingVo.getLogin_default_right());//登录默认权限
		//设备绑定相关
		if(loginSettingVo.getEnable_device_bind() != null) {
			loginSetting.setEnableAutoBind(loginSettingVo.getEnable_auto_bind());//是否开启自动绑定
			loginSetting.setEnableDeviceBind(loginSettingVo.getEnable_device_bind());//是否开启设备绑定
			loginSetting.setEnableBindVerify(loginSettingVo.getEnable_bind_verify());//是否开启绑定验证
			loginSetting.setEnableBindCover(loginSettingVo.getEnable_bind_cover());
			loginSetting.setDeviceBindSmsId(loginSettingVo.getDevice_bind_sms_id());//绑定时短信模板id
			loginSetting.setDeviceBindLimit(loginSettingVo.getDevice_bind_limit());//绑定限制
			loginSetting.setBindVerifyType(loginSettingVo.getBind_verify_type());//绑定方式,是短信还是邮箱
			loginSetting.setDeviceBindEmailSysId(loginSettingVo.getDevice_bind_email_sys_id());//绑定验证时使用的邮箱
			loginSetting.setSendEmailType(loginSettingVo.getSend_email_type());//发送邮箱类型
			loginSetting.setIsDeviceBind(loginSettingVo.getIs_device_bind());
			loginSetting.setRightType(loginSettingVo.getRight_ype());
		}
		// Privacy prompt options are likewise copied together, and only when privacy_enable_login
		// is present.
		if(loginSettingVo.getPrivacy_enable_login() != null) {
			loginSetting.setPrivacyAboutLink(loginSettingVo.getPrivacy_about_link());
			loginSetting.setPrivacyAboutTxt(loginSettingVo.getPrivacy_about_txt());
			loginSetting.setPrivacyEnableAbout(loginSettingVo.getPrivacy_enable_about());
			loginSetting.setPrivacyEnableLogin(loginSettingVo.getPrivacy_enable_login());
			loginSetting.setPrivacyLoginCheck(loginSettingVo.getPrivacy_login_check());
			loginSetting.setPrivacyLoginColor(loginSettingVo.getPrivacy_login_color());
			loginSetting.setPrivacyLoginDefault(loginSettingVo.getPrivacy_login_default());
			loginSetting.setPrivacyLoginLink(loginSettingVo.getPrivacy_login_link());
			loginSetting.setPrivacyLoginTips(loginSettingVo.getPrivacy_login_tips());
			loginSetting.setPrivacyLoginTxt(loginSettingVo.getPrivacy_login_txt());
		}
		//更新权限信息
		loginSettingService.updateRight(loginSettingVo);
		//更新数据
		loginSettingService.update(loginSetting);
		//删除缓存
		SysCacheUtils.removeLoginSettingCache();
		//管理日志
		ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
				baseUser.getHrmUserName(), 8, 85, 0,
				"系统登录设置信息修改:" + log, "POST", log, WebUtils.getIpAddr(request), "1");
		// Reached only after updateRight, update and cache removal have returned; the entry
		// records the operator and the client IP.
		LogUtils.doManageLog(manageLog);
		//是否生成签名
		if(AuditLogUtil.enableSgin()) {
			// Any exception while reading back or signing is caught and dropped, so the save still
			// answers R.ok().
			try {
				// Read back after the update, so the signature covers the settings as stored
				// rather than the request body.
				R r = loginSettingService.getLoginSetting();
				AuditLogUtil.addSginForSetting(r, "loginSetting");
			}catch (Exception e) {}
		}
		return R.ok();
	}
	
	/**
	 * Fetches the settings, passes them to isSginDiffForSetting under the same key save signs
	 * with, then returns that same R.
	 */
	@GetMapping("/get")
	@ApiOperation(value = "获取登录配置设置", notes = "获取登录配置设置")
	public R get(HttpServletRequest request) throws Exception {
		R r = loginSettingService.getLoginSetting();
		AuditLogUtil.isSginDiffForSetting(r, "loginSetting");
		return r;
	}
	
	/**
	 * Wraps the service's query result in R.ok().
	 */
	@PostMapping("/bind/query")
	@ApiOperation(value = "绑定记录查询", notes = "绑定记录查询")
	public R queryDeviceBind(@RequestBody DeviceBindQueryVo vo) throws Exception {
		return R.ok(loginSettingService.queryDeviceBind(vo));
	}
	
	/**
	 * Returns the service's R unchanged, so success or error is decided by batchDoDindDevice.
	 */
	@PostMapping("/bind/batchdobind")
	@ApiOperation(value = "批量绑定、解绑、删除设备", notes = "批量绑定、解绑、删除设备")
	public R batchDoDindDevice(@RequestBody DoBatchDindDeviceVo vo) throws Exception {
		return loginSettingService.batchDoDindDevice(vo);
	}
	
	/**
	 * Handles a single bind, unbind or delete by delegating to doDindDevice and returning its R
	 * unchanged.
	 */
	@PostMapping("/bind/dobind")
	@ApiOperation(value = "单个绑定、解绑、删除设备", notes = "单个绑定、解绑、删除设备")
	public R deleteDevice(@RequestBody DoDindDeviceVo vo) throws Exception {
		return loginSettingService.doDindDevice(vo);
	}
}
