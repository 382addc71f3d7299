/*
 * Issues short-lived authorization codes for a logged-in user. Each entry point fills an
 * HrmUserCodeEntity with status 1 and an expiry of now plus the configured number of minutes. It
 * copies client type, language, pdata, cdata and device id from the user's current access-token
 * record when one exists. It then stores the entity through AuthCacheUtils.makeAuthCodeCache. The
 * entry points differ in how they validate the request and in how they pick the user id and
 * tenant. createCode runs an OAuth-style check of response_type, scope, corp id and redirect
 * domain. getAgentOrIntegrateAuthCode resolves the id through an agent or an integrated system.
 * getEteamsAuthCode and getAuthCode take ids straight from the base user. The DAO is used only to
 * back the inherited base-service operations through getDao.
 */
package com.zalmevel.emobile.module.hrm.service.impl;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.impl.AbstractBaseServiceImpl;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.AgentCacheUtil;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.CpIdConvertUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.HrmIdConvertUtils;
import com.zalmevel.emobile.core.util.SysCustomSettingUtils;
import com.zalmevel.emobile.core.util.cache.AuthCacheUtils;
import com.zalmevel.emobile.module.agent.entity.AgentBaseEntity;
import com.zalmevel.emobile.module.agent.service.AgentBaseService;
import com.zalmevel.emobile.module.hrm.dao.HrmUserCodeDao;
import com.zalmevel.emobile.module.hrm.entity.HrmUserCodeEntity;
import com.zalmevel.emobile.module.hrm.service.HrmUserCodeService;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;
import com.zalmevel.emobile.module.sys.service.SysTenantService;

import java.util.Calendar;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("hrmUserCodeServiceImpl")
public class HrmUserCodeServiceImpl extends AbstractBaseServiceImpl<HrmUserCodeEntity> implements HrmUserCodeService{
 
	@Resource
	private HrmUserCodeDao userCodeDao;
	
	@Resource
	@Lazy
	private SysTenantService tenantService;

	@Resource
	@Lazy
 	private AgentBaseService agentService;

	@Resource
	private SysBaseUserTokenService sysBaseUserTokenService;

 	@Override
	public BaseDao<HrmUserCodeEntity> getDao() {
		return userCodeDao;
	}

	@Override
	@Transactional
	public R createCode(String appid, String redirect_uri, String response_type,
			String scope, Integer agentid, String state, String requestUrl, SysBaseUserEntity baseUser) throws Exception {
		if(!response_type.equals("code")) {
			return ErrcodeUtil.getR(400001);//response_type参数错误
		}
		if(!scope.equals("snsapi_base")) {
			return ErrcodeUtil.getR(400002);//scope参数错误
		}

		String tempUri = (redirect_uri == null ?"" : redirect_uri).replace("http://", "").replace("https://", "");
		String[] uriArry = tempUri.split("/");

		// Confirms that the appid names a tenant the user belongs to and yields that tenant's id.
		// Any non-zero result is returned to the caller as-is at the end of the method.
		R r1 = tenantService.judgeTenantByCorpIdAndBaseUserId(appid, baseUser.getId(),2);
		String tenantId = null;
		//校验corpid
		if (r1.getErrorCode() == 0) {
			tenantId = r1.get("id").toString();
			HrmUserCodeEntity codeEntity = new HrmUserCodeEntity();
			if(agentid != null) {
				//1、先找到应用缓存的信息
				AgentBaseEntity agent = AgentCacheUtil.getAgentCache(AgentCacheUtil.agentOpenId2Id(agentid,tenantId,true),true);
				if(agent == null) {
					return ErrcodeUtil.getR(41041);// "agentid不存在"
				} else {
					String jyym = uriArry.length > 0 ? uriArry[0] : tempUri;
					// The agent's configured redirect domain must equal the extracted domain
					// exactly. A blank setting becomes "", so it can only match an empty domain.
					if (!((String) StringUtils.defaultIfBlank(agent.getRedirectDomain(), "")).equals(jyym)) {
						logger.info("50001:redirect_uri未授权,应用id：" + agent.getAgentid() + ",redirect_uri:" + redirect_uri + ",应用配置域名："+agent.getRedirectDomain()+",校验域名:" + jyym);
						return ErrcodeUtil.getR(50001);
					}
					codeEntity.setAgentBaseId(agent.getId());
					// A failure resolving the user's id in the agent's external system is thrown
					// as EMException carrying the same message and code, rather than returned.
					R cr = agentService.getOutSysAuthUseridByAuthBaseUser(agent,baseUser.getId(),1,0);
					if(cr.getErrorCode() != 0) {
						throw new EMException(cr.getErrorMsg(), cr.getErrorCode());
					}
					codeEntity.setUserid(ObjectUtils.toString(cr.get("authuserid")));
				}
			}else {
				//判断域名是否授权
				String jyym = uriArry.length > 0 ? uriArry[0] : tempUri;
				// Without an agent, the domain is checked across the tenant: a count below 1 means
				// no agent in the tenant allows it.
				int checkRedirectUri = agentService.checkRedirectUri(jyym, tenantId);
				if(checkRedirectUri < 1) {
					logger.info("50001:redirect_uri未授权,校验域名:" + jyym + ",进行全应用校验");
					return ErrcodeUtil.getR(50001);
				} else {
					codeEntity.setUserid(HrmIdConvertUtils.userBaseUserId2OpenId(baseUser.getId(), tenantId,true));
				}
			}
			//生成授权码
			Calendar c=Calendar.getInstance();
			int min = SysCustomSettingUtils.getEmAuthCodeExpireMin();
			c.add(Calendar.MINUTE, min);
			codeEntity.setBaseUserId(baseUser.getId());
			codeEntity.setExpireTime(c.getTime());
			codeEntity.setStatus(1);
			// Without a token record, the client fields stay unset. With one, its extra map must
			// be non-null, and a missing device_id becomes "".
			SysBaseUserTokenEntity token = sysBaseUserTokenService.queryByToken(baseUser.getAccessToken(),true);
			if(token != null) {
				codeEntity.setClientType(token.getClientType());
				codeEntity.setLangType(token.getLangType());
                codeEntity.setPdata(token.getPdata());
                codeEntity.setCdata(token.getCdata());
                codeEntity.setDeviceId(ObjectUtils.toString(token.getExtraMap().get("device_id")));
			}
			codeEntity.setTenantId(tenantId);
			String authCode = IdUtils.getAuthCode();
			codeEntity.setAuthCode(authCode);
			codeEntity.setRequestUrl(requestUrl);
			// The code is only cached here, and the caller receives the code string alone.
			AuthCacheUtils.makeAuthCodeCache(codeEntity);
			return R.ok().put("code", authCode);
		}
		return r1;
	}
	
