/*
 * Manages client navigation themes: admin calls create, update, list, delete, restore and set
 * defaults on theme base rows, their nav rows, nav button rows, visibility rows and name
 * translation rows, while client calls pick and render the theme a user should see. Before a theme
 * is rendered, autoCompletedWithSysTheme merges the system-defined theme read by getSysDefineTheme
 * into it. converThemeDetail2ReturnMap then turns the merged nav tree into a response map in admin
 * form (fwType 1) or client form (fwType 2). Admin calls share one gate: the caller's tenant admin
 * type must be 1 or 2, else error 50002. Most writes finish by clearing the per-client-type theme
 * list that HrmClientSettingUtil holds for the tenant, which listMyThemeForClient reads.
 */
package com.zalmevel.emobile.module.setting.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.generator.IdGenerator;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.AgentCacheUtil;
import com.zalmevel.emobile.core.util.AvatarUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.HrmClientSettingUtil;
import com.zalmevel.emobile.core.util.HrmIdConvertUtils;
import com.zalmevel.emobile.core.util.TenantCacheUtil;
import com.zalmevel.emobile.core.util.VersionUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.agent.service.AgentBaseService;
import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmTagEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;
import com.zalmevel.emobile.module.hrm.service.HrmUserService;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.setting.dao.SettingClientThemeDao;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeBaseEntity;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeNavBtnEntity;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeNavEntity;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeViewEntity;
import com.zalmevel.emobile.module.setting.service.SettingClientThemeService;
import com.zalmevel.emobile.module.setting.service.SettingRightService;
import com.zalmevel.emobile.module.setting.vo.SettingClientThemeNavBtnVo;
import com.zalmevel.emobile.module.setting.vo.SettingClientThemeNavVo;
import com.zalmevel.emobile.module.setting.vo.SettingClientThemeVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysLangDataEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserService;
import com.zalmevel.emobile.module.sys.service.SysLangDataService;
import com.zalmevel.emobile.module.sys.service.SysMsgSettingService;
import com.zalmevel.emobile.module.sys.service.SysTenantService;
import com.zalmevel.emobile.module.sys.vo.SysLangDataVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SettingClientThemeServiceImpl implements SettingClientThemeService {
	@Resource
	private SettingClientThemeDao settingClientThemeDao;
	/**
	 * Produces the ids of nav and button rows; each result is cast to String, so the generator
	 * must yield strings or the cast throws.
	 */
	@Autowired
	private IdGenerator<?> idGenerator;
	@Resource
	@Lazy
	private HrmDeptService hrmDeptService;
	/**
	 * Used only by the converter, for the per-user group-creation flag checked on -14 buttons.
	 */
	@Resource
	private SysMsgSettingService msgSettingService;
	@Resource
	private HrmTagService hrmTagService;
	@Resource
	@Lazy
	private HrmUserService hrmUserService;
	@Resource
	@Lazy
	private SettingRightService settingRightService;
	@Resource
	private SysBaseUserService sysBaseUserService;
	@Resource
	@Lazy
	private SysTenantService tenantService;
	/**
	 * Used only by the converter to fetch app data for app navs and buttons in client form.
	 */
	@Resource
	private AgentBaseService agentService;
	@Resource
	private SysLangDataService sysLangDataService;
	
	protected final Logger logger = LoggerFactory.getLogger(SettingClientThemeServiceImpl.class);
	/**
	 * Creates a theme from the VO. It validates the VO, resolves the visibility targets, then
	 * saves the base row, nav rows, button rows and name translations. When isdefault is true it
	 * returns right after saving: no view rows are written, the cache is not cleared and the log
	 * title gets a default suffix. update uses that path to create a tenant's own theme. Returns
	 * theme_id and theme_name, or the first error code met.
	 */
	@SuppressWarnings("rawtypes")
	@Transactional
	@Override
	public R addTheme(SettingClientThemeVo theme, boolean isdefault, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception {
		// checkVoData runs first because it also fills defaults into the VO (nav_showtext,
		// showorder, icons) that assignmentThemeNvas relies on. Its error is reported only when
		// the nav list is non-empty.
		R checkReturnMap = checkVoData(theme);
		if(theme.getNavlist()==null || theme.getNavlist().size()<1) {
			return ErrcodeUtil.getR(1600);
		}else if(checkReturnMap.getErrorCode()!=0) {
			return checkReturnMap;
		}
		List<HrmDeptEntity> deptUnFeachList = null; 
		List<HrmDeptEntity> deptFeachList = null;
		List<HrmUserEntity> userList = null;
		List<HrmTagEntity> tagList = null;
		// Each non-empty id array must resolve to at least one entity in this tenant, or the call
		// fails before any write. An array that resolves only in part is accepted, and only the
		// entities found get view rows.
		if(theme.getPartylist()!=null && theme.getPartylist().length>0) {
			deptFeachList = hrmDeptService.getHrmDeptListByDeptIds(theme.getPartylist(),tenantId);
			if(deptFeachList==null || deptFeachList.size()<1) {
				return ErrcodeUtil.getR(40066);
			}
		}
		if(theme.getDeptlist()!=null && theme.getDeptlist().length>0) {
			deptUnFeachList = hrmDeptService.getHrmDeptListByDeptIds(theme.getDeptlist(),tenantId);
			if(deptUnFeachList==null || deptUnFeachList.size()<1) {
				return ErrcodeUtil.getR(40066);
			}
		}
		if(theme.getUserlist()!=null && theme.getUserlist().length>0) {
			userList = hrmUserService.getBatchHrmUserListByUserIds(theme.getUserlist(), tenantId);
			if(userList==null || userList.size()<1) {
				return ErrcodeUtil.getR(40031);
			}
		}
		if(theme.getTaglist()!=null && theme.getTaglist().length>0) {
			tagList = hrmTagService.getHrmTagListByTagIds(theme.getTaglist(),tenantId);
			if(tagList==null || tagList.size()<1) {
				return ErrcodeUtil.getR(40069);
			}
		}
		
		List<SysLangDataEntity> langData = new ArrayList<SysLangDataEntity>();
		// Clearing the id makes assignmentThemeBase generate a fresh UUID, so an id sent in the VO
		// is never reused for a new theme.
		theme.setTheme_id(null);
		SettingClientsetThemeBaseEntity base = this.assignmentThemeBase(theme,langData,tenantId);
		if(isdefault) {
			base.setIsdefault(1);
		}else {
			base.setIsdefault(0);
		}
		settingClientThemeDao.saveClientThemeBase(base);
		
		// assignmentThemeNvas fills both lists and appends nav name, top title and button
		// translations to the same langData that already holds the theme-name rows, so one
		// batchSave persists all of them.
		List<SettingClientsetThemeNavEntity> navList = new ArrayList<SettingClientsetThemeNavEntity>();
		List<SettingClientsetThemeNavBtnEntity> navBtnList = new ArrayList<SettingClientsetThemeNavBtnEntity>();
		this.assignmentThemeNvas(navList , navBtnList , langData , theme , base.getId(),base.getTenantId());

		if(navList.size()>0) {
			settingClientThemeDao.batchSaveClientThemeNav(navList);
		}
		if(navBtnList.size()>0) {
			settingClientThemeDao.batchSaveClientThemeNavBtn(navBtnList);
		}
		sysLangDataService.batchSave(langData);
		// Any visibility lists sent with a default theme are ignored here; with no view rows,
		// hasThemeViewRight treats the theme as visible to every member.
		if(isdefault) {
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
					baseUser.getHrmUserName(), 4, 42, 421,
					theme.getTheme_name()+"(默认主题)", "POST", new ObjectMapper().writeValueAsString(theme), WebUtils.getIpAddr(request),tenantId);
			LogUtils.doManageLog(manageLog);
			return R.ok().put("theme_id",base.getId()).put("theme_name",base.getThemeName());
		}	
		
		
		// Writes one view row per resolved entity. Departments from partylist get hrmDataType 2,
		// departments from deptlist get 4, users get 1 and tags get 3; getViewData and
		// hasThemeViewRight read the same codes back.
		List<SettingClientsetThemeViewEntity> viewList = new ArrayList<SettingClientsetThemeViewEntity>();
		SettingClientsetThemeViewEntity saveTemp = null;
		if(deptFeachList != null) { 
			for(int i=0;i<deptFeachList.size();i++) {
				saveTemp = new SettingClientsetThemeViewEntity();
				saveTemp.setHrmDataId(deptFeachList.get(i).getId());
				saveTemp.setHrmDataType(2);
				saveTemp.setStatus(1);
				saveTemp.setTenantId(tenantId);
				saveTemp.setThemeBaseId(base.getId());
				viewList.add(saveTemp);
			}
		}
		if(deptUnFeachList != null) {
			for(int i=0;i<deptUnFeachList.size();i++) {
				saveTemp = new SettingClientsetThemeViewEntity();
				saveTemp.setHrmDataId(deptUnFeachList.get(i).getId());
				saveTemp.setHrmDataType(4);
				saveTemp.setStatus(1);
				saveTemp.setTenantId(tenantId);
				saveTemp.setThemeBaseId(base.getId());
				viewList.add(saveTemp);
			}
		}
		if(userList != null) {
			for(int i=0;i<userList.size();i++) {
				saveTemp = new SettingClientsetThemeViewEntity();
				saveTemp.setHrmDataId(userList.get(i).getId());
				saveTemp.setHrmDataType(1);
				saveTemp.setStatus(1);
				saveTemp.setTenantId(tenantId);
				saveTemp.setThemeBaseId(base.getId());
				viewList.add(saveTemp);
			}
		}
		if(tagList != null) {
			for(int i=0;i<tagList.size();i++) {
				saveTemp = new SettingClientsetThemeViewEntity();
				saveTemp.setHrmDataId(tagList.get(i).getId());
				saveTemp.setHrmDataType(3);
				saveTemp.setStatus(1);
				saveTemp.setTenantId(tenantId);
				saveTemp.setThemeBaseId(base.getId());
				viewList.add(saveTemp);
			}
		}
		if(viewList.size()>0) {
			settingClientThemeDao.batchSaveClientThemeViews(viewList);
		}
		HrmClientSettingUtil.clearClientThemeBaseByClientType(base.getClientType(),tenantId);
		
		ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
				baseUser.getHrmUserName(), 4, 42, 421,
				theme.getTheme_name(), "POST", new ObjectMapper().writeValueAsString(theme), WebUtils.getIpAddr(request),tenantId);
		LogUtils.doManageLog(manageLog);
		// The id is written back after the log body was serialized, so the logged VO still has the
		// null id set above.
		theme.setTheme_id(base.getId());
		return R.ok().put("theme_id",base.getId()).put("theme_name",base.getThemeName());
	}


	@SuppressWarnings("rawtypes")
	@Transactional
	@Override
	public R update(SettingClientThemeVo theme, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request)
			throws Exception {
		// Updates an existing theme in place. Base fields are always overwritten and theme-name
		// translations always replaced. Navs, with their buttons and translations, are replaced
		// only when the VO has at least one nav. Visibility rows are replaced only when at least
		// one of the four target arrays is non-null. Old nav and button ids are not kept, because
		// assignmentThemeNvas generates new ones.
		String baseUserId = baseUser.getId();
		Integer tenant_type = settingRightService.getTenantAdminType(baseUserId, tenantId); 
		if(tenant_type!=null && (tenant_type==1 || tenant_type==2)) {
			//兼容老版本，针对app，当id是数字类型的，处理为tenant_define，没有就添加，有就更新
			if(theme.getTheme_id().length()<3 && RegexUtil.isDigits(theme.getTheme_id()) ) {
				//租户客户端自有主题
				SettingClientsetThemeBaseEntity tenantSefineTheme = settingClientThemeDao.getTenantDefineThemeBase(theme.getClient_type(), tenantId);
				// Example: theme_id "2" for client_type 1 either creates the tenant's own app
				// theme through addTheme with isdefault true, or redirects this update to the id
				// of the tenant's existing one.
				if(tenantSefineTheme==null) {
					return this.addTheme(theme, true ,baseUser, tenantId, request);
				}else {
					theme.setTheme_id(tenantSefineTheme.getId());
					// Nulling all four target arrays leaves the existing visibility rows
					// untouched, since the delete further down needs at least one non-null array.
					theme.setDeptlist(null);
					theme.setPartylist(null);
					theme.setUserlist(null);
					theme.setTaglist(null);
				}
			}
			R checkReturnMap = checkVoData(theme);
			if(checkReturnMap.getErrorCode()!=0) {
				return checkReturnMap;
			}
			// Checked after the redirect above, so the id tested is the one actually updated.
			if(RegexUtil.isContainsSpecialChar(theme.getTheme_id())) {
				return ErrcodeUtil.getR(1601);
			}
			List<HrmDeptEntity> deptUnFeachList = null; 
			List<HrmDeptEntity> deptFeachList = null;
			List<HrmUserEntity> userList = null;
			List<HrmTagEntity> tagList = null;
			if(theme.getPartylist()!=null && theme.getPartylist().length>0) {
				deptFeachList = hrmDeptService.getHrmDeptListByDeptIds(theme.getPartylist(),tenantId);
				if(deptFeachList==null || deptFeachList.size()<1) {
					return ErrcodeUtil.getR(40066);
				}
			}
			if(theme.getDeptlist()!=null && theme.getDeptlist().length>0) {
				deptUnFeachList = hrmDeptService.getHrmDeptListByDeptIds(theme.getDeptlist(),tenantId);
				if(deptUnFeachList==null || deptUnFeachList.size()<1) {
					return ErrcodeUtil.getR(40066);
				}
			}
			if(theme.getUserlist()!=null && theme.getUserlist().length>0) {
				userList = hrmUserService.getBatchHrmUserListByUserIds(theme.getUserlist(), tenantId);
				if(userList==null || userList.size()<1) {
					return ErrcodeUtil.getR(40031);
				}
			}
			if(theme.getTaglist()!=null && theme.getTaglist().length>0) {
				tagList = hrmTagService.getHrmTagListByTagIds(theme.getTaglist(),tenantId);
				if(tagList==null || tagList.size()<1) {
					return ErrcodeUtil.getR(40069);
				}
			}
			List<SysLangDataEntity> langData = new ArrayList<SysLangDataEntity>();
			// theme_id is non-blank here, so assignmentThemeBase keeps it as the base id and the
			// update targets that row; the same helper resets status to 1.
			SettingClientsetThemeBaseEntity themeBase = this.assignmentThemeBase(theme , langData,tenantId);
			int updateRow = settingClientThemeDao.updateClientThemeBase(themeBase);
			// Any count other than one, such as zero for an unknown id, stops the call before
			// child rows or translations are touched.
			if(updateRow!=1) {
				return ErrcodeUtil.getR(1601);
			}
			//如果更新的该基础的名称，需要对langdata进行更新操作
			sysLangDataService.deleteLangData(theme.getTheme_id(), "em_sc_theme_base:theme_name", tenantId);
			// The theme-name translations deleted just above come back only from langData, so an
			// update whose VO has no lang_data leaves the name without translations.
			List<SettingClientsetThemeNavEntity> navList = new ArrayList<SettingClientsetThemeNavEntity>();  
			List<SettingClientsetThemeNavBtnEntity> navBtnList = new ArrayList<SettingClientsetThemeNavBtnEntity>();  
			this.assignmentThemeNvas(navList , navBtnList , langData , theme , themeBase.getId(),tenantId);
			// Old rows are deleted before the new ones are inserted. An empty nav list keeps the
			// old navs and buttons. A non-empty one drops every old button, even when the new navs
			// carry none.
			if(navList.size()>0) {
				settingClientThemeDao.deleteClientThemeNavByBaseId(theme.getTheme_id());
				settingClientThemeDao.deleteClientThemeNavBtnByBaseId(theme.getTheme_id());
				sysLangDataService.deleteThemeNavLangData(theme.getTheme_id(), tenantId);
				sysLangDataService.deleteThemeNavBtnLangData(theme.getTheme_id(), tenantId);
				settingClientThemeDao.batchSaveClientThemeNav(navList);
				if(navBtnList.size()>0) {
					settingClientThemeDao.batchSaveClientThemeNavBtn(navBtnList);
				}
			}
			// langData holds the theme-name rows from assignmentThemeBase plus, when navs were
			// built, the new nav, title and button rows.
			if(langData.size()>0) {
				sysLangDataService.batchSave(langData);
			}
			List<SettingClientsetThemeViewEntity> viewList = new ArrayList<SettingClientsetThemeViewEntity>();
			SettingClientsetThemeViewEntity saveTemp = null;
			if(deptFeachList != null) { 
				for(int i=0;i<deptFeachList.size();i++) {
					saveTemp = new SettingClientsetThemeViewEntity();
					saveTemp.setHrmDataId(deptFeachList.get(i).getId());
					saveTemp.setHrmDataType(2);
					saveTemp.setStatus(1);
					saveTemp.setTenantId(tenantId);
					saveTemp.setThemeBaseId(theme.getTheme_id());
					viewList.add(saveTemp);
				}
			}
			if(deptUnFeachList != null) {
				for(int i=0;i<deptUnFeachList.size();i++) {
					saveTemp = new SettingClientsetThemeViewEntity();
					saveTemp.setHrmDataId(deptUnFeachList.get(i).getId());
					saveTemp.setHrmDataType(4);
					saveTemp.setStatus(1);
					saveTemp.setTenantId(tenantId);
					saveTemp.setThemeBaseId(theme.getTheme_id());
					viewList.add(saveTemp);
				}
			}
			if(userList != null) {
				for(int i=0;i<userList.size();i++) {
					saveTemp = new SettingClientsetThemeViewEntity();
					saveTemp.setHrmDataId(userList.get(i).getId());
					saveTemp.setHrmDataType(1);
					saveTemp.setStatus(1);
					saveTemp.setTenantId(tenantId);
					saveTemp.setThemeBaseId(theme.getTheme_id());
					viewList.add(saveTemp);
				}
			}
			if(tagList != null) {
				for(int i=0;i<tagList.size();i++) {
					saveTemp = new SettingClientsetThemeViewEntity();
					saveTemp.setHrmDataId(tagList.get(i).getId());
					saveTemp.setHrmDataType(3);
					saveTemp.setStatus(1);
					saveTemp.setTenantId(tenantId);
					saveTemp.setThemeBaseId(theme.getTheme_id());
					viewList.add(saveTemp);
				}
			}
			// An array that is non-null but empty still triggers the delete. For example,
			// partylist sent as [] with no other targets removes all view rows, which makes the
			// theme visible to everyone per hasThemeViewRight.
			if(theme.getPartylist()!=null ||theme.getDeptlist()!=null ||theme.getTaglist()!=null || theme.getUserlist()!=null) {
				settingClientThemeDao.deleteClientThemeViewsByBaseId(theme.getTheme_id());
			}
			if(viewList.size()>0) {
				settingClientThemeDao.batchSaveClientThemeViews(viewList);
			}
			
			HrmClientSettingUtil.clearClientThemeBaseByClientType(themeBase.getClientType(),tenantId);
			
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
					baseUser.getHrmUserName(), 4, 42, 422,
					themeBase.getThemeName(), "POST", new ObjectMapper().writeValueAsString(theme), WebUtils.getIpAddr(request),tenantId);
			LogUtils.doManageLog(manageLog);
			return R.ok().put("theme_id",themeBase.getId()).put("theme_name",themeBase.getThemeName());
		}else {
			return ErrcodeUtil.getR(50002) ;
		}
	}

	/**
	 * Returns one theme in admin form for the editor. A theme with a tenant id must belong to the
	 * caller's tenant (else 1602). A theme with an empty tenant id is readable by any tenant
	 * admin.
	 */
	@Override
	public R get(String id,String baseUserId ,String tenantId) throws Exception {
		Integer tenant_type = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(tenant_type!=null && (tenant_type==1 || tenant_type==2)) {
			SettingClientsetThemeBaseEntity themeBase = settingClientThemeDao.getClientThemeBaseByBaseId(id);
			if(themeBase==null) {
				return ErrcodeUtil.getR(1601);
			}else if(StringUtils.isNotEmpty(themeBase.getTenantId())) {
				if(!themeBase.getTenantId().equals(tenantId))
				return ErrcodeUtil.getR(1602);
			}	
			// Sets the theme's nav list, with buttons and system items merged in, which the
			// converter then reads.
			this.autoCompletedWithSysTheme(themeBase, themeBase.getClientType());
			
			Map<String,Object> themeMap = this.converThemeDetail2ReturnMap(themeBase);
			return R.ok(themeMap);
		}else {
			return ErrcodeUtil.getR(50002) ;
		}
	}
	
	/**
	 * Client-form overload (fwType 2). It translates names into baseUser's language and filters
	 * navs and buttons by feature switches and app availability, so baseUser must be non-null. The
	 * single-argument overload below renders admin form (fwType 1) with no user.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Object> converThemeDetail2ReturnMap(SettingClientsetThemeBaseEntity themeBase,Integer clientType,SysBaseUserEntity baseUser) throws Exception {
		return this.converThemeDetail2ReturnMap(themeBase, 2, clientType,baseUser);
	}
	
	private Map<String,Object> converThemeDetail2ReturnMap(SettingClientsetThemeBaseEntity themeBase) throws Exception {
		return this.converThemeDetail2ReturnMap(themeBase, 1 ,null ,null);
	}
	
	/**
	 * Builds the response from a theme whose nav tree autoCompletedWithSysTheme has already
	 * filled. fwType 1 keeps every nav and button with raw names, isshow flags and translation
	 * lists, plus default icon paths and visibility lists. fwType 2 drops hidden items, items
	 * whose feature is off and items whose app is unavailable, and returns names in the user's
	 * language. clientType is used only for the app lookup and the chat-creation check in client
	 * form.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Object> converThemeDetail2ReturnMap(SettingClientsetThemeBaseEntity themeBase , int fwType ,Integer clientType,SysBaseUserEntity baseUser) throws Exception {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("theme_id", themeBase.getId());
		// A missing or zero show type is reported as 1.
		map.put("show_type", themeBase.getShowType()==null||themeBase.getShowType()==0?1:themeBase.getShowType());
		map.put("nav_bgcolor", StringUtils.defaultIfBlank(themeBase.getNavBgcolor(), ""));
		map.put("nav_textcolor_default", StringUtils.defaultIfBlank(themeBase.getNavTextcolorDefault(), ""));
		map.put("nav_textcolor_selected", StringUtils.defaultIfBlank(themeBase.getNavTextcolorSelected(), ""));
		map.put("nav_showtext", themeBase.getNavShowtext());
		map.put("lock_theme", themeBase.getLockTheme());
		map.put("lock_theme_start_time", themeBase.getLockThemeStartTime()==null ? "" : themeBase.getLockThemeStartTime());
		map.put("lock_theme_end_time", themeBase.getLockThemeEndTime()==null ? "" : themeBase.getLockThemeEndTime());
		map.put("is_default_theme", themeBase.getIsdefault());
		if(fwType==1) {//内部管理维护页面继续沿用老的逻辑
			map.put("theme_name", themeBase.getThemeName());
			map.put("client_type", themeBase.getClientType());
			map.put("status", themeBase.getStatus());//1-正常，3-删除
			map.put("lang_data", sysLangDataService.getLangDataByDataTag("em_sc_theme_base:theme_name",
							themeBase.getId(),themeBase.getTenantId()));//追加名称多语言设置信息
		}else {//客户端请求，返回的值需要按照语言类型来显示
			map.put("theme_name",sysLangDataService.getSetValueByDataIdAndLangTag(themeBase.getId(), "em_sc_theme_base:theme_name",
					themeBase.getTenantId(),baseUser.getLangType(), themeBase.getThemeName()));
			map.put("corpid",TenantCacheUtil.tenantId2CorpId(themeBase.getTenantId(),true));
		}
		map.put("other_tag", StringUtils.defaultIfBlank(themeBase.getOtherTag(), ""));
		map.put("device_type", themeBase.getDeviceType()==null ? 0 : themeBase.getDeviceType());
		map.put("showorder", themeBase.getShoworder());
		
		List<Map<String, Object>> navlist = new ArrayList<Map<String, Object>>();
		Map<String, Object> navtemp  = null;
		List<SettingClientsetThemeNavEntity> navEntitys = themeBase.getNavList();
		if(navEntitys!=null && navEntitys.size()>0) {
			SettingClientsetThemeNavEntity nav = null;
			// Records whether any returned nav is marked default; if none is, the first returned
			// nav is marked default after the loop.
			boolean isSetDefualtSelect = false;
			for (int i=0;i<navEntitys.size();i++) {
				nav = navEntitys.get(i);
				// In client form a nav with isshow 0 is skipped entirely; admin form keeps it.
				if(nav.getIsshow()!=0 || fwType==1) {//fwType=1的时候要看到所有的导航
					// The default nav's top background color fills other_tag only when the theme's
					// own other_tag is blank. This runs before the function checks below.
					if(nav.getIsdefault()==1 && fwType==2) {//默认导航的顶部背景色作为other_tag的缺省值
						map.put("other_tag", StringUtils.defaultIfBlank(themeBase.getOtherTag(), nav.getTopBgcolor()));
					}
					navtemp = new HashMap<String, Object>();
					navtemp.put("nav_id", nav.getId());
					navtemp.put("nav_func", nav.getNavFunc());
					// Read once per nav and reused by the message and chat checks on this nav's
					// buttons.
					SysMsgSettingEntity msgset = SysCacheUtils.getMsgSetting();
					// In client form a nav with function -1 is kept only when push messages are
					// enabled both in the system setting and for the user's access token.
					// Otherwise the whole nav is left out, because navtemp is added to navlist
					// only inside this block.
					if(nav.getNavFunc()!=-1 || fwType==1 || (SysCacheUtils.isEnablePushMsg(msgset) && SysCacheUtils.isEnablePushMsg(baseUser.getAccessToken()))) {//-1、消息也根据参数设置来判断
						// For function -10 in client form, the nav is dropped when the setting has
						// no dingChat value or 0. It is also dropped when a numeric seclevel
						// threshold is configured and the user's seclevel is at or below it.
						// Example: threshold "10" drops it for seclevel 10 but keeps it for 11.
						if(nav.getNavFunc()==-10 && fwType!=1) {//未开启钉钉聊天功能时忽略该导航
							if(msgset==null || msgset.getDingChat()==null || msgset.getDingChat()==0) {
								continue;
								
							}else {
								String closeDingForLessLevel = BaseSettingUtils.closeDingForLessSeclevel(); //对于满足条件的，关闭钉钉功能
								if(StringUtils.isNotBlank(closeDingForLessLevel) && RegexUtil.isDigits(closeDingForLessLevel)) {
									HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUser.getId(), baseUser.getTenantId(), true);
									if(hrmUser!=null && hrmUser.getSeclevel()!=null 
											&& hrmUser.getSeclevel()<=Integer.parseInt(closeDingForLessLevel)) {
										continue;
									}
								}
							}
						}
						navtemp.put("nav_func_set1", StringUtils.defaultIfBlank(nav.getNavFuncSet1(), ""));
						// Function 1 navs name an app in nav_func_set1. Client form embeds the app
						// data from agentService under "agent"; admin form only checks the app
						// cache. In either form the nav is dropped when nothing is found.
						if(nav.getNavFunc()==1) {//应用检测当前导航的应用缓存是否存在，如果不存在应用，则不返回导航信息
							if(fwType==2) {//客户端请求时返回应用数据
								Map<String, Object> agent = this.agentService.getAgentDataForClientById(nav.getNavFuncSet1(), baseUser, clientType+"");
								if(agent == null) {
									continue;
								}else{
									navtemp.put("agent", agent);
								}
							}else {
								if(AgentCacheUtil.getAgentCache(nav.getNavFuncSet1() ,true)==null) {
									continue;
								}
							}
						}
						navtemp.put("nav_func_set2", StringUtils.defaultIfBlank(nav.getNavFuncSet2(), ""));
						navtemp.put("nav_func_set3", StringUtils.defaultIfBlank(nav.getNavFuncSet3(), ""));
						navtemp.put("nav_func_set4", StringUtils.defaultIfBlank(nav.getNavFuncSet4(), ""));
						navtemp.put("showorder", nav.getShoworder());
						navtemp.put("isdefault", nav.getIsdefault());
						if(nav.getIsdefault()==1) {
							isSetDefualtSelect = true;
						}
						// Icon paths pass through AvatarUtil.setDefaultIconVersion with the base
						// setting version; the last flag is true only in client form.
						navtemp.put("icon_default", AvatarUtil.setDefaultIconVersion(nav.getIconDefault(), BaseSettingUtils.getVersion(),fwType==2 ));
						navtemp.put("icon_selected", AvatarUtil.setDefaultIconVersion(nav.getIconSelected(), BaseSettingUtils.getVersion(),fwType==2 ));
						navtemp.put("top_bgcolor", StringUtils.defaultIfBlank(nav.getTopBgcolor(), ""));
						navtemp.put("top_txtcolor", StringUtils.defaultIfBlank(nav.getTopTxtcolor(), ""));
						// With no button color set, the top text color is used, then an empty
						// string.
						navtemp.put("nav_btn_color", StringUtils.defaultIfBlank(nav.getNavBtnColor(),StringUtils.defaultIfBlank(nav.getTopTxtcolor(), "")));
						navtemp.put("icon_more", AvatarUtil.setDefaultIconVersion(nav.getIconMore(), BaseSettingUtils.getVersion(),fwType==2 ));
							if(fwType==1) {
								navtemp.put("isshow", nav.getIsshow());
								navtemp.put("lang_data", sysLangDataService.getLangDataByDataTag("em_sc_theme_nav:nav_name",
										nav.getId(),themeBase.getTenantId()));//追加名称多语言设置信息
									navtemp.put("lang_data_title", sysLangDataService.getLangDataByDataTag("em_sc_theme_nav:top_title",
										nav.getId(),themeBase.getTenantId()));//追加顶部标题多语言设置信息
								navtemp.put("nav_name", StringUtils.defaultIfBlank(nav.getNavName(), ""));
								navtemp.put("top_title", StringUtils.defaultIfBlank(nav.getTopTitle(), ""));
							}else {
								navtemp.put("nav_name",sysLangDataService.getSetValueByDataIdAndLangTag(nav.getId(), "em_sc_theme_nav:nav_name",
										themeBase.getTenantId(),baseUser.getLangType(), nav.getNavName()));
								navtemp.put("top_title",sysLangDataService.getSetValueByDataIdAndLangTag(nav.getId(), "em_sc_theme_nav:top_title",
										themeBase.getTenantId(),baseUser.getLangType(), nav.getTopTitle()));
							}
						List<Map<String, Object>> nav_btn_list = new ArrayList<Map<String, Object>>();
						List<Map<String, Object>> msg_btn_list = new ArrayList<Map<String, Object>>();
						Map<String, Object> btntemp = null;
						List<SettingClientsetThemeNavBtnEntity> btnEntitys = nav.getNavBtnList();
						if(btnEntitys!=null && btnEntitys.size()>0) {
							
							SettingClientsetThemeNavBtnEntity btn = null;
							// Buttons are split by btn_type: 1 goes to nav_btn_list, any other
							// value to msg_btn_list.
							for(int j =0;j<btnEntitys.size();j++) {
								btn = btnEntitys.get(j);
								btntemp = new HashMap<>();
								btntemp.put("btn_id", btn.getId());
								if(fwType==1) {
									btntemp.put("btn_name", StringUtils.defaultIfBlank(btn.getBtnName(), ""));
								}else {
									btntemp.put("btn_name",sysLangDataService.getSetValueByDataIdAndLangTag(btn.getId(), 
											"em_sc_theme_nav_btn:btn_name",themeBase.getTenantId(),baseUser.getLangType(), btn.getBtnName()));
								}	
								btntemp.put("btn_func", btn.getBtnFunc());
								btntemp.put("btn_type", btn.getBtnType());
								// Client-form filters. A -12 button needs video enabled. A -10
								// button needs push enabled in the setting and on the token, a
								// non-zero dingChat value, and the same seclevel threshold as the
								// -10 nav. A -14 button needs chat creation enabled for this
								// client type, push on the token, and a non-zero group-creation
								// flag for the user. A failing button is skipped and never added.
								if(fwType!=1) {
									if(btn.getBtnFunc()==-12 && !SysCacheUtils.isEnableVideo()) {
										continue;//判断开启视频会议功能，如果不开启，则忽略返回
									}
									if(btn.getBtnFunc()==-10) {
										if(!SysCacheUtils.isEnablePushMsg(msgset) || !SysCacheUtils.isEnablePushMsg(baseUser.getAccessToken()) || 
												msgset.getDingChat()==null || msgset.getDingChat()==0) {
											continue;
										}else {
											String closeDingForLessLevel = BaseSettingUtils.closeDingForLessSeclevel(); //对于满足条件的，关闭钉钉功能
											if(StringUtils.isNotBlank(closeDingForLessLevel) && RegexUtil.isDigits(closeDingForLessLevel)) {
												HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUser.getId(), baseUser.getTenantId(), true);
												if(hrmUser!=null && hrmUser.getSeclevel()!=null 
														&& hrmUser.getSeclevel()<=Integer.parseInt(closeDingForLessLevel)) {
													continue;
												}
											}
										}
									}
									if(btn.getBtnFunc()==-14) {
										if(!SysCacheUtils.isEnableCreateChat(msgset,clientType) || !SysCacheUtils.isEnablePushMsg(baseUser.getAccessToken()) || 
												this.msgSettingService.isBaseUserEnableCreateGroup(baseUser.getId()) == 0) {
											continue;
										}
									}
								}
								
								btntemp.put("btn_func_set1", StringUtils.defaultIfBlank(btn.getBtnFuncSet1(), ""));
								btntemp.put("btn_func_set2", StringUtils.defaultIfBlank(btn.getBtnFuncSet2(), ""));
								btntemp.put("btn_func_set3", StringUtils.defaultIfBlank(btn.getBtnFuncSet3(), ""));
								btntemp.put("btn_func_set4", StringUtils.defaultIfBlank(btn.getBtnFuncSet4(), ""));
								btntemp.put("showorder", btn.getShoworder());
								btntemp.put("icon_default", AvatarUtil.setDefaultIconVersion(btn.getIconDefault(), BaseSettingUtils.getVersion() ,fwType==2));
								// The same app check as for navs, using btn_func_set1.
								if(btn.getBtnFunc()==1) {//应用按钮，客户端请求时返回应用数据
									if(fwType==2) {
										Map<String, Object> agent = this.agentService.getAgentDataForClientById(btn.getBtnFuncSet1(), baseUser, clientType+"");
										if(agent == null) {
											continue;
										}else{
											btntemp.put("agent", agent);
										}
									}else {
										if(AgentCacheUtil.getAgentCache(btn.getBtnFuncSet1() ,true)==null){
											continue;
										}
									}
								}
								// Client form adds only buttons with isshow 1, so a hidden button
								// falls through both branches and is dropped. Admin form adds
								// every button and records its isshow and translations.
								if(btn.getIsshow()==1 && fwType != 1) {
									if(btn.getBtnType()==1) {
										nav_btn_list.add(btntemp);
									}else {
										msg_btn_list.add(btntemp);
									}
								}else if(fwType==1) {
									btntemp.put("isshow", btn.getIsshow());
									if(btn.getBtnType()==1) {
										nav_btn_list.add(btntemp);
									}else {
										msg_btn_list.add(btntemp);
									}
									btntemp.put("lang_data", sysLangDataService.getLangDataByDataTag("em_sc_theme_nav_btn:btn_name",
											btn.getId(),themeBase.getTenantId()));//追加名称多语言设置信息
								}
							}
						}
						navtemp.put("nav_btn_list", nav_btn_list);
						navtemp.put("msg_btn_list", msg_btn_list);
						navlist.add(navtemp);
					}
				}
			}
			// Example: navs A (isdefault 0) and B (isdefault 1). If B is dropped by a check, only
			// A is returned, and A is marked default here.
			if(!isSetDefualtSelect && navlist.size()>0) {
				//当没有默认选中项，默认第一项为选中项
				navlist.get(0).put("isdefault", 1);
			}
		}
		map.put("navlist", navlist);
		// Admin form only: built-in icon paths for app and PC, and the visibility lists read by
		// getViewData.
		if(fwType==1) {//内部管理维护页面需要返回默认图片的路径和可见范围数据
			map.put("nav_comm_default_app", "/common/images/app/nav_comm_default.png");
			map.put("nav_comm_selected_app", "/common/images/app/nav_comm_selected.png");
			map.put("btn_comm_default_app", "/common/images/app/btn_comm_default.png");
			map.put("btn_more_app", "/common/images/app/btn_more.png");
			map.put("nav_comm_default_pc", "/common/images/pcclient/nav_comm_default.png");
			map.put("nav_comm_selected_pc", "/common/images/pcclient/nav_comm_selected.png");
			map.put("btn_comm_default_pc", "/common/images/pcclient/btn_comm_default.png");
			map.put("btn_more", "/common/images/pcclient/btn_more.png");
				this.getViewData(map, themeBase.getId(),themeBase.getTenantId());
		}
		return map;
	}

	/**
	 * Loads a theme's view rows and fills four lists in rMap. Each entry holds the internal id
	 * plus an open id and name looked up through HrmIdConvertUtils. Code 1 goes to userlist, 2 to
	 * partylist, 3 to taglist and 4 to deptlist; rows with other codes are ignored. All four keys
	 * are always set, empty when there are no rows.
	 */
	private void getViewData(Map<String, Object> rMap, String themeId,String tenantId) throws Exception {
		List<SettingClientsetThemeViewEntity> viewList = settingClientThemeDao.getClientThemeViewListByBaseId(themeId);
		List<Map<String, Object>> userlist = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> partylist = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> deptlist = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> taglist = new ArrayList<Map<String,Object>>();
		Map<String, Object> tempmapMap  = null;
		if(viewList != null && viewList.size()>0) {
			for (SettingClientsetThemeViewEntity view : viewList) {
				if(view.getHrmDataType()==1) {
					tempmapMap = new HashMap<String, Object>();
					tempmapMap.put("id",view.getHrmDataId());
					tempmapMap.put("userid", HrmIdConvertUtils.userId2OpenId(view.getHrmDataId(),tenantId,true));
					tempmapMap.put("name", HrmIdConvertUtils.userId2Name(view.getHrmDataId(),true));
					userlist.add(tempmapMap);
				}else if(view.getHrmDataType()==4) {
					tempmapMap = new HashMap<String, Object>();
					Long openid = HrmIdConvertUtils.deptId2OpenId(view.getHrmDataId(), tenantId, true);
					tempmapMap.put("id",view.getHrmDataId());
					tempmapMap.put("deptid", openid);
					tempmapMap.put("name", HrmIdConvertUtils.deptOpenId2Name(openid, tenantId, true));
					deptlist.add(tempmapMap);
				}else if(view.getHrmDataType()==2) {
					tempmapMap = new HashMap<String, Object>();
					Long openid = HrmIdConvertUtils.deptId2OpenId(view.getHrmDataId(), tenantId, true);
					tempmapMap.put("id",view.getHrmDataId());
					tempmapMap.put("deptid", openid);
					tempmapMap.put("partyid", openid);
					tempmapMap.put("name", HrmIdConvertUtils.deptOpenId2Name(openid, tenantId, true));
					partylist.add(tempmapMap);
				}else if(view.getHrmDataType()==3) {
					tempmapMap = new HashMap<String, Object>();
					tempmapMap.put("id",view.getHrmDataId());
					tempmapMap.put("tagid", HrmIdConvertUtils.tagId2OpenId(view.getHrmDataId(), tenantId, true));
					tempmapMap.put("name", HrmIdConvertUtils.tagId2Name(view.getHrmDataId(), tenantId, true));
					taglist.add(tempmapMap);
				}
			}
		}
		rMap.put("userlist", userlist);
		rMap.put("partylist", partylist);
		rMap.put("deptlist", deptlist);
		rMap.put("taglist", taglist);
	}

	/**
	 * Builds the short list entry for a theme. isfwReq 1 returns the stored theme name. Any other
	 * value looks up the translation for baseUser's language, passing the stored name as the last
	 * argument, so baseUser must be non-null then.
	 */
	private Map<String, Object> converThemeSimple2ReturnMap(SettingClientsetThemeBaseEntity theme , int isfwReq,SysBaseUserEntity baseUser) throws Exception {
		Map<String,Object> remap = new HashMap<String,Object>();
		remap.put("theme_id",theme.getId());
		if(isfwReq==1) {
			remap.put("theme_name",theme.getThemeName());
		}else {
			remap.put("theme_name",sysLangDataService.getSetValueByDataIdAndLangTag(theme.getId(), "em_sc_theme_base:theme_name",
					theme.getTenantId(),baseUser.getLangType(), theme.getThemeName()));
		}
		remap.put("show_type", theme.getShowType()==null||theme.getShowType()==0?1:theme.getShowType());
		remap.put("client_type",theme.getClientType());
		remap.put("status",theme.getStatus());
		remap.put("isdefault",theme.getIsdefault());
		// Ids of one or two digits, such as "1" or "12", are flagged issys 1; any other id gets 0.
		if(theme.getId().length()<3 && RegexUtil.isDigits(theme.getId()) ) {
			remap.put("issys", 1);//兼容老版本，主题id为数字类型，处理为系统主题
		}else {
			remap.put("issys", 0);
		}
		remap.put("nav_bgcolor",theme.getNavBgcolor());
		remap.put("nav_textcolor_default",theme.getNavTextcolorDefault());
		remap.put("nav_textcolor_selected",theme.getNavTextcolorSelected());
		remap.put("nav_showtext",theme.getNavShowtext());
		// Lock times are reported only for a locked theme that is not the default; every other
		// theme gets empty strings.
		if(theme.getLockTheme()!=null && theme.getLockTheme().equals(1) && theme.getIsdefault()==0) {
			remap.put("lock_theme_start_time", theme.getLockThemeStartTime()==null ? "" : theme.getLockThemeStartTime());
			remap.put("lock_theme_end_time", theme.getLockThemeEndTime()==null ? "" : theme.getLockThemeEndTime());
		}else {
			remap.put("lock_theme_start_time", "");
			remap.put("lock_theme_end_time", "");
		}
		return remap;
	}

	/**
	 * Lists the tenant's themes for the admin page so that client types 1, 2 and 3 each show a
	 * default. A stored default is used if there is one, else the first theme of that type.
	 * Failing both, a theme from getTenantDefaultTheme is appended at the end. The flag on the
	 * first theme is changed on the entity only; nothing is saved here.
	 */
	@Override
	public R list(SysBaseUserEntity baseUser, String tenantId) throws Exception {
		Integer tenant_type = settingRightService.getTenantAdminType(baseUser.getId(), tenantId);
		if(tenant_type!=null && (tenant_type==1 || tenant_type==2)) {
			List<SettingClientsetThemeBaseEntity> themeList = settingClientThemeDao.getClientThemeBaseByTenantId(tenantId);
			if(themeList==null || themeList.size()<1) {
				themeList = new ArrayList<SettingClientsetThemeBaseEntity>();
			}
			boolean existAppThemeFlag = false;
			boolean existPcThemeFlag = false;
			boolean existWebThemeFlag = false;
			// The first pass only records which client types already have a stored default.
			for(int i=0;i<themeList.size();i++) {
				if(themeList.get(i).getIsdefault()==1) {
					if(themeList.get(i).getClientType()==1) {
						existAppThemeFlag = true;
					}else if(themeList.get(i).getClientType()==2) {
						existPcThemeFlag = true;
					}else if(themeList.get(i).getClientType()==3) {
						existWebThemeFlag = true;
					}
				}
			}
			// The second pass marks the first theme of each type still lacking a default. Example:
			// two app themes with isdefault 0 give the first one isdefault 1 in the response.
			for(int i=0;i<themeList.size();i++) {
				if(!existAppThemeFlag && themeList.get(i).getClientType()==1) {
					themeList.get(i).setIsdefault(1);
					existAppThemeFlag = true;
				}else if(!existPcThemeFlag && themeList.get(i).getClientType()==2) {
					themeList.get(i).setIsdefault(1);
					existPcThemeFlag = true;
				}else if(!existWebThemeFlag && themeList.get(i).getClientType()==3) {
					themeList.get(i).setIsdefault(1);
					existWebThemeFlag = true;
				}
			}
			// getTenantDefaultTheme returns null when no system theme exists for the type; such
			// nulls are skipped in the loop below.
			if(!existAppThemeFlag) {
				themeList.add(this.getTenantDefaultTheme(1, tenantId));
			}
			if(!existPcThemeFlag) {
				themeList.add(this.getTenantDefaultTheme(2, tenantId));
			}
			if(!existWebThemeFlag) {
				themeList.add(this.getTenantDefaultTheme(3, tenantId));
			}
			List<Map<String, Object>> relist = new ArrayList<Map<String,Object>>();
			for (SettingClientsetThemeBaseEntity theme : themeList) {
				if(theme==null) {
					continue;
				}            
				relist.add(this.converThemeSimple2ReturnMap(theme,2 ,baseUser));
			}
			return R.ok().put("themelist", relist);
		}else {
			return ErrcodeUtil.getR(50002) ;
		}
	}
	
	/**
	 * Switches a theme's status to 1 or 2. Themes without a tenant id are refused with 50002, and
	 * themes of another tenant with 1602.
	 */
	@SuppressWarnings("rawtypes")
	@Transactional
	@Override
	public R setStatus(String id, Integer status, SysBaseUserEntity baseUser, String tenantId,
			HttpServletRequest request) throws Exception {
			String baseUserId = baseUser.getId();
			// Any other value, including null, fails before the permission check.
			if(status==null || (status!=1 && status!=2) ){
				return ErrcodeUtil.getR(51000) ;
			}
			Integer tenant_type = settingRightService.getTenantAdminType(baseUserId, tenantId);
			if(tenant_type!=null && (tenant_type==1 || tenant_type==2)) {
			SettingClientsetThemeBaseEntity themeBase = settingClientThemeDao.getClientThemeBaseByBaseId(id);
			if(themeBase==null) {
				return ErrcodeUtil.getR(1601);
			}else if(StringUtils.isBlank(themeBase.getTenantId())) {
				return ErrcodeUtil.getR(50002) ;
			}else if(!themeBase.getTenantId().equals(tenantId)) {
				return ErrcodeUtil.getR(1602);
			}
			settingClientThemeDao.updateClientThemeStatus(id,status);
			HrmClientSettingUtil.clearClientThemeBaseByClientType(themeBase.getClientType(),tenantId);
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
					baseUser.getHrmUserName(), 4, 42, 423,
					themeBase.getThemeName(), "GET", "id:"+id+",status:"+status, WebUtils.getIpAddr(request),tenantId);
			LogUtils.doManageLog(manageLog);
			return R.ok().put("theme_name",themeBase.getThemeName());
			
		}else {
			return ErrcodeUtil.getR(50002) ;
		}
	}

	/**
	 * Returns the theme the client should show, every theme the user may choose grouped by tenant,
	 * and a version string. If the client's version equals the stored one, only the version is
	 * returned. The version is "<refresh time in ms>_<IdUtils.getIdNumberOf19()>". The refresh
	 * time is the earliest upcoming lock start or end among the user's locked themes, otherwise
	 * the time carried by the stored version or the next local midnight.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public R getMyThemeForClient(Integer clientType ,SysBaseUserEntity baseUser ,String version ) throws Exception {
		String newversion = VersionUtil.getThemeVersion(baseUser.getId());
		// 客户端版本与缓存版本一致时只返回版本号
		if (StringUtils.isNotBlank(newversion) && StringUtils.isNotBlank(version) && version.equals(newversion)) {
			return R.ok().put("version", newversion);
		}
		// Client type is validated only after the version check, so a matching version is returned
		// even for an unknown type.
		if(clientType!=3 && clientType!=2 && clientType!=1 && clientType!=6 && clientType!=4) {
			return ErrcodeUtil.getR(1603);
		}
		// Maps the request client type to the stored theme type: request 1 (PC) uses 2, request 4
		// (Web) uses 3, and requests 2, 3 and 6 use the app type 1.
		int themeClientType = 1;
		if(clientType==1) {//PC
			themeClientType = 2;
		}else if(clientType==4) {//Web
			themeClientType = 3;
		}
		// Starts from the time part of the stored version. If there is no stored version, or its
		// time part is not a number, the next local midnight is used; a call at 15:30 gives
		// 00:00:00.000 of the following day. A stored version without an underscore leaves the
		// value at 0.
		long smalltime = 0;
		if (StringUtils.isNotBlank(newversion)) {
			String[] v = newversion.split("_");
			if (v != null && v.length > 1) {
				String time = v[0];
				try {
					smalltime = Long.parseLong(time);
				} catch (Exception e) {
					logger.error("主题版本号不是时间+随机数值，设置版本值有错误：" + newversion);
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_MONTH, 1);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE,0);
					c.set(Calendar.SECOND,0);
					c.set(Calendar.MILLISECOND, 0);
					smalltime = c.getTimeInMillis();
				}
			}
		} else {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND, 0);
			smalltime = c.getTimeInMillis();
		}
		
		// listMyThemeForClient puts the main tenant's visible active themes first, so index 0 is
		// the fallback selection.
		List<SettingClientsetThemeBaseEntity> themeList = this.listMyThemeForClient(themeClientType,baseUser);
		if(themeList!=null && themeList.size()>=1) {
			String userSelectId = "";
			// The user's saved choice for this theme type; below, it wins only for an unlocked
			// theme that is still in the list.
			if(StringUtils.isNotEmpty(baseUser.getAppThemeId()) && themeClientType == 1) {
				userSelectId = baseUser.getAppThemeId();
			}else if(StringUtils.isNotEmpty(baseUser.getPcThemeId()) && themeClientType == 2) {
				userSelectId = baseUser.getPcThemeId();
			}else if(StringUtils.isNotEmpty(baseUser.getWebThemeId()) && themeClientType == 3) {
				userSelectId = baseUser.getWebThemeId();
			}
			SettingClientsetThemeBaseEntity selectTheme = themeList.get(0);
			SettingClientsetThemeBaseEntity tempTheme = null;
			// A locked theme whose window is active becomes the only theme and the selection.
			// Every other locked theme is removed, and i-- keeps the next element from being
			// skipped. Future lock starts or ends pull the refresh time earlier. Example: a lock
			// from 14:00 to 18:00 seen at 10:00 is removed and sets the refresh time to 14:00; at
			// 15:00 it is the only theme returned.
			for(int i=0;i<themeList.size();i++) {
				tempTheme = themeList.get(i);
				if(tempTheme != null) {
					if(tempTheme.getLockTheme()!=null && tempTheme.getLockTheme().equals(1)) {
						Date lockThemeStartTime = tempTheme.getLockThemeStartTime();
						Date lockThemeEndTime = tempTheme.getLockThemeEndTime();
						//1.开始时间在当前时间之后，所以结束时间也在当前时间之后，那么下次刷新时间就是开始时间
						if(lockThemeStartTime != null && 
								lockThemeStartTime.getTime() > System.currentTimeMillis() &&
								lockThemeStartTime.getTime() < smalltime) {
							smalltime = lockThemeStartTime.getTime();
						}
						//2.开始时间在当前时间之前的情况下，如果结束项存在且大于当前时间，那么下次刷新时间就是结束时间
						if(lockThemeEndTime != null && 
								lockThemeEndTime.getTime() > System.currentTimeMillis() &&
								lockThemeEndTime.getTime() < smalltime) {
							smalltime = lockThemeEndTime.getTime();
						}
						//3.当前时间在开始时间和结束时间之间，选中锁定主题并删除其他多余的主题；
						Long currentTime = new Date().getTime();
						if(lockThemeStartTime != null && lockThemeEndTime != null && lockThemeEndTime.getTime()>lockThemeStartTime.getTime() && 
								currentTime>=lockThemeStartTime.getTime() && currentTime<=lockThemeEndTime.getTime()) {
							selectTheme = tempTheme;
							themeList.clear();
							themeList.add(tempTheme);
							break;
						}
						//4.开始时间不为空且已过、结束时间为空，则锁定为当前主题
						else if (lockThemeStartTime != null && lockThemeEndTime == null && lockThemeStartTime.getTime() < currentTime) {
							selectTheme = tempTheme;
							themeList.clear();
							themeList.add(tempTheme);
							break;
						}
						themeList.remove(tempTheme);
						i--;
						
					}
					// A theme with no lock flag is treated as unlocked for the selection check.
					if(tempTheme.getLockTheme()==null)tempTheme.setLockTheme(0);
					if(tempTheme.getId().equals(userSelectId) && tempTheme.getLockTheme().equals(0)) {
						selectTheme = tempTheme;
					}
				}
			}
			if(!themeList.contains(selectTheme) && themeList.size()>0) {
				selectTheme = themeList.get(0);
			}
			// Groups the remaining themes by tenant in list order. reIndexList holds tenant ids at
			// the same positions as their groups in relist, so indexOf finds a tenant's group.
			// Each entry is flagged selected only if its id matches the selection.
			List<Map<String,Object>> relist = new ArrayList<Map<String,Object>>();
			List<String> reIndexList = new ArrayList<String>();
			Map<String,Object> reAddMap = null;
			for(SettingClientsetThemeBaseEntity temp : themeList) {
				if(reIndexList.contains(temp.getTenantId())) {
					int index = reIndexList.indexOf(temp.getTenantId());
					Map<String, Object> reM = this.converThemeSimple2ReturnMap(temp,2 ,baseUser);
					if(selectTheme.getId().equals(temp.getId())) {
						reM.put("selected",true);
					}else {
						reM.put("selected",false);
					}
					((List<Map<String,Object>>) relist.get(index).get("themelist" )).add(reM);
				}else {
					reAddMap = new HashMap<String,Object>();
					reAddMap.put("tenant_id",temp.getTenantId());
					String tenant_name = TenantCacheUtil.getTenantName(temp.getTenantId(), true); 
					reAddMap.put("tenant_name",sysLangDataService.getSetValueByDataIdAndLangTag(temp.getTenantId(), "em_sys_tenant:tenant_name",temp.getTenantId(), 
							baseUser.getLangType(), tenant_name));
					reIndexList.add(temp.getTenantId());
					List<Map<String,Object>> themelist = new ArrayList<Map<String,Object>>();
					Map<String, Object> reM = this.converThemeSimple2ReturnMap(temp,2 ,baseUser);
					if(selectTheme.getId().equals(temp.getId())) {
						reM.put("selected",true);
					}else {
						reM.put("selected",false);
					}
					themelist.add(reM);
					reAddMap.put("themelist",themelist);
					relist.add(reAddMap);
				}
			}
			this.autoCompletedWithSysTheme(selectTheme, themeClientType);
			// Stores the new version for the user; the early return compares against it on the
			// next call.
			String newv = smalltime+"_"+IdUtils.getIdNumberOf19();
			VersionUtil.setThemeVersion(baseUser.getId(), newv);
			return R.ok().put("theme",this.converThemeDetail2ReturnMap(selectTheme,clientType,baseUser)).put("tenantlist",relist).put("version", newv);
		}else {
			//主题列表为空时，返回系统默认主题
			SettingClientsetThemeBaseEntity themeBase = (SettingClientsetThemeBaseEntity) CommonCacheUtils.getCache(CommonCacheModule.SYS_DEFINE_THEME, "theme"+themeClientType);
			// With no visible theme the system theme for the type is used, from the shared cache
			// or else from the DAO. The DAO result is not cached here, and tenantlist comes back
			// empty.
			if(themeBase==null) {
				themeBase = settingClientThemeDao.getSysDefineThemeBase(themeClientType);
			}
			if(themeBase==null) {
				return ErrcodeUtil.getR(141);
			}else {
				this.autoCompletedWithSysTheme( themeBase, themeClientType);
				String newv = smalltime+"_"+IdUtils.getIdNumberOf19();
				VersionUtil.setThemeVersion(baseUser.getId(), newv);
				return R.ok().put("theme",this.converThemeDetail2ReturnMap(themeBase,clientType,baseUser)).put("tenantlist" ,new ArrayList<>()).put("version", newv);
			}
		}
	}

	/**
	 * Saves a user's chosen theme for its client type. A one- or two-digit id clears the choice
	 * with an empty string instead. A theme owned by a tenant requires the user to have an open id
	 * in that tenant, else 1604; themes without a tenant id skip that check.
	 */
	@SuppressWarnings("rawtypes")
	@Transactional
	@Override
	public R setdefineForClient(String themeId, String baseUserId) throws Exception {
		SettingClientsetThemeBaseEntity themeBase = settingClientThemeDao.getClientThemeBaseByBaseId(themeId);
		if(themeBase==null) {
			return ErrcodeUtil.getR(1601);
		}else{
			//兼容老版本，主题id为短数字时视为系统主题，清空用户自选主题
			if(themeId.length()<3 && RegexUtil.isDigits(themeId) ) {
				this.sysBaseUserService.setDefineTheme("", themeBase.getClientType(), baseUserId);
				return R.ok().put("clientType",themeBase.getClientType());
			}
			if(StringUtils.isNotEmpty(themeBase.getTenantId())) {
				String openUserId = HrmIdConvertUtils.userBaseUserId2OpenId(baseUserId, themeBase.getTenantId(), true);
				if(StringUtils.isBlank(openUserId)) {
					return ErrcodeUtil.getR(1604);
					
				}
			}
			this.sysBaseUserService.setDefineTheme(themeBase.getId(), themeBase.getClientType(), baseUserId);
			return R.ok().put("clientType",themeBase.getClientType());
		}
	}
	/**
	 * 查询用户获取到主题列表,多租户情况下，主租户的主题排在前面，然后是其他租户的主题
	 */
	@Override
	public List<SettingClientsetThemeBaseEntity> listMyThemeForClient(Integer themeClientType, SysBaseUserEntity baseUser) throws Exception {
		// Collects, for each joined tenant in cache order, themes of the given type that are
		// active, match the user's device and pass hasThemeViewRight. The first joined tenant
		// counts as main: its themes go to the front, and if it has none its tenant default theme
		// is added. Returns an empty list when the user has no member record in the main tenant.
		List<SettingClientsetThemeBaseEntity> themeList = new ArrayList<SettingClientsetThemeBaseEntity>();
		List<String> joinList = BaseUserCacheUtil.getMyJoinTenantIds(baseUser.getId(),true);
		HrmUserEntity hrmUser = null;
		String mainTenantId = StringUtils.defaultIfBlank(baseUser.getMainTenantId(), "");
		// The first joined tenant overrides baseUser's main tenant id. The stored value is used
		// only when the user has joined no tenant, and then the loop below does nothing.
		if(joinList.size()>0) {//确保主租户ID存在
			mainTenantId = joinList.get(0);
		}
		//这里不采用默认主租户ID，而是采用缓存用户中加入的第一个租户为默认主租户ID
		HrmUserEntity defaultHrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUser.getId(), mainTenantId, true);
		if(defaultHrmUser==null) {//连基本的租户信息都没有，还是不用在往下走了
			return themeList;
		}else {
			String deviceType = baseUser.getDeviceType();
			
			for(int i=0;i<joinList.size();i++) {
				String tenantId = joinList.get(i);
				List<SettingClientsetThemeBaseEntity> tempList = HrmClientSettingUtil.getClientThemeBaseByClientType(themeClientType,tenantId);
				List<SettingClientsetThemeBaseEntity> curryTenantThemes = new ArrayList<SettingClientsetThemeBaseEntity>();
				if(tempList !=null && tempList.size()>0) {
					for(int j=0;j<tempList.size();j++) {
						// App themes (type 1) are split by device. Theme device type 1 is skipped
						// when the user's device is "2", and type 2 when it is "1"; any other
						// theme device type fits every device.
						SettingClientsetThemeBaseEntity themebase = tempList.get(j);
						//App主题按设备类型区分，主题设备类型与当前设备不符时跳过
						if(themeClientType != null && themeClientType == 1 && 
								themebase.getDeviceType() != null && 
								(themebase.getDeviceType()==1 && "2".equals(deviceType) || 
								themebase.getDeviceType()==2 && "1".equals(deviceType))){
							continue;	
						}
							// Reuses the main tenant's member record instead of a second cache
							// lookup.
							if(!mainTenantId.equals(tenantId)) {//防止主租户再次获取
								hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUser.getId(), tenantId, true);
							}else {
								hrmUser = defaultHrmUser;
							}
							// A theme counts only when the user has a member record in its tenant,
							// its status is 1 and hasThemeViewRight passes; each such check reads
							// the theme's view rows from the DAO.
							if(hrmUser != null && themebase.getStatus()==1 && 
									this.hasThemeViewRight(baseUser.getId(),hrmUser,themebase.getId(),themebase.getTenantId())) {
								curryTenantThemes.add(tempList.get(j));
							}
						
					}
				}
				// When the main tenant yields no visible theme, its default from
				// getTenantDefaultTheme (a stored tenant theme or an unsaved copy of the system
				// theme) is put first.
				if(mainTenantId.equals(tenantId) && curryTenantThemes.size()==0 && defaultHrmUser!=null) {
					SettingClientsetThemeBaseEntity sysTheme = this.getTenantDefaultTheme(themeClientType, tenantId);
					if(sysTheme!=null) {
						sysTheme.setTenantId(mainTenantId);
						curryTenantThemes.add(0 ,sysTheme);
					}
				}
				if(mainTenantId.equals(tenantId)) {
					themeList.addAll(0 ,curryTenantThemes);
				}else {
					themeList.addAll(curryTenantThemes);
				}
			}
		}
		return themeList;
	}

	/**
	 * Copies base fields from the VO into a new entity with status 1 and the given tenant. A blank
	 * theme_id gets a fresh UUID; a set one is kept. Theme-name translations become rows tagged
	 * "em_sc_theme_base:theme_name" under that id and are appended to langData when both lists are
	 * non-null.
	 */
	private SettingClientsetThemeBaseEntity assignmentThemeBase(SettingClientThemeVo theme , List<SysLangDataEntity> langData,
			String tenantId) {
		SettingClientsetThemeBaseEntity base = new SettingClientsetThemeBaseEntity();
		base.setClientType(theme.getClient_type());
		base.setShowType(theme.getShow_type());
		base.setNavBgcolor(theme.getNav_bgcolor());
		base.setThemeName(theme.getTheme_name());
		base.setNavShowtext(theme.getNav_showtext());
		base.setNavTextcolorDefault(theme.getNav_textcolor_default());
		base.setNavTextcolorSelected(theme.getNav_textcolor_selected());
		base.setStatus(1);
		base.setShoworder(theme.getShoworder());
		base.setOtherTag(theme.getOther_tag());
		base.setDeviceType(theme.getDevice_type()); //追加设备类型判断支持
		
		base.setTenantId(tenantId);
		String ID = StringUtils.defaultIfBlank(theme.getTheme_id(), IdUtils.getUuidByJdk(true));
		base.setId(ID);
		//追加名称多语言设置信息
		if(theme.getLang_data()!=null) {
			if(langData!=null) {
				SysLangDataEntity langEnt = null;
				for(SysLangDataVo data : theme.getLang_data()) {
					langEnt = new SysLangDataEntity();
					langEnt.setDataId(ID);
					langEnt.setDataTag("em_sc_theme_base:theme_name");
					langEnt.setLangTag(data.getLang_tag());
					langEnt.setSetValue(data.getSet_value());
					langEnt.setTenantId(tenantId);
					langData.add(langEnt);
				}
			}
		}
		base.setLockTheme(theme.getLock_theme());
		base.setLockThemeStartTime(theme.getLock_theme_start_time());
		base.setLockThemeEndTime(theme.getLock_theme_end_time());
		return base;
	}

	/**
	 * Turns the VO's navs and buttons into entities, appending them to navList and navBtnList and
	 * their translations to langData. Every nav and button gets a new id from idGenerator, which
	 * button rows and translation rows then reference, so repeated calls never reuse ids. Navs get
	 * the given base id and tenant, with status 1.
	 */
	private void assignmentThemeNvas(List<SettingClientsetThemeNavEntity> navList, 
			List<SettingClientsetThemeNavBtnEntity> navBtnList, List<SysLangDataEntity> langData, 
			SettingClientThemeVo theme, String baseId , String tenantId) {
		SettingClientsetThemeNavEntity navTemp = null;
		SettingClientsetThemeNavBtnEntity navBtnTemp = null;
		if (theme.getNavlist() != null && theme.getNavlist().size() > 0) {
			for (int i = 0; i < theme.getNavlist().size(); i++) {
				navTemp = new SettingClientsetThemeNavEntity();
				SettingClientThemeNavVo navVo = theme.getNavlist().get(i);
				String navId = (String) idGenerator.generateId();
				navTemp.setId(navId);
				// isIcon returns true or throws EMException, so one unknown uploaded icon aborts
				// the whole save.
				if(!isIcon(navVo.getIcon_default())) {
					navVo.setIcon_default(null);
				}
				navTemp.setIconDefault(navVo.getIcon_default());
				if(!isIcon(navVo.getIcon_more())) {
					navVo.setIcon_more(null);
				}
				navTemp.setIconMore(navVo.getIcon_more());
				if(!isIcon(navVo.getIcon_selected())) {
					navVo.setIcon_selected(null);
				}
				navTemp.setIconSelected(navVo.getIcon_selected());
				navTemp.setIsdefault(navVo.getIsdefault());
				navTemp.setIsshow(navVo.getIsshow());
				navTemp.setNavFunc(navVo.getNav_func());
				navTemp.setNavFuncSet1(navVo.getNav_func_set1());
				navTemp.setNavFuncSet2(navVo.getNav_func_set2());
				navTemp.setNavFuncSet3(navVo.getNav_func_set3());
				navTemp.setNavFuncSet4(navVo.getNav_func_set4());
				// checkVoData sets a missing showorder to 0 first; a null here would become the
				// string "null" and fail to parse.
				navTemp.setShoworder(Double.parseDouble(navVo.getShoworder()+""));
				navTemp.setStatus(1);
				navTemp.setTenantId(tenantId);
				navTemp.setThemeBaseId(baseId);
				navTemp.setTopBgcolor(navVo.getTop_bgcolor());
				navTemp.setNavBtnColor(navVo.getNav_btn_color());
				navTemp.setTopTitle(navVo.getTop_title());
				navTemp.setTopTxtcolor(navVo.getTop_txtcolor());
				navTemp.setNavName(navVo.getNav_name());
				navList.add(navTemp);
				
				//追加名称多语言设置信息
				if(navVo.getLang_data()!=null) {
					if(langData!=null) {
						SysLangDataEntity dataEnt = null;
						for(SysLangDataVo dataVo : navVo.getLang_data()) {
							dataEnt = new SysLangDataEntity();
							dataEnt.setDataId(navId);
							dataEnt.setDataTag("em_sc_theme_nav:nav_name");
							dataEnt.setLangTag(dataVo.getLang_tag());
							dataEnt.setSetValue(dataVo.getSet_value());
							dataEnt.setTenantId(tenantId);
							langData.add(dataEnt);
						}
					}
				}
				//追加顶部标题多语言设置信息
				if(navVo.getLang_data_title()!=null) {
					if(langData!=null) {
						SysLangDataEntity dataEnt = null;
						for(SysLangDataVo dataVo : navVo.getLang_data_title()) {
							dataEnt = new SysLangDataEntity();
							dataEnt.setDataId(navId);
							dataEnt.setDataTag("em_sc_theme_nav:top_title");
							dataEnt.setLangTag(dataVo.getLang_tag());
							dataEnt.setSetValue(dataVo.getSet_value());
							dataEnt.setTenantId(tenantId);
							langData.add(dataEnt);
						}
					}
				}
				List<SettingClientThemeNavBtnVo> btnVos = navVo.getBtnlist();
				if (btnVos != null && btnVos.size() > 0) {
					for (int j = 0; j < btnVos.size(); j++) {
						SettingClientThemeNavBtnVo btnVo = btnVos.get(j);
						navBtnTemp = new SettingClientsetThemeNavBtnEntity();
						String btnId = (String) idGenerator.generateId();
						navBtnTemp.setId(btnId);
						navBtnTemp.setBtnFunc(btnVo.getBtn_func());
						navBtnTemp.setBtnFuncSet1(btnVo.getBtn_func_set1());
						navBtnTemp.setBtnName(btnVo.getBtn_name());
						navBtnTemp.setBtnType(btnVo.getBtn_type());
						if(!isIcon(btnVo.getIcon_default())) {
							btnVo.setIcon_default(null);
						}
						navBtnTemp.setIconDefault(btnVo.getIcon_default());
						navBtnTemp.setIsshow(btnVo.getIsshow());
						navBtnTemp.setBtnFuncSet2(btnVo.getBtn_func_set2());
						navBtnTemp.setBtnFuncSet3(btnVo.getBtn_func_set3());
						navBtnTemp.setBtnFuncSet4(btnVo.getBtn_func_set4());
						navBtnTemp.setShoworder(Double.parseDouble(btnVo.getShoworder()+""));
						navBtnTemp.setStatus(1);
						// Buttons take the tenant from their nav, which was set to the same
						// tenantId.
						navBtnTemp.setTenantId(navTemp.getTenantId());
						navBtnTemp.setThemeBaseId(baseId);
						navBtnTemp.setThemeNavId(navId);
						navBtnList.add(navBtnTemp);
						//追加名称多语言设置信息
						if(btnVo.getLang_data()!=null) {
							if(langData!=null) {
								SysLangDataEntity dataEnt2 = null;
								for(SysLangDataVo dataVo : btnVo.getLang_data()) {
									dataEnt2 = new SysLangDataEntity();
									dataEnt2.setDataId(btnId);
									dataEnt2.setDataTag("em_sc_theme_nav_btn:btn_name");
									dataEnt2.setLangTag(dataVo.getLang_tag());
									dataEnt2.setSetValue(dataVo.getSet_value());
									dataEnt2.setTenantId(tenantId);
									langData.add(dataEnt2);
								}
							}
						}
					} 
				}	
			}
		}
	}
	
	/**
	 * Accepts blank values and built-in paths that start with "/common/images" and end in ".png"
	 * without a lookup. Any other value must resolve through FileUtils.getFileInfo; a failed or
	 * null lookup throws EMException instead of returning false.
	 */
	private boolean isIcon(String icon) {
		if(StringUtils.isNotBlank(icon)) {
			if(icon.startsWith("/common/images")&&icon.endsWith(".png")) {
				return true;
			}
			SysBaseFileEntity baseFile;
			try {
				baseFile = FileUtils.getFileInfo(icon);
			} catch (Exception e) {
				throw new EMException("icon文件不存在");
			}
			if(baseFile==null) {
				throw new EMException("icon文件不存在");
			}
		}
		return true;
	}

	/**
	 * Validates the VO and fills defaults into it in place, returning R.ok() or the first error
	 * met. Defaults already filled stay in the VO when an error is returned.
	 */
	private R checkVoData(SettingClientThemeVo theme) {
		if(RegexUtil.isContainsSpecialChar(theme.getTheme_name())) {
			return ErrcodeUtil.getR(1605);
		}
		// Only types 1, 2 and 3 are allowed here, while getMyThemeForClient also accepts request
		// types 4 and 6.
		if(theme.getClient_type()==null || (theme.getClient_type()!=1 && theme.getClient_type()!=2 && theme.getClient_type()!=3) ) {
			return ErrcodeUtil.getR(1603);
		}
		if(theme.getNav_showtext()==null) {
			theme.setNav_showtext(1);
		}
		if(theme.getNav_showtext()!=1 && theme.getNav_showtext()!=0) {
			return ErrcodeUtil.getR(1606);
		}
		if(theme.getNavlist()!=null && theme.getNavlist().size()>0) {
			for (int i= 0;i<theme.getNavlist().size();i++) {
				if(RegexUtil.isContainsSpecialChar(theme.getNavlist().get(i).getNav_name())) {
					return ErrcodeUtil.getR(1607);
				}
				if(theme.getNavlist().get(i).getNav_func()==null) {
					return ErrcodeUtil.getR(1608);
				}
				if(theme.getNavlist().get(i).getShoworder()==null) {
					theme.getNavlist().get(i).setShoworder(0);
				}
				if(theme.getNavlist().get(i).getIsshow()==null || (theme.getNavlist().get(i).getIsshow()!=0 && theme.getNavlist().get(i).getIsshow()!=1) ) {
					return ErrcodeUtil.getR(1609);
				}
				if(theme.getNavlist().get(i).getIsdefault()==null || (theme.getNavlist().get(i).getIsdefault()!=0 && theme.getNavlist().get(i).getIsdefault()!=1) ) {
					return ErrcodeUtil.getR(1610);
				}
				// A nav with a missing icon gets the built-in app paths when client_type is 1, and
				// the PC paths for 2 and 3.
				if(theme.getNavlist().get(i).getIcon_more()==null ) {
					if(theme.getClient_type()!=null && theme.getClient_type()==1) {
						theme.getNavlist().get(i).setIcon_more("/common/images/app/btn_more.png");
					}else {
						theme.getNavlist().get(i).setIcon_more("/common/images/pcclient/btn_more.png");
					}
				}
				if(theme.getNavlist().get(i).getIcon_default()==null ) {
					if(theme.getClient_type()!=null && theme.getClient_type()==1) {
						theme.getNavlist().get(i).setIcon_default("/common/images/app/nav_comm_default.png");
					}else {
						theme.getNavlist().get(i).setIcon_default("/common/images/pcclient/nav_comm_default.png");
					}
				}
				if(theme.getNavlist().get(i).getIcon_selected()==null ) {
					if(theme.getClient_type()!=null && theme.getClient_type()==1) {
						theme.getNavlist().get(i).setIcon_selected("/common/images/app/nav_comm_selected.png");
					}else {
						theme.getNavlist().get(i).setIcon_selected("/common/images/pcclient/nav_comm_selected.png");
					}
				}
				if(theme.getNavlist().get(i).getBtnlist()!=null) {
					for(SettingClientThemeNavBtnVo btn : theme.getNavlist().get(i).getBtnlist()) {
						if(btn.getIcon_default()==null) {
							if(theme.getClient_type()!=null && theme.getClient_type()==1) {
								btn.setIcon_default("/common/images/app/btn_comm_default.png");
							}else {
								btn.setIcon_default("/common/images/pcclient/btn_comm_default.png");
							}
						}
						// btn_type must be 1 or 2; the converter files 1 under nav_btn_list and 2
						// under msg_btn_list.
						if(btn.getBtn_type()==null || (btn.getBtn_type()!=1 && btn.getBtn_type()!=2)) {
							return ErrcodeUtil.getR(1612);
						}
						if(btn.getShoworder()==null) {
							btn.setShoworder(0);
						}
						if(btn.getIsshow()!=null && (btn.getIsshow()==0 || btn.getIsshow()==1) ) {
							continue;
						}
						return ErrcodeUtil.getR(1609);
					}
				}
			}
		}
		return R.ok();
	}

	/**
	 * Returns the system theme for a client type as a map. "themeBase" is the entity with its nav
	 * tree, "themeNav" holds copies of its navs without buttons, and "themeNavBtn" holds all
	 * buttons flat. The shared cache is read first; on a miss the theme is loaded from the DAO,
	 * buttons are attached and the entity is cached. Returns null when neither source has it.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getSysDefineTheme(Integer clientType) throws Exception {
		Map<String,Object> themeMap = new HashMap<String,Object>();
		List<SettingClientsetThemeNavEntity> themeNavs = new ArrayList<SettingClientsetThemeNavEntity>();
		List<SettingClientsetThemeNavBtnEntity> themeNavBtns = new ArrayList<SettingClientsetThemeNavBtnEntity>();
		SettingClientsetThemeBaseEntity themeCache = (SettingClientsetThemeBaseEntity) CommonCacheUtils.getCache(CommonCacheModule.SYS_DEFINE_THEME, "theme"+clientType);
		if(themeCache!=null) {
			if(themeCache.getNavList()!=null && themeCache.getNavList().size()>0) {
				for(int i =0;i<themeCache.getNavList().size();i++) {
					if(themeCache.getNavList().get(i).getNavBtnList()!=null && themeCache.getNavList().get(i).getNavBtnList().size()>0) {
						themeNavBtns.addAll(themeCache.getNavList().get(i).getNavBtnList());
					}
					themeNavs.add(createNewNavEntity(themeCache.getNavList().get(i)));
				}
			}
			themeMap.put("themeBase", themeCache);
			themeMap.put("themeNav", themeNavs);
			themeMap.put("themeNavBtn", themeNavBtns);
			return themeMap;
		}
		themeCache = settingClientThemeDao.getSysDefineThemeBase(clientType);
		if(themeCache==null) {
			return null;
		}else {
			themeNavs = settingClientThemeDao.getClientThemeNavListByBaseId(themeCache.getId());
			List<SettingClientsetThemeNavBtnEntity> btns = settingClientThemeDao.getClientThemeNavBtnListByBaseId(themeCache.getId());
			// Buttons are attached only when both lists are non-empty; each goes under the nav
			// whose id equals its themeNavId.
			if(themeNavs!=null && themeNavs.size()>0 && btns!=null&& btns.size()>0) {
				for(int i=0;i<themeNavs.size();i++) {
					for(int j =0;j<btns.size();j++) {
						if(themeNavs.get(i).getId().equals(btns.get(j).getThemeNavId())) {
							if(themeNavs.get(i).getNavBtnList() !=null) {
								themeNavs.get(i).getNavBtnList().add(btns.get(j));
							}else {
								List<SettingClientsetThemeNavBtnEntity> templ = new ArrayList<SettingClientsetThemeNavBtnEntity>();
								templ.add(btns.get(j));
								themeNavs.get(i).setNavBtnList(templ);
							}
						}
					}
				}
			}
			themeCache.setNavList(themeNavs);
			// Replaces any cache entry for the key with the freshly assembled entity;
			// autoCompletedWithSysTheme reads this entry for short numeric ids.
			CommonCacheUtils.removeCache(CommonCacheModule.SYS_DEFINE_THEME, "theme"+clientType);
			CommonCacheUtils.makeCache(CommonCacheModule.SYS_DEFINE_THEME, "theme"+clientType, themeCache);
			themeMap.put("themeBase", themeCache);
			List<SettingClientsetThemeNavEntity> newthemeNavs = new ArrayList<SettingClientsetThemeNavEntity>();
			if(themeNavs!=null && themeNavs.size()>0) {
				for(SettingClientsetThemeNavEntity nav : themeNavs) {
					newthemeNavs.add(createNewNavEntity(nav));
				}
			}
			themeMap.put("themeNav", newthemeNavs);
			themeMap.put("themeNavBtn", btns);
			return themeMap;
		}
	}

	/**
	 * Copies a nav so callers can change its flags, base and tenant without altering the cached
	 * system nav. The button list, nav_func_set3/4, top text color and button color are not
	 * copied.
	 */
	private SettingClientsetThemeNavEntity createNewNavEntity(SettingClientsetThemeNavEntity nav) {
		SettingClientsetThemeNavEntity temp = new SettingClientsetThemeNavEntity();
		temp.setIconDefault(nav.getIconDefault());
		temp.setIconMore(nav.getIconMore());
		temp.setIconSelected(nav.getIconSelected());
		temp.setId(nav.getId());
		temp.setIsdefault(nav.getIsdefault());
		temp.setIsshow(nav.getIsshow());
		temp.setNavFunc(nav.getNavFunc());
		temp.setNavFuncSet1(nav.getNavFuncSet1());
		temp.setNavFuncSet2(nav.getNavFuncSet2());
		temp.setNavName(nav.getNavName());
		temp.setShoworder(nav.getShoworder());
		temp.setStatus(nav.getStatus());
		temp.setTenantId(nav.getTenantId());
		temp.setThemeBaseId(nav.getThemeBaseId());
		temp.setTopBgcolor(nav.getTopBgcolor());
		temp.setTopTitle(nav.getTopTitle());
		return temp;
	}
	/**
	 * Fills themeBase's nav list for rendering. Short numeric ids take the cached system navs as
	 * they are. Otherwise the theme's own navs are loaded and every system nav whose function the
	 * theme lacks is appended hidden and non-default. Buttons are then attached: the theme's own,
	 * hidden copies of system buttons, and hidden copies of system buttons with functions -12,
	 * -13, -14 and -10 on positive-function navs lacking them.
	 */
	@SuppressWarnings("unchecked")
	private void autoCompletedWithSysTheme(SettingClientsetThemeBaseEntity themeBase,Integer clientType)
			throws Exception {
		// Called first so that the shared cache holds the system theme read just below for short
		// numeric ids.
		Map<String,Object> defineThemeBase = this.getSysDefineTheme(clientType);
		if(themeBase.getId().length()<3 && RegexUtil.isDigits(themeBase.getId()) ) {
			
			SettingClientsetThemeBaseEntity cacheEntity =   (SettingClientsetThemeBaseEntity) CommonCacheUtils.getCache(CommonCacheModule.SYS_DEFINE_THEME, "theme"+clientType);
			//对于id为数字的主题，直接使用缓存中系统主题的导航数据
			themeBase.setNavList(cacheEntity.getNavList());
			return;
		}
		List<SettingClientsetThemeNavEntity> navs = settingClientThemeDao.getClientThemeNavListByBaseId(themeBase.getId());
		List<String> hasInNvaIdsForTeanat = new ArrayList<String>();
		List<String> hasInNvaidsFunForSys = new ArrayList<String>();
		if(defineThemeBase!=null ) {
			List<String> sysNavFunsForCompar = new ArrayList<String>();
			List<String> sysNavFunsForAdd = new ArrayList<String>();
			List<SettingClientsetThemeNavEntity> sysNavs = (List<SettingClientsetThemeNavEntity>) defineThemeBase.get("themeNav");
			// Builds two copies of the system function list. sysNavFunsForCompar loses each
			// function once it is matched; sysNavFunsForAdd keeps positions aligned with sysNavs
			// so indexOf finds the matching system nav.
			for(int i=0;i<sysNavs.size();i++) {
				sysNavFunsForCompar.add(sysNavs.get(i).getNavFunc()+"");
				sysNavFunsForAdd.add(sysNavs.get(i).getNavFunc()+"");
			}
			List<String> hasInNvaFun = new ArrayList<String>();
			List<String> notInNvaFun = new ArrayList<String>();
			if(navs!=null && navs.size()>0) {
				for(int i=0;i<navs.size();i++) {
					// A tenant nav is matched to the first system nav with the same function. The
					// tenant nav id and system nav id are stored at the same index, so the system
					// nav's buttons can later be attached to the tenant nav. Removing the function
					// means a second tenant nav with it stays unmatched.
					if(sysNavFunsForCompar.contains(navs.get(i).getNavFunc()+"")) {
						hasInNvaFun.add(navs.get(i).getNavFunc()+"");
						hasInNvaIdsForTeanat.add(navs.get(i).getId());//正在使用的navId
						hasInNvaidsFunForSys.add(sysNavs.get(sysNavFunsForAdd.indexOf(navs.get(i).getNavFunc()+"")).getId());//系统默认中正在使用的navId
						
						sysNavFunsForCompar.remove(navs.get(i).getNavFunc()+"");
					}
				}
				// Example: system functions [-1, -2, 1] and tenant functions [-1, 5] leave [-2, 1]
				// to be appended hidden, while tenant nav 5 is kept but matched to nothing.
				notInNvaFun.addAll(sysNavFunsForCompar);
			}else {
				for(int i=0;i<sysNavs.size();i++) {
					notInNvaFun.add(sysNavs.get(i).getNavFunc()+"");
				}
			}
			//租户主题中缺少的系统导航以隐藏状态补充进来
			for (int i=0;i<notInNvaFun.size();i++) {
				// Appended system navs keep their system id, so the system button copies attach to
				// them by id below.
				int index = sysNavFunsForAdd.indexOf(notInNvaFun.get(i));
				sysNavs.get(index).setIsshow(0);
				sysNavs.get(index).setIsdefault(0);
				sysNavs.get(index).setThemeBaseId(themeBase.getId());
				sysNavs.get(index).setTenantId(themeBase.getTenantId());
				navs.add(sysNavs.get(index));
			}
			
		}
		themeBase.setNavList(navs);
		if(themeBase.getNavList()!=null && themeBase.getNavList().size()>0) {
			// The theme's own buttons come before the hidden system copies, so the dedup check
			// below keeps the theme's own button when both share a nav and a function.
			List<SettingClientsetThemeNavBtnEntity> btns = settingClientThemeDao.getClientThemeNavBtnListByBaseId(themeBase.getId());
			List<SettingClientsetThemeNavBtnEntity> sysBtns = defineThemeBase==null ? null : (List<SettingClientsetThemeNavBtnEntity>) defineThemeBase.get("themeNavBtn");
			if(sysBtns!=null && sysBtns.size()>0) {
				if(btns==null) {
					btns = new ArrayList<SettingClientsetThemeNavBtnEntity>();
				}
				for(int i = 0;i<sysBtns.size();i++) {
					SettingClientsetThemeNavBtnEntity sysBtn = createNewNavBtnEntity(sysBtns.get(i));
					sysBtn.setIsshow(0);
					sysBtn.setThemeBaseId(themeBase.getId());
					sysBtn.setTenantId(themeBase.getTenantId());
					btns.add(sysBtn);
				}
			}	
			// dedupKey is "<nav id>_<button function>", and only functions of 0 or below are
			// deduplicated, so several positive-function buttons may share a nav. Example: a
			// tenant -12 button on nav N is added first, and a system -12 copy reaching N through
			// the matched system nav is then skipped.
			List<String> hasAddBtnFun = new ArrayList<String>();
			if(btns!=null && btns.size()>0) {
				for(int i=0;i<themeBase.getNavList().size();i++) {
					for(int j =0;j<btns.size();j++) {
						String dedupKey = themeBase.getNavList().get(i).getId()+"_"+btns.get(j).getBtnFunc();
						if(hasAddBtnFun.contains(dedupKey) && btns.get(j).getBtnFunc()<=0 ) {
							continue;//跳过已添加过的同功能按钮
						}
						if(themeBase.getNavList().get(i).getId().equals(btns.get(j).getThemeNavId())) {
							if(themeBase.getNavList().get(i).getNavBtnList() !=null) {
								themeBase.getNavList().get(i).getNavBtnList().add(btns.get(j));
								hasAddBtnFun.add(dedupKey);
							}else {
								List<SettingClientsetThemeNavBtnEntity> templ = new ArrayList<SettingClientsetThemeNavBtnEntity>();
								templ.add(btns.get(j));
								themeBase.getNavList().get(i).setNavBtnList(templ);
								hasAddBtnFun.add(dedupKey);
							}
							
						}else if(hasInNvaIdsForTeanat.contains(themeBase.getNavList().get(i).getId())) {//租户导航与系统导航功能相同，挂上系统导航下的按钮
							// A button whose themeNavId is not this nav may still belong here when
							// it sits under the system nav matched to this tenant nav.
							int index = hasInNvaIdsForTeanat.indexOf(themeBase.getNavList().get(i).getId());
							if(hasInNvaidsFunForSys.get(index).equals(btns.get(j).getThemeNavId())) {
								if(themeBase.getNavList().get(i).getNavBtnList() !=null) {
									themeBase.getNavList().get(i).getNavBtnList().add(btns.get(j));
									hasAddBtnFun.add(dedupKey);
								}else {
									List<SettingClientsetThemeNavBtnEntity> templ = new ArrayList<SettingClientsetThemeNavBtnEntity>();
									templ.add(btns.get(j));
									themeBase.getNavList().get(i).setNavBtnList(templ);
									hasAddBtnFun.add(dedupKey);
								}
							}
						}
					}
				}
			}
			// A function already on the nav, shown or hidden, is not added a second time.
			if(sysBtns!=null && sysBtns.size()>0) {
				for(int i=0;i<themeBase.getNavList().size();i++) {
					SettingClientsetThemeNavEntity themeNav = themeBase.getNavList().get(i);
					if(themeNav.getNavFunc()<=0){
						continue;//只为应用导航补充系统按钮
					}
					List<SettingClientsetThemeNavBtnEntity> themeNavBtns = themeNav.getNavBtnList();
					if(themeNavBtns==null) {
						themeNavBtns = new ArrayList<SettingClientsetThemeNavBtnEntity>();// 创建新的
						themeNav.setNavBtnList(themeNavBtns);
					}
					for(int j = 0;j<sysBtns.size();j++) {
						SettingClientsetThemeNavBtnEntity sysBtn = sysBtns.get(j);
						if(!isCustomNavSupportBtnFunc(sysBtn.getBtnFunc())){
							continue;// 应用导航不支持的按钮功能
						}
						if(this.containsNavBtnFunc(themeNavBtns,sysBtn.getBtnFunc())) {
							continue;// 已存在该功能的按钮
						}
						SettingClientsetThemeNavBtnEntity newBtn = createNewNavBtnEntity(sysBtn);
						newBtn.setIsshow(0);
						newBtn.setThemeBaseId(themeBase.getId());
						newBtn.setTenantId(themeBase.getTenantId());
						newBtn.setThemeNavId(themeNav.getId());
						themeNavBtns.add(newBtn);
					}
				}
			}
		}	
	}

	/**
	 * The button functions that the merge may add to positive-function navs.
	 */
	private boolean isCustomNavSupportBtnFunc(int btnFunc) {
		return btnFunc == -12 || btnFunc == -13 || btnFunc == - 14 || btnFunc == - 10;
	}

	/**
	 * Linear scan by function; returns false for a null or empty list.
	 */
	private boolean containsNavBtnFunc(List<SettingClientsetThemeNavBtnEntity> btns,int btnFunc) {
		if(btns!=null && btns.size()!=0) {
			for (int i=0;i<btns.size();i++) {
				if(btns.get(i).getBtnFunc()==btnFunc) {
					return true;
				}
			}
			return false;
		}else {
			return false;
		}
	}

	/**
	 * Copies a button field by field, so callers can change isshow, base, tenant and nav ids
	 * without altering the system button it came from, which may be held in the shared cache.
	 */
	private SettingClientsetThemeNavBtnEntity createNewNavBtnEntity(SettingClientsetThemeNavBtnEntity btn) {
		SettingClientsetThemeNavBtnEntity temp = new SettingClientsetThemeNavBtnEntity();
		temp.setId(btn.getId());
		temp.setStatus(btn.getStatus());
		temp.setTenantId(btn.getTenantId());
		temp.setThemeBaseId(btn.getThemeBaseId());
		temp.setThemeNavId(btn.getThemeNavId());
		temp.setBtnType(btn.getBtnType());
		temp.setBtnName(btn.getBtnName());
		temp.setBtnFunc(btn.getBtnFunc());
		temp.setBtnFuncSet1(btn.getBtnFuncSet1());
		temp.setBtnFuncSet2(btn.getBtnFuncSet2());
		temp.setBtnFuncSet3(btn.getBtnFuncSet3());
		temp.setBtnFuncSet4(btn.getBtnFuncSet4());
		temp.setIsshow(btn.getIsshow());
		temp.setShoworder(btn.getShoworder());
		temp.setIconDefault(btn.getIconDefault());
		return temp;
	}

	//判断用户是否有view的权限
	private boolean hasThemeViewRight(String baseUserId, HrmUserEntity hrmUser, String themeId, String tenantId) throws Exception {
		// Decides visibility for one member record. No view rows means visible to all. A matching
		// user row, or a tag that contains the user, returns true at once. Otherwise the type 4
		// and type 2 ids are collected and hrmDeptService decides, even when both sets are empty.
		String hrmUserId = hrmUser.getId();
		List<SettingClientsetThemeViewEntity> viewList = settingClientThemeDao.getClientThemeViewListByBaseId(themeId);
		if(viewList==null || viewList.size()<1) {
			return true;
		}else {
			Set<String> deptlist = new HashSet<String>();
			Set<String> partylist = new HashSet<String>();
			for(SettingClientsetThemeViewEntity view :  viewList) {
				if(view.getHrmDataType()==1) {
					if(hrmUserId.equals(view.getHrmDataId())) {
						return true;
					}
				}else if (view.getHrmDataType()==4) {
					deptlist.add(view.getHrmDataId());
				}else if (view.getHrmDataType()==2) {
					partylist.add(view.getHrmDataId());
				}else if (view.getHrmDataType()==3) {
					if(this.hrmTagService.judgeHrmUserInTagView(hrmUser,view.getHrmDataId())) {
						return true;
					}
				}
			}
			//最后判断用户是否在可见部门范围内
			return this.hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser,deptlist,partylist);
		}
	}

	/**
	 * Soft-deletes a theme by setting its status to 3, and refuses when it is the last theme of
	 * its client type in the tenant. If the deleted theme was the default, all defaults of the
	 * type are cleared and the DAO picks a new one by order. Translations of the theme, its navs
	 * and its buttons are deleted.
	 */
	@SuppressWarnings("rawtypes")
	@Transactional
	@Override
	public R delete(String id, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request)
			throws Exception {
		String baseUserId = baseUser.getId();
		Integer tenant_type = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(tenant_type!=null && (tenant_type==1 || tenant_type==2)) {
			SettingClientsetThemeBaseEntity themeBase = settingClientThemeDao.getClientThemeBaseByBaseId(id);
			if(themeBase==null) {
				return ErrcodeUtil.getR(1601);
			}else if(StringUtils.isBlank(themeBase.getTenantId())) {
				return ErrcodeUtil.getR(50002) ;
			}else if(!themeBase.getTenantId().equals(tenantId)) {
				return ErrcodeUtil.getR(1602);
			}
			// A count below 2 refuses the delete; for example, a tenant with a single PC theme
			// keeps it.
			int totalThemeCount = settingClientThemeDao.getTotalCountOfClientTypeTheme(themeBase.getClientType(),tenantId);
			if(totalThemeCount<2) {
				//当前主题为该类型下只存在一个时，不给删除
				return ErrcodeUtil.getR(142);
			}
			settingClientThemeDao.updateClientThemeStatus(id,3);
			if(themeBase.getIsdefault()==1) {//删除的是默认主题时，按顺序重新指定默认主题
				settingClientThemeDao.clearAllTeantDefualt(themeBase.getClientType(),tenantId);
				settingClientThemeDao.setTenantDefaultByOrder(themeBase.getClientType(),tenantId);
			}
			sysLangDataService.deleteLangData(id, "em_sc_theme_base:theme_name", tenantId);
			sysLangDataService.deleteThemeNavLangData(id, tenantId);
			sysLangDataService.deleteThemeNavBtnLangData(id, tenantId);
			HrmClientSettingUtil.clearClientThemeBaseByClientType(themeBase.getClientType(),tenantId);
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
					baseUser.getHrmUserName(), 4, 42, 424,
					themeBase.getThemeName(), "GET","id:"+id, WebUtils.getIpAddr(request),tenantId);
			LogUtils.doManageLog(manageLog);
			return R.ok().put("theme_name",themeBase.getThemeName());
		}else {
			return ErrcodeUtil.getR(50002) ;
		}
	}

	/**
	 * Replaces a tenant theme with a fresh copy of the system theme. The old row is set to status
	 * 3, and a new base row is saved with a new UUID, the old name and default flag, and show type
	 * 2 for web or 1 otherwise. Returns the new id and name.
	 */
	@SuppressWarnings("rawtypes")
	@Transactional
	@Override
	public R restore(String id, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception {
		String baseUserId = baseUser.getId();
		Integer tenant_type = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(tenant_type!=null && (tenant_type==1 || tenant_type==2)) {
		SettingClientsetThemeBaseEntity themeBase = settingClientThemeDao.getClientThemeBaseByBaseId(id);
		if(themeBase==null) {
			return ErrcodeUtil.getR(1601);
		}else if(StringUtils.isBlank(themeBase.getTenantId())) {
			return ErrcodeUtil.getR(50002) ;
		}else if(!themeBase.getTenantId().equals(tenantId)) {
			return ErrcodeUtil.getR(1602);
		}
		// The system theme is read before the old row is updated, so a missing system theme
		// returns 141 with the old row untouched.
		SettingClientsetThemeBaseEntity defineT = settingClientThemeDao.getSysDefineThemeBase(themeBase.getClientType());
		if(defineT==null) {
			return ErrcodeUtil.getR(141);
		}else {
			settingClientThemeDao.updateClientThemeStatus(id,3);//先删除掉当前的配置项
			// The entity read from getSysDefineThemeBase gets a new UUID, so the saved row carries
			// its own id instead of the system theme's.
			defineT.setId(IdUtils.getUuidByJdk(true));
			defineT.setThemeName(themeBase.getThemeName());
			defineT.setIsdefault(themeBase.getIsdefault());
			if(themeBase.getClientType()==3) {
				defineT.setShowType(2);
			}else {
				defineT.setShowType(1);
			}
			defineT.setTenantId(tenantId);
			settingClientThemeDao.saveClientThemeBase(defineT);
			HrmClientSettingUtil.clearClientThemeBaseByClientType(themeBase.getClientType(),tenantId);
			
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
					baseUser.getHrmUserName(), 4, 42, 425,
					defineT.getThemeName(), "GET","id:"+id, WebUtils.getIpAddr(request),tenantId);
			LogUtils.doManageLog(manageLog);
			
			return R.ok().put("theme_id",defineT.getId()).put("theme_name",defineT.getThemeName());
		}
		}else {
			return ErrcodeUtil.getR(50002) ;
		}
	}

	/**
	 * Returns the system theme for types 1 to 3 in admin form, using the nav tree held in
	 * "themeBase"; it is not passed through autoCompletedWithSysTheme.
	 */
	@Override
	public R getDefault(Integer clientType, String baseUserId, String tenantId) throws Exception {
		Integer tenant_type = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(tenant_type!=null && (tenant_type==1 || tenant_type==2)) {
			if(clientType ==null) {
				return ErrcodeUtil.getR(1603);
			}else if(clientType!=1 && clientType!=2 && clientType!=3) {
				return ErrcodeUtil.getR(1603);
			}
			Map<String,Object> sysThemeMap = this.getSysDefineTheme(clientType);
			if(sysThemeMap==null) {
				return ErrcodeUtil.getR(141);
			}else {
				SettingClientsetThemeBaseEntity themeBase = (SettingClientsetThemeBaseEntity) sysThemeMap.get("themeBase");
				return R.ok(this.converThemeDetail2ReturnMap(themeBase));
			}
		}else {
			return ErrcodeUtil.getR(50002) ;
		}
	}
	/**
	 * Makes one tenant theme the default of its client type. Locked themes are refused with 1724.
	 * The type's defaults are cleared before this one is set.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Transactional
	@Override
	public R setDefault(String id, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception {
		String baseUserId = baseUser.getId();
		Integer tenant_type = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(tenant_type!=null && (tenant_type==1 || tenant_type==2)) {
			SettingClientsetThemeBaseEntity themeBase = settingClientThemeDao.getClientThemeBaseByBaseId(id);
			if(themeBase==null) {
				return ErrcodeUtil.getR(1601);
			}else if(StringUtils.isBlank(themeBase.getTenantId())) {
				return ErrcodeUtil.getR(50002) ;
			}else if(!themeBase.getTenantId().equals(tenantId)) {
				return ErrcodeUtil.getR(1602);
			}
			if(themeBase.getLockTheme()!=null && themeBase.getLockTheme().equals(1)) {
				return ErrcodeUtil.getR(1724);
			}
			
			settingClientThemeDao.clearAllTeantDefualt(themeBase.getClientType(),tenantId);
			settingClientThemeDao.setTenantDefaultById(id);
			
			HrmClientSettingUtil.clearClientThemeBaseByClientType(themeBase.getClientType(),tenantId);
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(),
					baseUser.getHrmUserName(), 4, 42, 426,
					themeBase.getThemeName(), "GET","id:"+id, WebUtils.getIpAddr(request),tenantId);
			LogUtils.doManageLog(manageLog);
			return R.ok();
		}else {
			return ErrcodeUtil.getR(50002) ;
		}
	}

	@Override
	public int calAgentUsedCountInClientTheme(String agentId) throws Exception {
		return settingClientThemeDao.calAgentUsedCountInClientTheme(agentId);
	}
	
	/**
	 * Seeds a new tenant with one default theme per client type (1 app, 2 PC, 3 web), each a copy
	 * of the system theme with a new UUID. Web copies get show type 2, the others 1. A type with
	 * no system theme is skipped without error. The log entry uses a fixed identity and loopback
	 * address because there is no request.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Transactional
	@Override
	public void addTenantDefaultTheme(String tenantId) throws Exception {
		SettingClientsetThemeBaseEntity apptheme = settingClientThemeDao.getSysDefineThemeBase(1);
		if(apptheme!=null) {
			apptheme.setId(IdUtils.getUuidByJdk(true));
			apptheme.setIsdefault(1);
			apptheme.setShowType(1);
			apptheme.setTenantId(tenantId);
			settingClientThemeDao.saveClientThemeBase(apptheme);
			HrmClientSettingUtil.clearClientThemeBaseByClientType(1,tenantId);
		}
		SettingClientsetThemeBaseEntity pctheme = settingClientThemeDao.getSysDefineThemeBase(2);
		if(pctheme!=null) {
			pctheme.setId(IdUtils.getUuidByJdk(true));
			pctheme.setIsdefault(1);
			pctheme.setShowType(1);
			pctheme.setTenantId(tenantId);
			settingClientThemeDao.saveClientThemeBase(pctheme);
			HrmClientSettingUtil.clearClientThemeBaseByClientType(2,tenantId);
		}
		SettingClientsetThemeBaseEntity webtheme = settingClientThemeDao.getSysDefineThemeBase(3);
		if(webtheme!=null) {
			webtheme.setId(IdUtils.getUuidByJdk(true));
			webtheme.setIsdefault(1);
			webtheme.setShowType(2);
			webtheme.setTenantId(tenantId);
			settingClientThemeDao.saveClientThemeBase(webtheme);
			HrmClientSettingUtil.clearClientThemeBaseByClientType(3,tenantId);
		}
		ManageLogEntity manageLog = new ManageLogEntity("1", "sysadmin", "1",
				"sysadmin", 4, 42, 421,
				"默认主题(PC和手机端主题)--创建企业时，默认创建一个默认主题", "GET", "tenantId:"+tenantId, "127.0.0.1", tenantId);
		LogUtils.doManageLog(manageLog);
		
	}
	/**
	 * 获取租户默认主题
	 * @param themeClientType 客户端类型（1-移动APP,2-PC客户端,3-web客户端）
	 * @param tenantId
	 * @return
	 * @throws Exception 
	 */
	@Transactional
	private SettingClientsetThemeBaseEntity getTenantDefaultTheme(Integer themeClientType, String tenantId) throws Exception {
		// Prefers the tenant's own define theme of that type. Otherwise returns an unsaved copy of
		// the system theme with a new UUID, the default flag and the tenant id, logging an error.
		// Returns null when no system theme exists either. Its callers here use the result only in
		// memory.
		SettingClientsetThemeBaseEntity theme = settingClientThemeDao.getTenantDefineThemeBase(themeClientType,tenantId);
		if(theme==null) {
			SettingClientsetThemeBaseEntity webtheme = settingClientThemeDao.getSysDefineThemeBase(themeClientType);
			if(webtheme!=null) {
				webtheme.setId(IdUtils.getUuidByJdk(true));
				webtheme.setIsdefault(1);
				if(themeClientType!=null && themeClientType==3) {
					webtheme.setShowType(2);
				}else {
					webtheme.setShowType(1);
				}
				webtheme.setTenantId(tenantId);
				logger.error("主题客户端类型为（themeClientType 客户端类型1-移动APP，2-PC客户端，3-web客户端）："+themeClientType+",默认主题不存在.........");
			}
			return webtheme;
		}else {
			return theme;
		}
	}


	/**
	 * Adds to every PC theme (type 2) of the tenant a visible, non-default app nav that opens
	 * agentDataId, with nav_func_set2 "3", show order 5.0 and the PC built-in icons. It builds one
	 * nav per theme, saves them in one batch, then clears the tenant's PC theme cache.
	 */
	@Transactional
	@Override
	public void pcThemeAddLoginPCNav(String agentDataId, String tenantId) throws Exception {
		List<SettingClientsetThemeBaseEntity> themes = settingClientThemeDao.getClientThemeBaseByClientTypeAndTenantId(2,tenantId);
		if(themes!=null) {
			List<SettingClientsetThemeNavEntity> navs = new ArrayList<SettingClientsetThemeNavEntity>();
			SettingClientsetThemeNavEntity navTemp = null;
			for(SettingClientsetThemeBaseEntity theme : themes) {
				navTemp = new SettingClientsetThemeNavEntity();
				navTemp.setId((String) idGenerator.generateId());
				navTemp.setIconDefault("/common/images/pcclient/nav_comm_default.png");
				navTemp.setIconMore("/common/images/pcclient/btn_more.png");
				navTemp.setIconSelected("/common/images/pcclient/nav_comm_selected.png");
				navTemp.setIsdefault(0);
				navTemp.setIsshow(1);
				navTemp.setNavFunc(1);
				navTemp.setNavFuncSet1(agentDataId);
				navTemp.setNavFuncSet2("3");
				navTemp.setShoworder(5.00);
				navTemp.setStatus(1);
				navTemp.setTenantId(tenantId);
				navTemp.setThemeBaseId(theme.getId());
				navTemp.setTopBgcolor("#ffffff");
				navTemp.setTopTitle("");
				navTemp.setTopTxtcolor("#000000");
				navTemp.setNavName("登录PC");
				navs.add(navTemp);
			}
			// The batch save and cache clear run only when at least one nav was built.
			if(navs.size()>0) {
				settingClientThemeDao.batchSaveClientThemeNav(navs);
				HrmClientSettingUtil.clearClientThemeBaseByClientType(2,tenantId);
			}
		}
	}
	
}
