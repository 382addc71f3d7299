/*
 * Manages stored URL mapping rules and finds which rule applies to an incoming request. Writes go
 * through SysUrlMappingDao and then evict cached rule lists in the INTEGRATE_INFO cache module, so
 * the next lookup reloads from the database. getSysUrlMappingEntity reads a rule list per cache
 * key, loading and caching it on a miss. It returns the first rule whose request type and
 * parameter match the address, IP or client type. Rules of urlType 1 are cached per outsysId under
 * "urlmapping_1_<outsysId>", while other types share one key "urlmapping_<urlType>", so the write
 * and lookup paths must build the same keys.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.IPUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.urlmapping.dao.SysUrlMappingDao;
import com.zalmevel.emobile.module.urlmapping.entity.SysUrlMappingEntity;
import com.zalmevel.emobile.module.urlmapping.service.SysUrlMappingService;
import com.zalmevel.emobile.module.urlmapping.vo.AddSysUrlMappingVo;
import com.zalmevel.emobile.module.urlmapping.vo.UpdateSysUrlMappingVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysUrlMappingServiceImpl implements SysUrlMappingService {
	@Autowired
	private SysUrlMappingDao sysUrlMappingDao;
	//新增规则
	@Override
	public boolean addSysUrlMapping(AddSysUrlMappingVo addSysUrlMappingVo) throws Exception {
		SysUrlMappingEntity sysUrlMappingEntity = new SysUrlMappingEntity();
		sysUrlMappingEntity.setUrlType(addSysUrlMappingVo.getUrl_type());
		sysUrlMappingEntity.setOutsysId(addSysUrlMappingVo.getOutsys_id());
		sysUrlMappingEntity.setRequestType(addSysUrlMappingVo.getRequest_type());
		sysUrlMappingEntity.setRequestParam(addSysUrlMappingVo.getRequest_param());
		sysUrlMappingEntity.setMappingUrl(addSysUrlMappingVo.getMapping_url());
		sysUrlMappingEntity.setMappingHost(addSysUrlMappingVo.getMapping_host());
		sysUrlMappingEntity.setMappingPort(addSysUrlMappingVo.getMapping_port());
		sysUrlMappingEntity.setMappingEncrypt(addSysUrlMappingVo.getMapping_encrypt());
		sysUrlMappingEntity.setPriority(addSysUrlMappingVo.getPriority());
		
		// The cache is evicted whatever the row count. The return value only says whether the DAO
		// reported at least one inserted row.
		int result = sysUrlMappingDao.addSysUrlMapping(sysUrlMappingEntity);
		removeUrlMappingCache(sysUrlMappingEntity.getUrlType(), sysUrlMappingEntity.getOutsysId());
		if(result > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	//批量添加规则   
	@Override
	@Transactional
	public boolean addSysUrlMappings(List<AddSysUrlMappingVo> listAddSysUrlMappingVo, Integer urlType, String outsysId) throws Exception {
		// Replaces every rule of the given urlType and outsysId with the list: the delete runs
		// first, then one batch insert. urlType and outsysId come from the parameters, so the
		// url_type and outsys_id inside each item are ignored.
		List<SysUrlMappingEntity> listSysUrlMapping = new ArrayList<SysUrlMappingEntity>();
		AddSysUrlMappingVo addSysUrlMappingVo = null;
		//先根据url_type删除所有同类型数据
		deleteSysUrlMappingByUrlType(urlType, outsysId);
		// A null or empty list still leaves the earlier rules deleted and returns false. Returning
		// normally lets the transaction commit, so a false result does not undo the delete.
		if(null != listAddSysUrlMappingVo && listAddSysUrlMappingVo.size() > 0) {
			for(int i = 0; i < listAddSysUrlMappingVo.size(); i++) {
				addSysUrlMappingVo = listAddSysUrlMappingVo.get(i);
				SysUrlMappingEntity sysUrlMappingEntity = new SysUrlMappingEntity();
				sysUrlMappingEntity.setUrlType(urlType);
				sysUrlMappingEntity.setOutsysId(outsysId);
				sysUrlMappingEntity.setRequestType(addSysUrlMappingVo.getRequest_type());
				sysUrlMappingEntity.setRequestParam(addSysUrlMappingVo.getRequest_param());
				sysUrlMappingEntity.setMappingUrl(addSysUrlMappingVo.getMapping_url());
				sysUrlMappingEntity.setMappingHost(addSysUrlMappingVo.getMapping_host());
				sysUrlMappingEntity.setMappingPort(addSysUrlMappingVo.getMapping_port());
				sysUrlMappingEntity.setMappingEncrypt(addSysUrlMappingVo.getMapping_encrypt());
				sysUrlMappingEntity.setPriority(addSysUrlMappingVo.getPriority());
				listSysUrlMapping.add(sysUrlMappingEntity);
			}
			
			// Eviction for this type already happened in the delete step above, and no second
			// eviction follows the insert.
			int result = sysUrlMappingDao.addSysUrlMappings(listSysUrlMapping);
			if(result > 0) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}

	//清空所有对照规则
	@Override
	public boolean deleteAllSysUrlMapping() throws Exception {
		// Returns false when the table was already empty, since no rows were removed.
		int result = sysUrlMappingDao.deleteAllSysUrlMapping();
		//删除后将缓存的对照关系删除
		CommonCacheUtils.removeAllCache(CommonCacheModule.INTEGRATE_INFO);
		if(result > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	//根据类型清空对照规则
	@Override
	public boolean deleteSysUrlMappingByUrlType(Integer urlType, String outsysId) throws Exception {
		int result = sysUrlMappingDao.deleteSysUrlMappingByUrlType(urlType, outsysId);
		//删除后将缓存的对照关系删除
		if(1 ==urlType) {//e-cloud的对照关系按outsysId分类
			// This key matches the one built in getSysUrlMappingEntity: urlType 1 with outsysId
			// "x" gives "urlmapping_1_x", while other types drop outsysId, e.g. "urlmapping_3".
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_" + urlType + "_" + outsysId);
		}else {
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_" + urlType);
		}
		if(result > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	//根据id集合删除
	 @Override
	    public boolean deleteSysUrlMappings(String sysUrlMappingIds) throws Exception {
	        // Splits on commas and drops blank pieces without trimming the rest, so "a,,b" gives
	        // [a, b] while " b" keeps its space. Blank input sends an empty list to the DAO.
	        List<String> listSysUrlMappingId = new ArrayList<>();
	        if(StringUtils.isNotBlank(sysUrlMappingIds)) {
	            String[] arrayUrlMappingId = sysUrlMappingIds.split(",");
	            for (int i = 0; i < arrayUrlMappingId.length; i++) {
	                if(StringUtils.isNotBlank(arrayUrlMappingId[i])) {
	                    listSysUrlMappingId.add(arrayUrlMappingId[i]);
	                }
	            }
	        }
	        int result = sysUrlMappingDao.deleteSysUrlMappings(listSysUrlMappingId);
	        //删除后将缓存的对照关系删除（按id删除不知其类型，全部删除）
	        CommonCacheUtils.removeAllCache(CommonCacheModule.INTEGRATE_INFO);
	        if(result > 0) {
	            return true;
	        }else {
	            return false;
	        }
	    }

	//修改规则
	@Override
	public boolean updateSysUrlMapping(UpdateSysUrlMappingVo updateSysUrlMappingVo) throws Exception {
		// Copies every field, including id, from the request. Only the cache key derived from the
		// urlType and outsysId in this request is evicted.
		SysUrlMappingEntity sysUrlMappingEntity = new SysUrlMappingEntity();
		sysUrlMappingEntity.setId(updateSysUrlMappingVo.getId());
		sysUrlMappingEntity.setUrlType(updateSysUrlMappingVo.getUrl_type());
		sysUrlMappingEntity.setOutsysId(updateSysUrlMappingVo.getOutsys_id());
		sysUrlMappingEntity.setRequestType(updateSysUrlMappingVo.getRequest_type());
		sysUrlMappingEntity.setRequestParam(updateSysUrlMappingVo.getRequest_param());
		sysUrlMappingEntity.setMappingUrl(updateSysUrlMappingVo.getMapping_url());
		sysUrlMappingEntity.setMappingHost(updateSysUrlMappingVo.getMapping_host());
		sysUrlMappingEntity.setMappingPort(updateSysUrlMappingVo.getMapping_port());
		sysUrlMappingEntity.setMappingEncrypt(updateSysUrlMappingVo.getMapping_encrypt());
		sysUrlMappingEntity.setPriority(updateSysUrlMappingVo.getPriority());
		int result = sysUrlMappingDao.updateSysUrlMapping(sysUrlMappingEntity);
		removeUrlMappingCache(sysUrlMappingEntity.getUrlType(), sysUrlMappingEntity.getOutsysId());
		if(result > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	//将缓存的对照关系删除
	private void removeUrlMappingCache(Integer urlType, String outsysId) {
		// Objects.equals lets a null urlType take the else branch, which builds the key
		// "urlmapping_null".
		if(Objects.equals(1, urlType)) {//e-cloud的对照关系按outsysId分类
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_" + urlType + "_" + outsysId);
		}else {
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_" + urlType);
		}
	}
	
	//查询某类别的对照规则列表
	@Override
	public List<SysUrlMappingEntity> getSysUrlMapping(Integer urlType) throws Exception {
		// Passes straight to the DAO without caching; getSysUrlMappingEntity caches the result
		// itself.
		return sysUrlMappingDao.getSysUrlMapping(urlType);
	}
	
	//查询e-cloud的某融合类型下的对照规则列表
	@Override
	public List<SysUrlMappingEntity> getEcSysUrlMapping(String outsysId) throws Exception {
		// Loads the urlType 1 rules of one outsysId, uncached here.
		return sysUrlMappingDao.getEcSysUrlMapping(outsysId);
	}
	
	/**
	 * 根据请求地址获取对照关系 <br/>
	 * 规则请求类型 1:url前缀  2:IP_CIDR  3:客户端类型
	 * @param urlType
	 * @param address 请求地址
	 * @param clientType 客户端类型
	 * @param ip 当前请求IP
	 * @param outsysId
	 * @return
	 */
	@Override
	public SysUrlMappingEntity getSysUrlMappingEntity(Integer urlType, String address, Integer clientType, String ip, String outsysId) throws Exception {
	    address = Objects.toString(address, "");
	    if(address.endsWith("/")) {
	        address = address.substring(0, address.length()-1);
	    }
	    SysUrlMappingEntity sysUrlMappingEntity = null;
		List<SysUrlMappingEntity> listSysUrlMapping = null;
		if(1 ==urlType) {//e-cloud的对照关系按outsysId分类
			// A null from the cache counts as a miss. The loaded list is then stored, or an empty
			// list when the DAO returns null, so a type with no rules does not query again on
			// every call.
			listSysUrlMapping =	(List<SysUrlMappingEntity>) CommonCacheUtils.getCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_1_" + outsysId);
			if(null == listSysUrlMapping) {
				listSysUrlMapping = getEcSysUrlMapping(outsysId);
				if(null == listSysUrlMapping) {
					listSysUrlMapping = new ArrayList<SysUrlMappingEntity>();
				}
				CommonCacheUtils.makeCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_1_" + outsysId, listSysUrlMapping);
			}
		}else {
			listSysUrlMapping =	(List<SysUrlMappingEntity>) CommonCacheUtils.getCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_" + urlType);
			if(null == listSysUrlMapping) {
				listSysUrlMapping = getSysUrlMapping(urlType);
				if(null == listSysUrlMapping) {
					listSysUrlMapping = new ArrayList<SysUrlMappingEntity>();
				}
				CommonCacheUtils.makeCache(CommonCacheModule.INTEGRATE_INFO, "urlmapping_" + urlType, listSysUrlMapping);
			}
		}
	   
		// Rules are tried in list order and the first match returns, so precedence is the order of
		// the DAO's list.
		if(listSysUrlMapping.size() > 0) {
		    // A missing client type is treated as "1" when testing type-3 rules.
		    String clientTypeStr = (clientType==null ? "1":clientType+"");
			for(int i = 0; i < listSysUrlMapping.size(); i++) {
				sysUrlMappingEntity = listSysUrlMapping.get(i);
				if(1 == sysUrlMappingEntity.getRequestType()) {
					// Both sides are trimmed before the prefix test, e.g. rule "/api" matches
					// "/api/user" and also "/apix".
					if(address.trim().startsWith(sysUrlMappingEntity.getRequestParam().trim())) {//以此地址为前缀
						return sysUrlMappingEntity;
					}
				}else if(2 == sysUrlMappingEntity.getRequestType()){
					// Matching the rule's IP or CIDR text against the request IP is left to
					// IPUtils.match.
					if(IPUtils.match(sysUrlMappingEntity.getRequestParam(), ip)) {
						return sysUrlMappingEntity;
					}
				}else if(3 == sysUrlMappingEntity.getRequestType()){
				    // Exact string comparison, so rule parameter "2" matches clientType 2 but not
				    // " 2".
				    if(clientTypeStr.equals(sysUrlMappingEntity.getRequestParam())) {
						return sysUrlMappingEntity;
					}
				}
			}
		}
		// Null when the list is empty or nothing matches; rules with any other request type never
		// match.
		return null;
	}
}
