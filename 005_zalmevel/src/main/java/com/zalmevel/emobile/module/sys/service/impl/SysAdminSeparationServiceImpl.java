/*
 * Manages three separated administrator accounts, stored under the fixed ids adminseparation,
 * secrecyseparation and auditseparation, together with their menu rights and integrity signs over
 * both. setSeparation creates or updates each account, links it as a tenant 1 admin and stores a
 * sign computed from the user row. setMenuRight replaces a user's menu rights and stores a sign
 * over the sorted menu ids. getSeparation and getMenuSignDiff recompute those signs and compare
 * them with the stored ones, so writers and readers must build the sign input the same way.
 * getRightMenu combines menu rights and global settings into an identify-to-boolean visibility
 * map.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.common.util.EncodeUtils;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.CpCacheUtil;
import com.zalmevel.emobile.core.util.CustomBaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;
import com.zalmevel.emobile.module.log.dao.AuditSignDao;
import com.zalmevel.emobile.module.log.entity.AuditSignEntity;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.dao.SysAdminSeparationDao;
import com.zalmevel.emobile.module.sys.dao.SysBaseUserDao;
import com.zalmevel.emobile.module.sys.dao.SysTenantAdminDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMenuEntity;
import com.zalmevel.emobile.module.sys.entity.SysMenuRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantAdminEntity;
import com.zalmevel.emobile.module.sys.service.SysAdminSeparationService;
import com.zalmevel.emobile.module.sys.vo.SysMenuRightVo;
import com.zalmevel.emobile.module.sys.vo.SysSetSeparationVo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysAdminSeparationServiceImpl implements SysAdminSeparationService {
    @Resource
    private SysBaseUserDao userDao;
    @Resource
    private AuditSignDao auditSignDao;
    @Resource
    private SysTenantAdminDao tenantAdminDao;
    @Resource
    private SysAdminSeparationDao adminSeparationDao;
	/**
	 * Used only to log how many rights setMenuRight cleared.
	 */
	protected Logger logger = LoggerFactory.getLogger(SysAdminSeparationServiceImpl.class);
	
    @Override
    @Transactional
    public R setSeparation(SysBaseUserEntity baseUser, SysSetSeparationVo separationVo, HttpServletRequest request) throws Exception{
    	//成员账号不能为sysadmin
    	if("sysadmin".equals(separationVo.getAdmin_loginid())||"sysadmin".equals(separationVo.getSecrecy_loginid())||"sysadmin".equals(separationVo.getAudit_loginid())) {
			return ErrcodeUtil.getR(3509);
		}
    	String adminPasspord=separationVo.getAdmin_passpord();
    	String adminLoginid=separationVo.getAdmin_loginid();
    	String adminName=separationVo.getAdmin_name();
    	String adminMobile=separationVo.getAdmin_mobile();
    	// Whether this cache lookup finds the fixed role id decides between inserting and updating
    	// that role's account; the secrecy and audit blocks below repeat the same pattern.
    	SysBaseUserEntity adminSeparation = BaseUserCacheUtil.getBaseUserCache("adminseparation",true);
    	if(adminSeparation==null) {
    		this.createSeparationUser("adminseparation",adminPasspord,adminLoginid,adminName,adminMobile);
    	}else {
    		this.updateSeparationUser(adminSeparation,adminPasspord,adminLoginid,adminName,adminMobile);
    	}
    	
    	String secrecyPasspord=separationVo.getSecrecy_passpord();
    	String secrecyLoginid=separationVo.getSecrecy_loginid();
    	String secrecyName=separationVo.getSecrecy_name();
    	String secrecyMobile=separationVo.getSecrecy_mobile();
    	SysBaseUserEntity secrecySeparation = BaseUserCacheUtil.getBaseUserCache("secrecyseparation",true);
    	if(secrecySeparation==null) {
    		this.createSeparationUser("secrecyseparation",secrecyPasspord,secrecyLoginid,secrecyName,secrecyMobile);
    	}else {
    		this.updateSeparationUser(secrecySeparation,secrecyPasspord,secrecyLoginid,secrecyName,secrecyMobile);
    	}
    	
    	String auditPasspord=separationVo.getAudit_passpord();
    	String auditLoginid=separationVo.getAudit_loginid();
    	String auditName=separationVo.getAudit_name();
    	String auditMobile=separationVo.getAudit_mobile();
    	SysBaseUserEntity  auditSeparation = BaseUserCacheUtil.getBaseUserCache("auditseparation",true);
    	if(auditSeparation==null) {
    		this.createSeparationUser("auditseparation",auditPasspord,auditLoginid,auditName,auditMobile);
    	}else {
    		this.updateSeparationUser(auditSeparation,auditPasspord,auditLoginid,auditName,auditMobile);
    	}
    	
		// The operator is logged as both actor and target, and the body goes through
		// toLogJsonWithoutPassword so none of the three passwords is written to the log.
		ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getId(), baseUser.getUserName(), 2,
				25, 251, "设置三员分立管理员数据", "POST",
				this.toLogJsonWithoutPassword(separationVo), WebUtils.getIpAddr(request), "1");
		LogUtils.doManageLog(manageLog);
		
		return R.ok();
    }
    
    /**
     * Converts the value object to an insertion-ordered map with Jackson, drops every key whose
     * name contains passpord or password in any case (for example admin_passpord), and serialises
     * the rest. Keys are removed through the iterator so the loop does not throw
     * ConcurrentModificationException.
     */
    private String toLogJsonWithoutPassword(Object vo) throws Exception {
    	ObjectMapper mapper = new ObjectMapper();
    	Map<String,Object> data = mapper.convertValue(vo, new TypeReference<LinkedHashMap<String,Object>>() {});
    	Iterator<String> keys = data.keySet().iterator();
    	while(keys.hasNext()) {
    		String key = keys.next();
    		if(StringUtils.containsIgnoreCase(key, "passpord") || StringUtils.containsIgnoreCase(key, "password")) {
    			keys.remove();
    		}
    	}
    	return mapper.writeValueAsString(data);
    }
    
    /**
     * Applies only non-null fields: null keeps the stored name, mobile or login id, while an empty
     * string overwrites it. The password changes only when it is not blank, and each change
     * generates a fresh salt.
     */
    @Transactional
    public void updateSeparationUser(SysBaseUserEntity user,String passpord,String loginid,String name,String mobile) throws Exception {
    	if(name!=null) {
    		user.setUserName(name);
    	}
    	if(mobile!=null) {
    		user.setMobile(mobile);
    	}
    	if(loginid!=null) {
    		user.setLoginId(loginid);
    	}	
    	if(StringUtils.isNotBlank(passpord)) {
    		String salt = EncodeUtils.genSalt();
    		user.setSalt(salt);
    		user.setPassword(EncodeUtils.encode(passpord,salt));
    	}
    	// The follow-up work runs only when the update touched a row. The sign is computed after
    	// the setters above, so it covers the new values.
    	int count=adminSeparationDao.updateForSeparation(user);
    	if(count>0) {
    		//设置租户管理员
			List<SysTenantAdminEntity> list=tenantAdminDao.getTenantAdminByBaseUserId(user.getId(),"1");
			// Adds the tenant 1 admin link with type 3 only when none exists, so repeated updates
			// never add a second one.
			if(list == null || list.size()<1 ) {
				SysTenantAdminEntity admin = new SysTenantAdminEntity();
				admin.setAdminType(3);
				admin.setBaseUserId(user.getId());
				admin.setStatus(1);
				admin.setTenantId("1");
				tenantAdminDao.save(admin);
			}
			//完整性校验
			AuditSignEntity sign = new AuditSignEntity();
			sign.setDataid(user.getId());
			sign.setDatatype(SysBaseUserEntity.class.toString());
			sign.setId(user.getId());
			sign.setSign(AuditLogUtil.getSignByBaseUser(user));
			// Tries an update first and inserts only when no row matched, which keeps a single
			// sign row whose id equals the user id.
			int updatecount=auditSignDao.updateAuditSign(sign);
			if(updatecount<1) {
				auditSignDao.saveAuditSign(sign);
			}
    	}
    	//移除缓存
		BaseUserCacheUtil.clearBaseUserCache(user.getId());
    }
    
    /**
     * Inserts an account whose id is the role id, then its tenant 1 admin link, then its first
     * integrity sign, all without checking for existing rows. The account gets issysadmin 1, user
     * type 1 and status 1. With a blank password, no salt or password is set.
     */
    @Transactional
    public void createSeparationUser(String baseUserId,String passpord,String loginid,String userName,String mobile) throws Exception {
    	SysBaseUserEntity user=new SysBaseUserEntity();
		user.setId(baseUserId);
		if(StringUtils.isNotBlank(passpord)) {
			String salt = EncodeUtils.genSalt();
			user.setSalt(salt);
			user.setPassword(EncodeUtils.encode(passpord,salt));
		}
		user.setUserType(1);
		user.setMobile(mobile);
		user.setLoginId(loginid);
		user.setUserName(userName);
		user.setIssysadmin(1);
		user.setStatus(1);
		userDao.savesysadmin(user);
		
		//设置租户管理员
		SysTenantAdminEntity admin = new SysTenantAdminEntity();
		admin.setAdminType(3);
		admin.setBaseUserId(baseUserId);
		admin.setStatus(1);
		admin.setTenantId("1");
		tenantAdminDao.save(admin);
		
    	//完整性校验
		AuditSignEntity sign = new AuditSignEntity();
		sign.setDataid(user.getId());
		sign.setDatatype(SysBaseUserEntity.class.toString());
		sign.setId(user.getId());
		sign.setSign(AuditLogUtil.getSignByBaseUser(user));
		auditSignDao.saveAuditSign(sign);
    }

	@Override
	public R getSeparation() throws Exception{
		// Lists every account returned by adminSeparationDao.getSeparation with a role label, its
		// menu right count and two sign comparisons; an empty result gives an empty adminlist.
		List<Map<String,Object>> adminlist=new ArrayList<Map<String,Object>>();
		List<SysBaseUserEntity> separations=adminSeparationDao.getSeparation();
		Map<String, Object> temp = null;
		if(separations!=null && separations.size()>0) {
			Map<String,Object> userid2rightCountMap=new HashMap<String,Object>();
			// Builds a userid-to-totalcount lookup once, so the loop below needs no count query
			// per user.
			List<Map<String,Object>> rightCountList=adminSeparationDao.getRightMenuCount();
			if(rightCountList!=null && rightCountList.size()>0) {
				for(Map<String,Object> counMap:rightCountList) {
					userid2rightCountMap.put(ObjectUtils.toString(counMap.get("userid")), counMap.get("totalcount"));
				}
			}
			for(SysBaseUserEntity user:separations) {
				temp = new HashMap<String, Object>();
				temp.put("loginid", user.getLoginId());
				temp.put("name", user.getUserName());
				temp.put("mobile", user.getMobile());
				String id=user.getId();
				temp.put("id", id);
				// Ids other than the three fixed roles get the generic label.
				if("adminseparation".equals(id)) {
					temp.put("type", "系统管理员");
				}else if("secrecyseparation".equals(id)) {
					temp.put("type", "安全保密员");
				}else if("auditseparation".equals(id)) {
					temp.put("type", "安全审计员");
				}else {
					temp.put("type", "其他");
				}
				// sign_diff is 1 when the stored sign equals the sign recomputed from the current
				// row, and 0 otherwise. Null and blank on either side both count as empty, so a
				// missing stored sign next to a blank recomputed sign still gives 1.
				String sign=StringUtils.defaultIfBlank(auditSignDao.getSignById(user.getId()), "");
				temp.put("sign_diff", sign.equals(StringUtils.defaultIfBlank(AuditLogUtil.getSignByBaseUser(user),"")) ?1:0);
				// Users with no right rows get the count 0.
				String count=Objects.toString(userid2rightCountMap.get(user.getId()), "0");
				temp.put("count", count);
				temp.put("menu_sign_diff", this.getMenuSignDiff(user.getId()));
				adminlist.add(temp);
			}
		}
		return R.ok().put("adminlist", adminlist);
	}
	
	/**
	 * Rebuilds the menu-right sign the same way setMenuRight does. It returns 1 when the result
	 * equals the stored sign for this user and the SysMenuRightEntity type, and 0 otherwise; a
	 * missing or blank stored sign is read as empty.
	 */
	private int getMenuSignDiff(String baseUserId)  throws Exception {
		List<SysMenuRightEntity> rightlist=adminSeparationDao.getMenuRightByBaseUserId(baseUserId);
		List<Integer> idlist =new ArrayList<Integer>();
		if(rightlist!=null) {
			for(SysMenuRightEntity r:rightlist) {
				idlist.add(r.getMenuId());
			}
		}
		// The ascending sort makes the sign independent of query row order: rights for menus 12, 3
		// and 7 are joined as 3,7,12.
		idlist.sort(new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1-o2;
			}	
		});
		String sign=AuditLogUtil.getSignByData(StringUtils.join(idlist, ","));
		sign= StringUtils.defaultIfBlank(sign, "");
		AuditSignEntity currysignEntity=this.auditSignDao.getSignByDataIdAndDataType(baseUserId, SysMenuRightEntity.class.toString());
		String currysign="";
		if(currysignEntity!=null) {
			currysign=StringUtils.defaultIfBlank(currysignEntity.getSign(),"");
		}
		return sign.equals(currysign) ?1 : 0;
	}

	@Override
	public R getDetail() throws Exception {
		// Only roles whose account exists add keys, so a role that was never set has no admin_,
		// secrecy_ or audit_ entries at all, rather than null values.
		Map<String,Object> detail = new HashMap<String,Object>();
		SysBaseUserEntity adminseparation = BaseUserCacheUtil.getBaseUserCache("adminseparation",true);
		if(adminseparation!=null) {
			detail.put("admin_name", adminseparation.getUserName());
			detail.put("admin_loginid", adminseparation.getLoginId());
			detail.put("admin_mobile", adminseparation.getMobile());
		}
		SysBaseUserEntity secrecyseparation = BaseUserCacheUtil.getBaseUserCache("secrecyseparation",true);
		if(secrecyseparation!=null) {
			detail.put("secrecy_name", secrecyseparation.getUserName());
			detail.put("secrecy_loginid", secrecyseparation.getLoginId());
			detail.put("secrecy_mobile", secrecyseparation.getMobile());
		}
		SysBaseUserEntity auditseparation = BaseUserCacheUtil.getBaseUserCache("auditseparation",true);
		if(auditseparation!=null) {
			detail.put("audit_name", auditseparation.getUserName());
			detail.put("audit_loginid", auditseparation.getLoginId());
			detail.put("audit_mobile", auditseparation.getMobile());
		}
		return R.ok().put("detail", detail);
	}

	@Override
	public R getMenu() throws Exception {
		List<Map<String,Object>> resultlist =new ArrayList<Map<String,Object>>();
		// Groups every menu under the string form of its parent id and keeps query order within
		// each group; parent id 0 marks a top-level menu.
		Map<String,List<SysMenuEntity>> menuid2SubMenu=new HashMap<String,List<SysMenuEntity>>();
		List<SysMenuEntity> menulist = adminSeparationDao.getMenu();
		if(menulist!=null) {
			for(SysMenuEntity menu:menulist) {
				List<SysMenuEntity> subMenus = menuid2SubMenu.get(menu.getParentId()+"");
				if(subMenus==null) {
					subMenus = new ArrayList<SysMenuEntity>();
				}
				subMenus.add(menu);
				menuid2SubMenu.put(menu.getParentId()+"", subMenus);
			}
			List<SysMenuEntity> pmenus = menuid2SubMenu.get("0");
			if(pmenus!=null) {
				Map<String, Object> temp = null;
				for(SysMenuEntity p:pmenus) {
					temp=new HashMap<String, Object>();
					temp.put("id", p.getId());
					temp.put("name", p.getName());
					temp.put("parentId", p.getParentId());
					temp.put("identify", p.getIdentify());
					temp.put("menuKey", p.getMenuKey());
					temp.put("descript", p.getDescript());
					// Attaches only one level of children. A top menu without children gets a null
					// menulist, and menus whose parent is neither 0 nor a top-level id never
					// appear.
					temp.put("menulist",menuid2SubMenu.get(p.getId()+""));
					resultlist.add(temp);
				}
			}
		}
		return R.ok().put("menulist", resultlist);
	}
	
	@Override
	@Transactional
	public R setMenuRight(SysBaseUserEntity baseUser,SysMenuRightVo rightVo,HttpServletRequest request) throws Exception {
		// The method replaces rights rather than merging them: every existing right of the user is
		// deleted before the new set is inserted, so an empty or missing meunids clears them all.
		if (StringUtils.isBlank(rightVo.getBase_user_id())) {
			return ErrcodeUtil.getR(187);
		}
		String baseUserId = rightVo.getBase_user_id();
		int count=adminSeparationDao.deleteMenuRightByBaseUserId(baseUserId);
		logger.info("设置分权菜单权限，清理之前菜单数："+count);
		List<SysMenuRightEntity> rightList=new ArrayList<SysMenuRightEntity>();
		SysMenuRightEntity right =null;
		List<Integer> idlist = new ArrayList<Integer>();
		if(rightVo.getMeunids()!=null && rightVo.getMeunids().length>0){
			for(String menuid:rightVo.getMeunids()){
				// Entries that are not all digits are skipped silently, so they are neither saved
				// nor signed.
				if(RegexUtil.isDigits(menuid)) {
					right=new SysMenuRightEntity();
					right.setId(IdUtils.getUuidByJdk(true));
					right.setBaseUserId(baseUserId);
					right.setMenuId(Integer.parseInt(menuid));
					right.setStatus(1);
					right.setTenantId("1");
					rightList.add(right);
					idlist.add(Integer.parseInt(menuid));
				}
			}
		}
		if(rightList.size()>0) {
			adminSeparationDao.saveMenuRight(rightList);
		}
		//数据完整性校验
		idlist.sort(new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1-o2;
			}	
		});
		AuditSignEntity sign=new AuditSignEntity();
		sign.setDataid(baseUserId);
		sign.setDatatype(SysMenuRightEntity.class.toString());
		sign.setId(IdUtils.getUuidByJdk(true));
		sign.setSign(AuditLogUtil.getSignByData(StringUtils.join(idlist, ",")));
		// Keeps one sign row per user and type: a new row gets a fresh UUID, and an existing row
		// keeps its id and is overwritten.
		AuditSignEntity exist=this.auditSignDao.getSignByDataIdAndDataType(baseUserId, SysMenuRightEntity.class.toString());
		if(exist==null) {
			auditSignDao.saveAuditSign(sign);
		}else {
			sign.setId(exist.getId());
			auditSignDao.updateAuditSign(sign);
		}
		
		// Unlike setSeparation, this logs the whole value object as it is.
		ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getId(), baseUser.getUserName(), 2,
				25, 252, "分立管理员权限菜单维护", "POST",
				new ObjectMapper().writeValueAsString(rightVo).toString(), WebUtils.getIpAddr(request), "1");
		LogUtils.doManageLog(manageLog);
		return R.ok();
	}

	@Override
	public R selectMenu(String baseUserId) throws Exception {		
		//查询分权用户拥有的菜单权限
		List<SysMenuRightEntity> rightlist=adminSeparationDao.getMenuRightByBaseUserId(baseUserId);
		// Returns the menu ids in query order, or an empty list when the user has no rights.
		List<Integer> idlist =new ArrayList<Integer>();
		if(rightlist!=null) {
			for(SysMenuRightEntity r:rightlist) {
				idlist.add(r.getMenuId());
			}
		}
		return R.ok().put("rightlist", idlist);
	}
	
	@Override
	public Map<String,Boolean> getRightMenu(String base_user_id) throws Exception {
		Map<String,Boolean> right=new HashMap<String,Boolean>();
		//根据base_user_id查询角色对应的功能菜单
		List<SysMenuEntity> rightlist = adminSeparationDao.getMenuByBaseUserId(base_user_id);
		List<SysMenuEntity> menulist= adminSeparationDao.getMenu(); 
		//设置三员角色对应的功能菜单权限
		if(rightlist!=null && rightlist.size()>0) {
			for(SysMenuEntity temp:rightlist) {
				right.put(temp.getIdentify(),true);
			}
			//查询所有菜单，未设置权限的为false
			if(menulist!=null) {
				for(SysMenuEntity temp:menulist) {
					if(temp.getStatus()!=1 || !right.containsKey(temp.getIdentify())) {
						right.put(temp.getIdentify(),false);
					}
				}
			}
		}else {  
			//未设置则根据菜单状态来
			if(menulist!=null) {
				// Users without any rights see exactly the menus whose status is 1.
				for(SysMenuEntity temp:menulist) {
					right.put(temp.getIdentify(), temp.getStatus()==1);
				}
			}
		}
		
		// isAddAadmin marks ids made of digits followed by separation. 12separation leaves 12 and
		// qualifies; adminseparation leaves admin and does not.
		boolean isAddAadmin=false;
		if(StringUtils.isNotBlank(base_user_id) && base_user_id.endsWith("separation")){
			String reallyId=base_user_id.replaceFirst("separation", "");
			if(RegexUtil.isDigits(reallyId)) {
				isAddAadmin=true;
			}
		}
			
		//系统管理员增加权限
		if(!"1".equals(base_user_id) && !isAddAadmin) {
			if("-1".equals(base_user_id)) {
				right.put("hasMonitor", true);
			}else {
				right.put("hasMonitor", false);
			}
			right.put("hasTask", false);
			right.put("hasRobot", false);
			right.put("hasPortal", false);
		}else {
			//添加三分立权限、日志权限
			if(BaseSettingUtils.openSeparation()) {
				right.put("hasManage_syse", true);
				right.put("hasLog_sjrz", true);
			}else {
				right.put("hasManage_syse", false);
				right.put("hasLog_sjrz", false);
			}
			//添加监控权限
			int hasflag = BaseSettingUtils.getEnableMonitor();
			right.put("hasMonitor", hasflag==1||hasflag==3?true:false);
			//添加客户任务管理权限
			right.put("hasTask", BaseSettingUtils.getEnableClienttaskSetting()==1?true:false);
			right.put("hasRobot", BaseSettingUtils.getEnableRobot()==1?true:false);
			right.put("hasPortal", BaseSettingUtils.getEnablePortal()==1?true:false);
		}
		
		//三员账号去除三分立权限，并按角色设置日志权限
		if("adminseparation".equals(base_user_id)) {
			right.put("hasManage_syse", false);
			right.put("hasLog_sjrz", false);
		}else if("secrecyseparation".equals(base_user_id)) {
			right.put("hasManage_syse", false);
			right.put("hasLog_sjrz", true);
		}else if("auditseparation".equals(base_user_id)) {
			right.put("hasManage_syse", false);
			right.put("hasLog_sjrz", true);
		}
		
		//权限添加登录管理
		right.put("hasLoginByDevice", CustomBaseSettingUtils.isShowLoginBydeviceMenu());
		return right;
	}

	@Override
	public SysBaseUserEntity getAdminSeparationByCurryBaseUser(SysBaseUserEntity baseUser) throws Exception {
		// Takes the mobile from the cached CP user when one exists, else from the base user. A
		// null user or a blank mobile returns null, and when several accounts match, the first row
		// of the query wins.
		String mobile="";
		if(baseUser!=null) {
			CpUserEntity cpUser=CpCacheUtil.getUserCacheByBaseUserId(baseUser.getId(), true);
			if(cpUser!=null) {
				mobile = cpUser.getMobile();
			}else {
				mobile = baseUser.getMobile();
			}
		}
		if(StringUtils.isNotBlank(mobile)) {
			List<SysBaseUserEntity> userlist=adminSeparationDao.getAdminSeparationByMobile(mobile);
			if(userlist!=null && userlist.size()>0) {
				return userlist.get(0);
			}
		}
		return null;
	}

	@Override
	public boolean isContainMenu(String identify){
		// True only when exactly one row matches, so zero matches and several matches both give
		// false.
		int count=adminSeparationDao.isContainMenu(identify);
		return count==1;
	}
	
	
}