	@Override
	public HrmUserCodeEntity getAgentOrIntegrateAuthCode(AgentBaseEntity agent,IntegrateOutsysInfoEntity outSysInfo,SysBaseUserEntity baseUser, Integer openType,
			String requestUrl) throws Exception{

		// Defaults used when neither an integrated system nor an agent is given. The tenant then
		// stays "1" and mainuserid stays "".
		String authuserid = "";
		String ecuserid = "";
		String mainuserid = "";
		String tenantId = "1";
		// The integrated system takes precedence over the agent when both are passed. Both
		// branches take the tenant from that object and the three user ids from the lookup result.
		if(outSysInfo != null){
			R cr = agentService.getOutSysAuthUseridByAuthBaseUser(outSysInfo,baseUser.getId(),1,1);
			if(cr.getErrorCode() != 0) {
				throw new EMException(cr.getErrorMsg(), cr.getErrorCode());
			}
			tenantId = outSysInfo.getTenantId();
			authuserid=ObjectUtils.toString(cr.get("authuserid"));
			ecuserid=ObjectUtils.toString(cr.get("ecuserid"));
			mainuserid=ObjectUtils.toString(cr.get("mainuserid"));
		} else if(agent != null){
			R cr = agentService.getOutSysAuthUseridByAuthBaseUser(agent,baseUser.getId(),1,1);
			if(cr.getErrorCode() != 0) {
				throw new EMException(cr.getErrorMsg(), cr.getErrorCode());
			}
			tenantId = agent.getTenantId();
			authuserid=ObjectUtils.toString(cr.get("authuserid"));
			ecuserid=ObjectUtils.toString(cr.get("ecuserid"));
			mainuserid=ObjectUtils.toString(cr.get("mainuserid"));
		} else {
			//如果是访客登录，则生成一个ID
			if(baseUser.getUserType() != null && baseUser.getUserType().intValue() == 6) {
				authuserid=CpIdConvertUtils.userBaseUserId2OpenId(baseUser.getId(),true);//如果是访客登录，authuserid=ecuserid=访客生成的ID
				ecuserid=authuserid;
				//如果是系统管理员登录，则直接使用
			} else if("1".equals(baseUser.getId()) || (baseUser.getUserType() !=null && baseUser.getUserType().intValue()!=1) && baseUser.getUserType().intValue() !=6) {
				authuserid=baseUser.getId();//如果是系统管理员登录，authuserid=ecuserid=系统管理员userId
				ecuserid=authuserid;
			} else {
				// Remaining users, such as type 1, get an open id computed within tenant "1".
				authuserid = HrmIdConvertUtils.userBaseUserId2OpenId(baseUser.getId(),tenantId, true);
				ecuserid = authuserid;
			}
		}

		// Any route that produced a blank id stops here with error 45202, so no code is cached for
		// it.
		if(StringUtils.isBlank(authuserid)) {
			throw new EMException(ErrcodeUtil.getR(45202).getErrorMsg(), 45202);//集成系统中未找到此人员，请检查关联关系
		}
		
		Calendar c=Calendar.getInstance();
		int min = SysCustomSettingUtils.getEmAuthCodeExpireMin();
		c.add(Calendar.MINUTE, min);
		HrmUserCodeEntity codeEntity = new HrmUserCodeEntity();
		codeEntity.setAuthCode(IdUtils.getAuthCode());
		codeEntity.setBaseUserId(baseUser.getId());
		codeEntity.setExpireTime(c.getTime());
		codeEntity.setStatus(1);
		codeEntity.setTenantId(tenantId);
		// Absent agent or integrated system ids are stored as empty strings, not null.
		codeEntity.setAgentBaseId(agent!=null?agent.getId():"");
		codeEntity.setIntegrateBaseId(outSysInfo!=null?outSysInfo.getId():"");
		codeEntity.setUserid(authuserid);
		codeEntity.setEcuserid(ecuserid);
		codeEntity.setMainUserId(mainuserid);
		codeEntity.setOpenType(openType);
		SysBaseUserTokenEntity token = sysBaseUserTokenService.queryByToken(baseUser.getAccessToken(),true);
		if(token != null) {
			codeEntity.setClientType(token.getClientType());
			// When the config flag, trimmed, equals "1", only languages starting with "zh" in any
			// case are kept, and all others become "en". For example "zh_CN" is kept and "ja"
			// becomes "en". A blank or missing flag defaults to "0", which keeps the token's
			// language unchanged.
			String notzhswitchtoen = (String) StringUtils.defaultIfBlank((CharSequence) ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.dd.langtype.notzhswitchtoen"),"0");
			if(Strings.CS.equals("1",StringUtils.trim(notzhswitchtoen))) {
				codeEntity.setLangType(Strings.CI.startsWith(token.getLangType(), "zh") ? token.getLangType() : "en");
			}else {
				codeEntity.setLangType(token.getLangType());
			}
            codeEntity.setPdata(token.getPdata());
            codeEntity.setCdata(token.getCdata());
            codeEntity.setDeviceId(ObjectUtils.toString(token.getExtraMap().get("device_id")));
		}
		codeEntity.setRequestUrl(requestUrl);
		// Unlike createCode, this method stores the user's access token on the code and returns
		// the whole entity.
		codeEntity.setEmaccesstk(baseUser.getAccessToken());
		AuthCacheUtils.makeAuthCodeCache(codeEntity);
		return codeEntity;
	}


	@Override
	public HrmUserCodeEntity getEteamsAuthCode(SysBaseUserEntity baseUser,Integer openType,
												 String requestUrl) throws Exception {
		Calendar c=Calendar.getInstance();
		int min = SysCustomSettingUtils.getEmAuthCodeExpireMin();
		c.add(Calendar.MINUTE, min);
		HrmUserCodeEntity codeEntity = new HrmUserCodeEntity();
		codeEntity.setAuthCode(IdUtils.getAuthCode());
		codeEntity.setBaseUserId(baseUser.getId());
		codeEntity.setExpireTime(c.getTime());
		codeEntity.setStatus(1);

		codeEntity.setUserid(baseUser.getId());
		codeEntity.setOpenType(openType);
		SysBaseUserTokenEntity token = sysBaseUserTokenService.queryByToken(baseUser.getAccessToken(),true);
		if(token != null) {
			codeEntity.setClientType(token.getClientType());
			codeEntity.setLangType(token.getLangType());
			codeEntity.setPdata(token.getPdata());
			codeEntity.setCdata(token.getCdata());
			codeEntity.setDeviceId(ObjectUtils.toString(token.getExtraMap().get("device_id")));
		}
		codeEntity.setRequestUrl(requestUrl);
		codeEntity.setAuthType(1);
		codeEntity.setTenantId(baseUser.getTenantId());
		codeEntity.setEmaccesstk(baseUser.getAccessToken());
		AuthCacheUtils.makeAuthCodeCache(codeEntity);

		return codeEntity;
	}

	@Override
	public R getAuthCode(String requestDomain, SysBaseUserEntity baseUser) throws Exception{
		HrmUserCodeEntity codeEntity = new HrmUserCodeEntity();
		Calendar c=Calendar.getInstance();
		int min = SysCustomSettingUtils.getEmAuthCodeExpireMin();
		c.add(Calendar.MINUTE, min);
		codeEntity.setBaseUserId(baseUser.getId());
		codeEntity.setExpireTime(c.getTime());
		codeEntity.setStatus(1);
		SysBaseUserTokenEntity token = sysBaseUserTokenService.queryByToken(baseUser.getAccessToken(),true);
		if(token != null) {
			codeEntity.setClientType(token.getClientType());
			codeEntity.setLangType(token.getLangType());
            codeEntity.setPdata(token.getPdata());
            codeEntity.setCdata(token.getCdata());
            codeEntity.setDeviceId(ObjectUtils.toString(token.getExtraMap().get("device_id")));
		}
		codeEntity.setTenantId(baseUser.getTenantId());
		String authCode = IdUtils.getAuthCode();
		codeEntity.setAuthCode(authCode);
		AuthCacheUtils.makeAuthCodeCache(codeEntity);
		return R.ok().put("code", authCode);
	}
}
