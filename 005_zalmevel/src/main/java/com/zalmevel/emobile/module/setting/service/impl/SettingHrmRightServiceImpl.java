/*
 * Stores and evaluates per-tenant HR permission rules, each a base record plus target rows naming
 * who is covered and data rows stating what those people may see, message, call or log in with.
 * add and update validate the request, convert client open ids to internal ids, write entities
 * through SettingHrmRightDao and clear the client-setting cache; delete and setstatus share the
 * admin check and the cache clearing, while get and list turn stored ids back into open ids and
 * names. The other public methods evaluate stored rows at runtime, sharing the owner-marker
 * expansion in dealRightHrmDataOfOwner and the single-user match in judgeTargetHrmUserInRightData.
 */
package com.zalmevel.emobile.module.setting.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.HrmClientSettingUtil;
import com.zalmevel.emobile.core.util.HrmIdConvertUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmTagUserEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserAttrEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;
import com.zalmevel.emobile.module.hrm.service.HrmUserService;
import com.zalmevel.emobile.module.setting.dao.SettingHrmRightDao;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightBaseEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightDataEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightTargetEntity;
import com.zalmevel.emobile.module.setting.service.SettingHrmRightService;
import com.zalmevel.emobile.module.setting.service.SettingRightService;
import com.zalmevel.emobile.module.setting.vo.SettingHrmRightDataVo;
import com.zalmevel.emobile.module.setting.vo.SettingHrmRightVo;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SettingHrmRightServiceImpl implements SettingHrmRightService{

	@Resource
	@Lazy
	private SettingRightService settingRightService;
	/**
	 * Reads and writes the three row kinds of a rule (base, target rows, data rows), which are
	 * linked by the base id.
	 */
	@Resource
	private SettingHrmRightDao hrmRightDao;
	/**
	 * Supplies the tenant's user attributes for type-9 field rules and walks all subordinates for
	 * marker 11.
	 */
	@Resource
	@Lazy
	private HrmUserService hrmUserService;
	/**
	 * Answers department membership and department-tree questions; getUsersByDeptsAndDeparts takes
	 * the set built from type-4 rows first and the set built from type-2 rows second in each call
	 * here.
	 */
	@Resource
	@Lazy
	private HrmDeptService hrmDeptService;
	/**
	 * Checks tag membership of a user and lists tag members.
	 */
	@Resource
	@Lazy
	private HrmTagService hrmTagService;

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Creates a rule from the request with no admin check of its own: it fills missing target
	 * arrays, runs the three check steps in order, stops at the first non-zero error code, then
	 * writes the base, target and data rows inside one transaction. On success the new id is
	 * written back into hrmRightVo and R.ok() carries no data.
	 */
	@Override
	@Transactional
	public R add(SettingHrmRightVo hrmRightVo,String baseUserId,String tenantId) throws Exception{
		// Missing arrays become empty ones so the length checks in checkBaseDataAndResetData never
		// meet null; a request with all four absent is then treated as covering everyone
		// (isall=1).
		if(hrmRightVo.getDeptlist()==null){
			hrmRightVo.setDeptlist(new Long[0]);
		}
		if(hrmRightVo.getPartylist()==null){
			hrmRightVo.setPartylist(new Long[0]);
		}
		if(hrmRightVo.getTaglist()==null){
			hrmRightVo.setTaglist(new Integer[0]);
		}
		if(hrmRightVo.getUserlist()==null){
			hrmRightVo.setUserlist(new String[0]);
		}
		
		// Must run first: it normalises right_base_type and may set isall, and both values are
		// read by the two checks after it.
		R cbd = checkBaseDataAndResetData(hrmRightVo);
    	if(cbd.getErrorCode()!=0){
    		return cbd;
    	}
		
		// The result holds four internal-id lists under fixed keys that
		// createRightTargetEntityForDb reads back.
		R ctd = checkTargetDataAndBackList(hrmRightVo, tenantId);
		if(ctd.getErrorCode()!=0){
			return ctd;
		}
		
		// getAttrKeyList supplies the attribute ids a type-9 field entry may name; the base type
		// normalised above decides whether the entries are treated as a login rule.
		R cdd = checkDetailDataAndBackList(hrmRightVo.getRightlist(),this.getAttrKeyList(tenantId),hrmRightVo.getRight_base_type(),tenantId);
		if(cdd.getErrorCode()!=0){
			return cdd;
		}

		//权限基础信息
		SettingHrmRightBaseEntity rightBase = new SettingHrmRightBaseEntity();
		// A missing priority is stored as 0; hasLoginRightForBaseUserId compares priorities to
		// choose between overlapping login rules.
		rightBase.setPriority(hrmRightVo.getPriority()==null?0:hrmRightVo.getPriority());
		rightBase.setRightBaseName(hrmRightVo.getRight_name());
		// New rules start with status 1; setstatus later accepts only 1 or 2.
		rightBase.setStatus(1);
		rightBase.setRightBaseType(hrmRightVo.getRight_base_type());
		rightBase.setTenantId(tenantId);
		// Target and data rows below are keyed by rightBase.getId(), read after this save, so the
		// base must be written first.
		hrmRightDao.saveRightBase(rightBase);
		//权限主体数据
		List<SettingHrmRightTargetEntity> rightTargetList = this.createRightTargetEntityForDb(ctd, rightBase.getId(), tenantId);
		// The batch call is skipped when nothing was built; with isall set the list holds one
		// type-1 row for user "-1".
		if(rightTargetList.size()>0){
			hrmRightDao.batchSaveRightTarget(rightTargetList);
		}
		//权限数据
		@SuppressWarnings("unchecked")
		List<Map<String,Object>> dealRightDataList = (List<Map<String, Object>>) cdd.get("dealRightDataList");
		// dealRightDataList is empty when the request had no rightlist, which gives a rule with no
		// data rows.
		List<SettingHrmRightDataEntity> rightDataList = this.createRightDataEntityForDb(dealRightDataList, rightBase.getId(), tenantId);
		if(rightDataList.size()>0){
			hrmRightDao.batchSaveRightData(rightDataList);
		}
		//缓存
		if(rightBase.getRightBaseType()==1){
			HrmClientSettingUtil.clearHrmRightCache(rightBase.getId(), tenantId);
		}else{
			HrmClientSettingUtil.clearLoginRightDataCache(tenantId);
		}
		// Hands the generated id back to the caller through the request object, since the returned
		// R carries nothing.
		hrmRightVo.setId(rightBase.getId());
		return R.ok();
	}
	
	/**
	 * Validates and normalises the request in place: it may set isall and right_base_type and
	 * rewrite each rightlist entry's permit_type. The four target arrays must be non-null, which
	 * add and update ensure before calling.
	 */
	private  R checkBaseDataAndResetData(SettingHrmRightVo hrmRightVo){
		// No user, department or tag given means the rule targets everyone;
		// checkTargetDataAndBackList then emits the single user "-1".
		if(hrmRightVo.getUserlist().length<1 && hrmRightVo.getDeptlist().length<1 && hrmRightVo.getPartylist().length<1  && hrmRightVo.getTaglist().length<1){
			hrmRightVo.setIsall(1);
		}
		// Anything other than 2, including null, is folded into type 1, so only base types 1 and 2
		// leave this method.
		if(hrmRightVo.getRight_base_type()==null || hrmRightVo.getRight_base_type()!=2){
			hrmRightVo.setRight_base_type(1);
		}
		//检测
		if(hrmRightVo.getRight_base_type()==2){
			// A new login rule (blank id) must send rightlist and gets error 3131 otherwise; an
			// update may omit it, which leaves the stored data rows untouched.
			if(StringUtils.isBlank(hrmRightVo.getId()) && hrmRightVo.getRightlist()==null){
				return ErrcodeUtil.getR(3131);
			}
			if(hrmRightVo.getRightlist()!=null){
				// A login rule must carry exactly five entries, else error 3132.
				if(hrmRightVo.getRightlist().size()!=5){
					return ErrcodeUtil.getR(3132);
				}
				// Membership is tested by appending a comma and searching this list: right_type 3
				// gives "3," and passes, right_type 5 gives "5," and fails with 3133, and a null
				// right_type gives "null," and fails too.
				String loginRightType = "0,1,2,3,4,6,";
				for(SettingHrmRightDataVo vo:hrmRightVo.getRightlist()){
					if(!loginRightType.contains(vo.getRight_type()+",")){
						return ErrcodeUtil.getR(3133);
					}
					// Anything other than 2 becomes 1, so a login entry is either allow (1) or
					// deny (2).
					if(vo.getPermit_type()==null||vo.getPermit_type()!=2){
						vo.setPermit_type(1);
					}
				}
			}
		}
		return R.ok();
	}
	
	/**
	 * Turns the request's target open ids into internal ids and returns them in an R under the
	 * keys targetUserList, targetDeptUnfeachList, targetDeptFeachList and targetTagList. Every key
	 * is present and non-null, which createRightTargetEntityForDb relies on when it calls size().
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	private R checkTargetDataAndBackList(SettingHrmRightVo hrmRightVo,String tenantId)  throws Exception{
		Map<String,Object> remap = new HashMap<>();
		// With isall the open-id arrays are ignored and the rule is stored as the single user id
		// "-1", which the membership checks treat as matching any user.
		if(hrmRightVo.getIsall()!=null&&hrmRightVo.getIsall()==1){
			List<String> targetUserList = new ArrayList<>();
			targetUserList.add("-1");
			//数据分别存储
			//人员ids
			remap.put("targetUserList", targetUserList);
			//部门ids
			remap.put("targetDeptUnfeachList", new ArrayList<>());
			//部门ids
			remap.put("targetDeptFeachList", new ArrayList<>());
			//标签ids
			remap.put("targetTagList", new ArrayList<>());
		}else{
			// userlist feeds user rows, deptlist type-4 rows, partylist type-2 rows and taglist
			// tag rows; a null conversion result is replaced by an empty list below.
			List<String> targetUserList = HrmIdConvertUtils.batchUserOpenId2Id(Arrays.asList(hrmRightVo.getUserlist()),tenantId, true);
			List<String> targetDeptUnfeachList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(hrmRightVo.getDeptlist()),tenantId, true);
			List<String> targetDeptFeachList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(hrmRightVo.getPartylist()),tenantId, true);
			List<String> targetTagList = HrmIdConvertUtils.batchTagOpenId2Id(Arrays.asList(hrmRightVo.getTaglist()),tenantId, true);
			//人员ids		
			remap.put("targetUserList", targetUserList==null?new ArrayList<>():targetUserList);
			//部门ids
			remap.put("targetDeptUnfeachList", targetDeptUnfeachList==null?new ArrayList<>():targetDeptUnfeachList);
			//部门ids
			remap.put("targetDeptFeachList", targetDeptFeachList==null?new ArrayList<>():targetDeptFeachList);
			//标签ids
			remap.put("targetTagList", targetTagList==null?new ArrayList<>():targetTagList);
		}
		return R.ok(remap);
	}
	
    /**
     * Validates the rightlist entries and converts each into a map of internal-id lists and marker
     * codes that createRightDataEntityForDb expands into data rows. It returns at the first
     * invalid entry with its error code; otherwise R carries dealRightDataList, which is empty
     * when rightList is null or empty.
     */
    @SuppressWarnings("unchecked")
	private R checkDetailDataAndBackList(List<SettingHrmRightDataVo> rightList,List<String> attrIdList,Integer rightBaseType,String tenantId)  throws Exception{
      if(rightList!=null&&rightList.size()>=1){
        
    	List<Map<String,Object>> dealRightDataList = new ArrayList<>();
    	
        // Login entries get no further validation here; each becomes a map granting its permit
        // type to user "-1", with no field list, because the allowed login right types exclude 9.
        if(rightBaseType!=null&&rightBaseType==2){//登录权限，直接全部分配
	        Map<String ,Object> rightDataTempMap = null;
	        // The same one-element list instance is shared by every login map;
	        // createRightDataEntityForDb only reads it.
	        List<String> dataUserList = new ArrayList<>();
	        dataUserList.add("-1");
	      	for(SettingHrmRightDataVo vo:rightList){
	            rightDataTempMap = new HashMap<>();
	      		rightDataTempMap.put("dataRighttype", vo.getRight_type());//权限范围类别
	            rightDataTempMap.put("dataPermitType", vo.getPermit_type());//允许或者拒绝
	            rightDataTempMap.put("dataUserList", dataUserList);//人员ids
	            rightDataTempMap.put("dataDeptUnfeachList", new ArrayList<>());//部门ids
	            rightDataTempMap.put("dataDeptFeachList", new ArrayList<>());//部门ids
	            rightDataTempMap.put("dataTagList", new ArrayList<>());//标签ids
	            rightDataTempMap.put("dataOwnDept", 0);
	            rightDataTempMap.put("dataOwnManage", null);
	            rightDataTempMap.put("dataOwnSeclevel", 0);
	            rightDataTempMap.put("dataOwnUser", 0);
	            dealRightDataList.add(rightDataTempMap);
	        }
	        return R.ok().put("dealRightDataList", dealRightDataList);
        }
      	
     //检查 
        int setViewCount = 0;//只能设置一种
        int setHrmCount = 0;//只能设置一种
        int setSendCount = 0;//只能设置一种
        int setCallCount = 0;//只能设置一种
        // Records field ids already used by a type-9 entry; Set.add returning false marks a
        // duplicate.
        Set<String> fieldCount = new HashSet<>();//同一字段只能设置一次
        //数据分别存储
        List<String> dataUserList = new ArrayList<>();//人员ids
        
        List<String> dataDeptUnfeachList = new ArrayList<>();//部门ids
        List<String> dataDeptFeachList = new ArrayList<>();//部门ids
        List<String> dataTagList = new ArrayList<>();//标签ids
        List<String> fieldDataIdList = new ArrayList<>();
        //是否设置
        int dataOwnDept = 0;
        // Stays null unless an entry sends a non-empty is_own_manage list;
        // createRightDataEntityForDb skips a null value.
        List<Integer> dataOwnManage = null;
        int dataOwnSeclevel = 0;
        int dataOwnUser = 0;
        // Both are set from the entry before any map is filled, so these starting values never
        // reach a map.
        int dataPermitType = 1;//允许或者拒绝
        int dataRighttype = 0;//权限范围类别
        //数据存储
        Map<String ,Object> rightDataTempMap = null; 
        
		// Each pass builds one map for entry i and resets the per-entry lists and markers at the
		// end of the pass, so no entry inherits another's selections.
		for(int i=0;i<rightList.size();i++){
			rightDataTempMap = new HashMap<>();
			//基础属性
			if(!ObjectUtils.toString(rightList.get(i).getPermit_type()).equals("1")&&!ObjectUtils.toString(rightList.get(i).getPermit_type()).equals("2")){
				return ErrcodeUtil.getR(1702);
			}else{
				dataPermitType = rightList.get(i).getPermit_type();//允许或者拒绝
			}
			// Right types are compared as strings for the same reason; a null or unknown
			// right_type falls through to 1706.
			if(ObjectUtils.toString(rightList.get(i).getRight_type()).equals("1")){
				dataRighttype = 1;
		      	setViewCount = setViewCount+1;
				if(setViewCount>1){
					return ErrcodeUtil.getR(1703);
				}
			}else if(ObjectUtils.toString(rightList.get(i).getRight_type()).equals("0")){
				dataRighttype = 0;
				setHrmCount = setHrmCount+1;
				if(setHrmCount>1){
					return ErrcodeUtil.getR(1703);
				}
			}else if(ObjectUtils.toString(rightList.get(i).getRight_type()).equals("3")){
				dataRighttype = 3;
				setCallCount = setCallCount+1;
				if(setCallCount>1){
					return ErrcodeUtil.getR(1704);
				}
			}else if(ObjectUtils.toString(rightList.get(i).getRight_type()).equals("2")){
				dataRighttype = 2;
				setSendCount = setSendCount+1;
				if(setSendCount>1){
					return ErrcodeUtil.getR(1705);
				}
            }else if(ObjectUtils.toString(rightList.get(i).getRight_type()).equals("9")){
				dataRighttype = 9;
				String field = rightList.get(i).getField();
				// A type-9 entry is kept only when it names a known attribute field not used
				// before; the && order means fieldCount.add runs only for known fields. Example:
				// two entries both naming field "1" keep the first and skip the second.
				if(StringUtils.isNotEmpty(field)&&attrIdList.contains(field)&&fieldCount.add(field)){
					fieldDataIdList.add(field);
				}else{
				    // Skipping leaves no map for this entry and touches none of the per-entry
				    // lists, so the next entry still starts clean.
				    continue;
				}
			}else{
				return ErrcodeUtil.getR(1706);
			}
			// isall on an entry replaces all selections with user "-1" and nulls the entry's other
			// lists and markers, so the conversion blocks below skip them; the caller's rightlist
			// objects are changed in place.
			if(rightList.get(i).getIsall()!=null&&rightList.get(i).getIsall()==1){
				dataUserList = new ArrayList<>();
				dataUserList.add("-1");
				rightList.get(i).setUserlist(null);
				rightList.get(i).setDeptlist(null);
				rightList.get(i).setPartylist(null);
				rightList.get(i).setTaglist(null);
				rightList.get(i).setIs_own_part(null);
				rightList.get(i).setIs_own_manage(null);
				rightList.get(i).setIs_own_seclevel(null);
				rightList.get(i).setIs_own_user(null);
			}
			// Each non-empty open-id list replaces the matching per-entry list with its internal
			// ids, and a null conversion falls back to an empty list; with isall the user list was
			// nulled above, so "-1" survives.
			if(rightList.get(i).getUserlist()!=null&&rightList.get(i).getUserlist().size()>0){
				List<String> temp = rightList.get(i).getUserlist();
				dataUserList = HrmIdConvertUtils.batchUserOpenId2Id(temp, tenantId, true);
				if(dataUserList==null){
					dataUserList = new ArrayList<>();
				}
			}
			if(rightList.get(i).getDeptlist()!=null&&rightList.get(i).getDeptlist().size()>0){
				List<Long> temp = rightList.get(i).getDeptlist();
				dataDeptUnfeachList = HrmIdConvertUtils.batchDeptOpenId2Id(temp, tenantId, true);
				if(dataDeptUnfeachList==null){
					dataDeptUnfeachList = new ArrayList<>();
				}
			}
			if(rightList.get(i).getPartylist()!=null&&rightList.get(i).getPartylist().size()>0){
				List<Long> temp = rightList.get(i).getPartylist();
				dataDeptFeachList = HrmIdConvertUtils.batchDeptOpenId2Id(temp, tenantId, true);
				if(dataDeptFeachList==null){
					dataDeptFeachList = new ArrayList<>();
				}
			}
			if(rightList.get(i).getTaglist()!=null&&rightList.get(i).getTaglist().size()>0){
				List<Integer> temp = rightList.get(i).getTaglist();
				dataTagList = HrmIdConvertUtils.batchTagOpenId2Id(temp, tenantId, true);
				if(dataTagList==null){
					dataTagList = new ArrayList<>();
				}
			}
			// Only 5, 6 and 7 are kept for is_own_part; any other value leaves 0, which produces
			// no row.
			if(rightList.get(i).getIs_own_part()!=null){
				if(rightList.get(i).getIs_own_part()==5){
					dataOwnDept = 5;
				}else if(rightList.get(i).getIs_own_part()==6){
					dataOwnDept = 6;
				}else if(rightList.get(i).getIs_own_part()==7){
					dataOwnDept = 7;
				}
			}
			// The manage list is stored as sent; createRightDataEntityForDb later keeps only
			// non-null values from 8 to 11.
			if(rightList.get(i).getIs_own_manage()!=null&&rightList.get(i).getIs_own_manage().size()>0){
				dataOwnManage = rightList.get(i).getIs_own_manage();
			}
			// Only 12 to 16 are kept; other values leave 0 and produce no row.
			if(rightList.get(i).getIs_own_seclevel()!=null){
				if(rightList.get(i).getIs_own_seclevel()==12){
					dataOwnSeclevel = 12;
				}else if(rightList.get(i).getIs_own_seclevel()==13){
					dataOwnSeclevel = 13;
				}else if(rightList.get(i).getIs_own_seclevel()==14){
					dataOwnSeclevel = 14;
				}else if(rightList.get(i).getIs_own_seclevel()==15){
					dataOwnSeclevel = 15;
				}else if(rightList.get(i).getIs_own_seclevel()==16){
					dataOwnSeclevel = 16;
				}
			}
			// 17 is the only accepted is_own_user value.
			if(rightList.get(i).getIs_own_user()!=null&&rightList.get(i).getIs_own_user()==17){
				dataOwnUser = 17;
			}
			// Excluded users must all resolve: if any open id fails to convert the list sizes
			// differ and 1709 is returned. Their permit type is the opposite of the entry's, e.g.
			// an allow entry (1) stores its exclusions with 2, which dealSpecialUser then removes
			// from the allowed set.
			if(rightList.get(i).getExcludelist()!=null&&rightList.get(i).getExcludelist().size()>0){
				//openids
				List<String> specialtemp = rightList.get(i).getExcludelist();
				//ids
				List<String> specialUsertemp = HrmIdConvertUtils.batchUserOpenId2Id(specialtemp, tenantId, true);
				if(specialUsertemp==null||specialUsertemp.size()!=specialtemp.size()){
					return ErrcodeUtil.getR(1709);
				}
				rightDataTempMap.put("specialUserList", specialUsertemp);
				if(dataPermitType==1){
					rightDataTempMap.put("specialPermitType", 2);
				}else{
					rightDataTempMap.put("specialPermitType", 1);
				}
		    }
		    //放置到dataList中
			rightDataTempMap.put("dataRighttype", dataRighttype);//权限范围类别
			rightDataTempMap.put("dataUserList", dataUserList);//人员ids
			rightDataTempMap.put("dataDeptUnfeachList", dataDeptUnfeachList);//部门ids
			rightDataTempMap.put("dataDeptFeachList", dataDeptFeachList);//部门ids
			rightDataTempMap.put("dataTagList", dataTagList);//标签ids
			rightDataTempMap.put("dataOwnDept", dataOwnDept);
			rightDataTempMap.put("dataOwnManage", dataOwnManage);
			rightDataTempMap.put("dataOwnSeclevel", dataOwnSeclevel);
			rightDataTempMap.put("dataOwnUser", dataOwnUser);
			rightDataTempMap.put("dataPermitType", dataPermitType);//允许或者拒绝
			rightDataTempMap.put("fieldDataIdList", fieldDataIdList);
			dealRightDataList.add(rightDataTempMap);
		    //重置
			dataUserList = new ArrayList<>();//人员ids
			dataDeptUnfeachList = new ArrayList<>();//部门ids
			dataDeptFeachList = new ArrayList<>();//部门ids
			dataTagList = new ArrayList<>();//标签ids
			fieldDataIdList = new ArrayList<>();
	        dataOwnDept = 0;
	        dataOwnManage = null;
	        dataOwnSeclevel = 0;
	        dataOwnUser = 0;
		}
        return R.ok().put("dealRightDataList", dealRightDataList);
      }
      // No rightlist, or an empty one, yields an empty list, so add stores no data rows.
      return R.ok().put("dealRightDataList", new ArrayList<>());
    }
	
	/**
	 * Expands the four target id lists into target rows tagged with hrmDataType 1 for users, 4 for
	 * deptlist entries, 2 for partylist entries and 3 for tags, each with status 1 and the given
	 * base id. Example: isall yields one row, type 1 with id "-1"; two users and one tag yield
	 * three rows.
	 */
	private List<SettingHrmRightTargetEntity> createRightTargetEntityForDb(R targetDataMap,String rightBaseId,String tenantId){
		
		List<SettingHrmRightTargetEntity> rightTargetList = new ArrayList<>();
		@SuppressWarnings("unchecked")
		List<String> targetUserList = (List<String>) targetDataMap.get("targetUserList");
		@SuppressWarnings("unchecked")
		List<String> targetDeptUnfeachList = (List<String>) targetDataMap.get("targetDeptUnfeachList");
		@SuppressWarnings("unchecked")
		List<String> targetDeptFeachList = (List<String>) targetDataMap.get("targetDeptFeachList");
		@SuppressWarnings("unchecked")
		List<String> targetTagList = (List<String>) targetDataMap.get("targetTagList");
		SettingHrmRightTargetEntity rightTarget = null;
		for(int i=0;i<targetUserList.size();i++){
			rightTarget = new SettingHrmRightTargetEntity();
			rightTarget.setHrmDataId(targetUserList.get(i));
			rightTarget.setHrmDataType(1);
			rightTarget.setRightBaseId(rightBaseId);
			rightTarget.setStatus(1);
			rightTarget.setTenantId(tenantId);
			rightTargetList.add(rightTarget);
		}
		for(int i=0;i<targetDeptUnfeachList.size();i++){
			rightTarget = new SettingHrmRightTargetEntity();
			rightTarget.setHrmDataId(targetDeptUnfeachList.get(i));
			rightTarget.setHrmDataType(4);
			rightTarget.setRightBaseId(rightBaseId);
			rightTarget.setStatus(1);
			rightTarget.setTenantId(tenantId);
			rightTargetList.add(rightTarget);
		}
		for(int i=0;i<targetDeptFeachList.size();i++){
			rightTarget = new SettingHrmRightTargetEntity();
			rightTarget.setHrmDataId(targetDeptFeachList.get(i));
			rightTarget.setHrmDataType(2);
			rightTarget.setRightBaseId(rightBaseId);
			rightTarget.setStatus(1);
			rightTarget.setTenantId(tenantId);
			rightTargetList.add(rightTarget);
		}
		for(int i=0;i<targetTagList.size();i++){
			rightTarget = new SettingHrmRightTargetEntity();
			rightTarget.setHrmDataId(targetTagList.get(i));
			rightTarget.setHrmDataType(3);
			rightTarget.setRightBaseId(rightBaseId);
			rightTarget.setStatus(1);
			rightTarget.setTenantId(tenantId);
			rightTargetList.add(rightTarget);
		}
		return rightTargetList;
	}
	
	/**
	 * Expands each map from checkDetailDataAndBackList into data rows: one per user, department
	 * and tag id, one with a null hrmDataId per owner marker, and one type-100 row per excluded
	 * user carrying the inverted permit type. Type-9 maps get the same rows with rightFieldId set;
	 * others leave it null. Example: a view entry allowing two users and one deptlist department,
	 * with is_own_part 5 and one exclusion, gives rows of types 1, 1, 4, 5 and 100.
	 */
	@SuppressWarnings("unchecked")
	private List<SettingHrmRightDataEntity> createRightDataEntityForDb(List<Map<String,Object>> dealRightDataList,String rightBaseId,String tenantId){
		
		SettingHrmRightDataEntity RightDataTemp = null;
		List<SettingHrmRightDataEntity> rightDataList = new ArrayList<>();
		
		for(int i=0;i<dealRightDataList.size();i++){
			// The values are Integers stored as Object, so they are concatenated to a string and
			// parsed back; a missing key would become "null" and throw NumberFormatException.
			int dataPermitType = Integer.parseInt(dealRightDataList.get(i).get("dataPermitType")+"");//允许或者拒绝
			int dataRighttype = Integer.parseInt(dealRightDataList.get(i).get("dataRighttype")+"");//权限范围类别
			// The field list of a type-9 map holds one field id, since checkDetailDataAndBackList
			// adds at most one per entry and resets the list after it, so the k loop below runs
			// once.
			if(dataRighttype==9){
				List<String> fieldDataIdList = (List<String>) dealRightDataList.get(i).get("fieldDataIdList");
				for(int k=0;k<fieldDataIdList.size();k++){
				//人员
				List<String> dataUserList = (List<String>) dealRightDataList.get(i).get("dataUserList");
				for(int j=0;j<dataUserList.size();j++){
					RightDataTemp = new SettingHrmRightDataEntity();
					RightDataTemp.setRightBaseId(rightBaseId);
					RightDataTemp.setHrmDataId(dataUserList.get(j));
					RightDataTemp.setHrmDataType(1);
					RightDataTemp.setRightFieldId(fieldDataIdList.get(k));
					RightDataTemp.setPermitType(dataPermitType);
					RightDataTemp.setRightType(dataRighttype);
					RightDataTemp.setStatus(1);
					RightDataTemp.setTenantId(tenantId);
					rightDataList.add(RightDataTemp);
				}
				List<String> dataDeptFeachList = (List<String>) dealRightDataList.get(i).get("dataDeptFeachList");
				for(int j=0;j<dataDeptFeachList.size();j++){
					RightDataTemp = new SettingHrmRightDataEntity();
					RightDataTemp.setRightBaseId(rightBaseId);
					RightDataTemp.setHrmDataId(dataDeptFeachList.get(j));
					RightDataTemp.setHrmDataType(2);
					RightDataTemp.setRightFieldId(fieldDataIdList.get(k));
					RightDataTemp.setPermitType(dataPermitType);
					RightDataTemp.setRightType(dataRighttype);
					RightDataTemp.setStatus(1);
					RightDataTemp.setTenantId(tenantId);
					rightDataList.add(RightDataTemp);
				}
				List<String> dataDeptUnfeachList = (List<String>) dealRightDataList.get(i).get("dataDeptUnfeachList");
				for(int j=0;j<dataDeptUnfeachList.size();j++){
					RightDataTemp = new SettingHrmRightDataEntity();
					RightDataTemp.setRightBaseId(rightBaseId);
					RightDataTemp.setHrmDataId(dataDeptUnfeachList.get(j));
					RightDataTemp.setHrmDataType(4);
					RightDataTemp.setRightFieldId(fieldDataIdList.get(k));
					RightDataTemp.setPermitType(dataPermitType);
					RightDataTemp.setRightType(dataRighttype);
					RightDataTemp.setStatus(1);
					RightDataTemp.setTenantId(tenantId);
					rightDataList.add(RightDataTemp);
				}
				List<String> dataTagList = (List<String>) dealRightDataList.get(i).get("dataTagList");
				for(int j=0;j<dataTagList.size();j++){
					RightDataTemp = new SettingHrmRightDataEntity();
					RightDataTemp.setRightBaseId(rightBaseId);
					RightDataTemp.setHrmDataId(dataTagList.get(j));
					RightDataTemp.setHrmDataType(3);
					RightDataTemp.setRightFieldId(fieldDataIdList.get(k));
					RightDataTemp.setPermitType(dataPermitType);
					RightDataTemp.setRightType(dataRighttype);
					RightDataTemp.setStatus(1);
					RightDataTemp.setTenantId(tenantId);
					rightDataList.add(RightDataTemp);
				}
				// Owner markers are stored as the row's hrmDataType with no hrmDataId; "0" means
				// the marker was not set.
				if(!ObjectUtils.toString(dealRightDataList.get(i).get("dataOwnDept")).equals("0")){
					RightDataTemp = new SettingHrmRightDataEntity();
					RightDataTemp.setRightBaseId(rightBaseId);
					RightDataTemp.setHrmDataId(null);
					RightDataTemp.setRightFieldId(fieldDataIdList.get(k));
					RightDataTemp.setPermitType(dataPermitType);
					RightDataTemp.setRightType(dataRighttype);
					RightDataTemp.setStatus(1);
					RightDataTemp.setTenantId(tenantId);
					RightDataTemp.setHrmDataType(Integer.parseInt(dealRightDataList.get(i).get("dataOwnDept")+""));
					rightDataList.add(RightDataTemp);
				}
				
				// Values outside 8 to 11, and nulls, are dropped without an error.
				if(dealRightDataList.get(i).get("dataOwnManage")!=null&&(dealRightDataList.get(i).get("dataOwnManage") instanceof List<?>)){
					List<Integer> dataOwnManage = (List<Integer>) dealRightDataList.get(i).get("dataOwnManage");
					for(Integer manage:dataOwnManage){
						if(manage!=null&&(manage>=8 && manage<=11)){
							RightDataTemp = new SettingHrmRightDataEntity();
							RightDataTemp.setRightBaseId(rightBaseId);
							RightDataTemp.setHrmDataId(null);
							RightDataTemp.setRightFieldId(fieldDataIdList.get(k));
							RightDataTemp.setPermitType(dataPermitType);
							RightDataTemp.setRightType(dataRighttype);
							RightDataTemp.setStatus(1);
							RightDataTemp.setTenantId(tenantId);
							RightDataTemp.setHrmDataType(manage);
							rightDataList.add(RightDataTemp);
						}
					}
				}

				if(!ObjectUtils.toString(dealRightDataList.get(i).get("dataOwnSeclevel")).equals("0")){
					RightDataTemp = new SettingHrmRightDataEntity();
					RightDataTemp.setRightBaseId(rightBaseId);
					RightDataTemp.setHrmDataId(null);
					RightDataTemp.setRightFieldId(fieldDataIdList.get(k));
					RightDataTemp.setPermitType(dataPermitType);
					RightDataTemp.setRightType(dataRighttype);
					RightDataTemp.setStatus(1);
					RightDataTemp.setTenantId(tenantId);
					RightDataTemp.setHrmDataType(Integer.parseInt(dealRightDataList.get(i).get("dataOwnSeclevel")+""));
					rightDataList.add(RightDataTemp);
				}
				if(!ObjectUtils.toString(dealRightDataList.get(i).get("dataOwnUser")).equals("0")){
					RightDataTemp = new SettingHrmRightDataEntity();
					RightDataTemp.setRightBaseId(rightBaseId);
					RightDataTemp.setHrmDataId(null);
					RightDataTemp.setRightFieldId(fieldDataIdList.get(k));
					RightDataTemp.setPermitType(dataPermitType);
					RightDataTemp.setRightType(dataRighttype);
					RightDataTemp.setStatus(1);
					RightDataTemp.setTenantId(tenantId);
					RightDataTemp.setHrmDataType(Integer.parseInt(dealRightDataList.get(i).get("dataOwnUser")+""));
					rightDataList.add(RightDataTemp);
				}
				// Present only for entries that sent an exclude list; type 100 marks these rows as
				// exceptions to the entry.
				if(dealRightDataList.get(i).containsKey("specialUserList")){
					List<String> specialUserList = (List<String>) dealRightDataList.get(i).get("specialUserList");
					//特殊人员
                    int specialPermitType = Integer.parseInt(dealRightDataList.get(i).get("specialPermitType")+"");//允许或者拒绝
					for(int j=0;j<specialUserList.size();j++){
						RightDataTemp = new SettingHrmRightDataEntity();
						RightDataTemp.setRightBaseId(rightBaseId);
						RightDataTemp.setHrmDataId(specialUserList.get(j));
						RightDataTemp.setHrmDataType(100);
						RightDataTemp.setRightFieldId(fieldDataIdList.get(k));	
						RightDataTemp.setPermitType(specialPermitType);
						RightDataTemp.setRightType(dataRighttype);
						RightDataTemp.setStatus(1);
						RightDataTemp.setTenantId(tenantId);
						rightDataList.add(RightDataTemp);
					}
				}
				}
			}else{
			//人员
			List<String> dataUserList = (List<String>) dealRightDataList.get(i).get("dataUserList");
			// Non-field entries build the same rows as above with rightFieldId null; login maps
			// come through here and give one type-1 row for "-1" each, since their marker values
			// are 0 and their manage value is null.
			for(int j=0;j<dataUserList.size();j++){
				RightDataTemp = new SettingHrmRightDataEntity();
				RightDataTemp.setRightBaseId(rightBaseId);
				RightDataTemp.setHrmDataId(dataUserList.get(j));
				RightDataTemp.setHrmDataType(1);
				RightDataTemp.setRightFieldId(null);
				RightDataTemp.setPermitType(dataPermitType);
				RightDataTemp.setRightType(dataRighttype);
				RightDataTemp.setStatus(1);
				RightDataTemp.setTenantId(tenantId);
				rightDataList.add(RightDataTemp);
			}
			List<String> dataDeptFeachList = (List<String>) dealRightDataList.get(i).get("dataDeptFeachList");
			for(int j=0;j<dataDeptFeachList.size();j++){
				RightDataTemp = new SettingHrmRightDataEntity();
				RightDataTemp.setRightBaseId(rightBaseId);
				RightDataTemp.setHrmDataId(dataDeptFeachList.get(j));
				RightDataTemp.setHrmDataType(2);
				RightDataTemp.setRightFieldId(null);
				RightDataTemp.setPermitType(dataPermitType);
				RightDataTemp.setRightType(dataRighttype);
				RightDataTemp.setStatus(1);
				RightDataTemp.setTenantId(tenantId);
				rightDataList.add(RightDataTemp);
			}
			List<String> dataDeptUnfeachList = (List<String>) dealRightDataList.get(i).get("dataDeptUnfeachList");
			for(int j=0;j<dataDeptUnfeachList.size();j++){
				RightDataTemp = new SettingHrmRightDataEntity();
				RightDataTemp.setRightBaseId(rightBaseId);
				RightDataTemp.setHrmDataId(dataDeptUnfeachList.get(j));
				RightDataTemp.setHrmDataType(4);
				RightDataTemp.setRightFieldId(null);
				RightDataTemp.setPermitType(dataPermitType);
				RightDataTemp.setRightType(dataRighttype);
				RightDataTemp.setStatus(1);
				RightDataTemp.setTenantId(tenantId);
				rightDataList.add(RightDataTemp);
			}
			List<String> dataTagList = (List<String>) dealRightDataList.get(i).get("dataTagList");
			for(int j=0;j<dataTagList.size();j++){
				RightDataTemp = new SettingHrmRightDataEntity();
				RightDataTemp.setRightBaseId(rightBaseId);
				RightDataTemp.setHrmDataId(dataTagList.get(j));
				RightDataTemp.setHrmDataType(3);
				RightDataTemp.setRightFieldId(null);
				RightDataTemp.setPermitType(dataPermitType);
				RightDataTemp.setRightType(dataRighttype);
				RightDataTemp.setStatus(1);
				RightDataTemp.setTenantId(tenantId);
				rightDataList.add(RightDataTemp);
			}
			if(!ObjectUtils.toString(dealRightDataList.get(i).get("dataOwnDept")).equals("0")){
				RightDataTemp = new SettingHrmRightDataEntity();
				RightDataTemp.setRightBaseId(rightBaseId);
				RightDataTemp.setHrmDataId(null);
				RightDataTemp.setRightFieldId(null);
				RightDataTemp.setPermitType(dataPermitType);
				RightDataTemp.setRightType(dataRighttype);
				RightDataTemp.setStatus(1);
				RightDataTemp.setTenantId(tenantId);
				RightDataTemp.setHrmDataType(Integer.parseInt(dealRightDataList.get(i).get("dataOwnDept")+""));
				rightDataList.add(RightDataTemp);
			}
			
			if(dealRightDataList.get(i).get("dataOwnManage")!=null&&(dealRightDataList.get(i).get("dataOwnManage") instanceof List<?>)){
				List<Integer> dataOwnManage = (List<Integer>) dealRightDataList.get(i).get("dataOwnManage");
				for(Integer manage:dataOwnManage){
					if(manage!=null&&(manage>=8 && manage<=11)){
						RightDataTemp = new SettingHrmRightDataEntity();
						RightDataTemp.setRightBaseId(rightBaseId);
						RightDataTemp.setHrmDataId(null);
						RightDataTemp.setRightFieldId(null);
						RightDataTemp.setPermitType(dataPermitType);
						RightDataTemp.setRightType(dataRighttype);
						RightDataTemp.setStatus(1);
						RightDataTemp.setTenantId(tenantId);
						RightDataTemp.setHrmDataType(manage);
						rightDataList.add(RightDataTemp);
					}
				}
			}

			if(!ObjectUtils.toString(dealRightDataList.get(i).get("dataOwnSeclevel")).equals("0")){
				RightDataTemp = new SettingHrmRightDataEntity();
				RightDataTemp.setRightBaseId(rightBaseId);
				RightDataTemp.setHrmDataId(null);
				RightDataTemp.setRightFieldId(null);
				RightDataTemp.setPermitType(dataPermitType);
				RightDataTemp.setRightType(dataRighttype);
				RightDataTemp.setStatus(1);
				RightDataTemp.setTenantId(tenantId);
				RightDataTemp.setHrmDataType(Integer.parseInt(dealRightDataList.get(i).get("dataOwnSeclevel")+""));
				rightDataList.add(RightDataTemp);
			}
			if(!ObjectUtils.toString(dealRightDataList.get(i).get("dataOwnUser")).equals("0")){
				RightDataTemp = new SettingHrmRightDataEntity();
				RightDataTemp.setRightBaseId(rightBaseId);
				RightDataTemp.setHrmDataId(null);
				RightDataTemp.setRightFieldId(null);
				RightDataTemp.setPermitType(dataPermitType);
				RightDataTemp.setRightType(dataRighttype);
				RightDataTemp.setStatus(1);
				RightDataTemp.setTenantId(tenantId);
				RightDataTemp.setHrmDataType(Integer.parseInt(dealRightDataList.get(i).get("dataOwnUser")+""));
				rightDataList.add(RightDataTemp);
			}
			if(dealRightDataList.get(i).containsKey("specialUserList")){
				List<String> specialUserList = (List<String>) dealRightDataList.get(i).get("specialUserList");
				
				//特殊人员
                int specialPermitType = Integer.parseInt(dealRightDataList.get(i).get("specialPermitType")+"");//允许或者拒绝
				for(int j=0;j<specialUserList.size();j++){
					RightDataTemp = new SettingHrmRightDataEntity();
					RightDataTemp.setRightBaseId(rightBaseId);
					RightDataTemp.setHrmDataId(specialUserList.get(j));
					RightDataTemp.setHrmDataType(100);
					RightDataTemp.setRightFieldId(null);	
					RightDataTemp.setPermitType(specialPermitType);
					RightDataTemp.setRightType(dataRighttype);
					RightDataTemp.setStatus(1);
					RightDataTemp.setTenantId(tenantId);
					rightDataList.add(RightDataTemp);
				}
			}
		}
		}
		return rightDataList;
	}
	
	/**
	 * Edits an existing rule for tenant admins (types 1 and 2); others get 50002. Parts left null
	 * in the request are kept: targets are replaced only when some target array or isall was sent,
	 * and data rows only when rightlist was sent. The base type cannot change because it is copied
	 * from the stored rule.
	 */
	@Override
	@Transactional
	public R update(SettingHrmRightVo hrmRightVo, String baseUserId,String tenantId)  throws Exception{
		Integer adminType = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(adminType!=null&&(adminType==1||adminType==2)){
			boolean updateBase = false;
			// Must be computed before the nulls below are replaced by empty arrays, because
			// afterwards every array is non-null and the test could not tell what was sent.
			if(hrmRightVo.getDeptlist()!=null||hrmRightVo.getPartylist()!=null||hrmRightVo.getTaglist()!=null||hrmRightVo.getUserlist()!=null||(hrmRightVo.getIsall()!=null&&hrmRightVo.getIsall()==1)){
				updateBase = true;
			}
			// A missing rule and one from another tenant give the same 1715.
			SettingHrmRightBaseEntity rightBase = hrmRightDao.getRightBaseById(hrmRightVo.getId());
			if(rightBase==null){
				return ErrcodeUtil.getR(1715);
			}
			if(!StringUtils.equals(rightBase.getTenantId(), tenantId)){
				return ErrcodeUtil.getR(1715);
			}
			if(hrmRightVo.getDeptlist()==null){
				hrmRightVo.setDeptlist(new Long[0]);
			}
			if(hrmRightVo.getPartylist()==null){
				hrmRightVo.setPartylist(new Long[0]);
			}
			if(hrmRightVo.getTaglist()==null){
				hrmRightVo.setTaglist(new Integer[0]);
			}
			if(hrmRightVo.getUserlist()==null){
				hrmRightVo.setUserlist(new String[0]);
			}
			// Taking the stored type means the login-rule checks apply exactly when the stored
			// rule is a login rule.
			hrmRightVo.setRight_base_type(rightBase.getRightBaseType());
			R cbd = checkBaseDataAndResetData(hrmRightVo);
	    	if(cbd.getErrorCode()!=0){
	    		return cbd;
	    	}
			
			R ctd = checkTargetDataAndBackList(hrmRightVo, tenantId);
			if(ctd.getErrorCode()!=0){
				return ctd;
			}
			// Read before checkDetailDataAndBackList; a null rightlist gives an empty row list,
			// and this flag keeps the stored rows instead of deleting them.
			boolean updateRight = (hrmRightVo.getRightlist()!=null);
			R cdd = checkDetailDataAndBackList(hrmRightVo.getRightlist(),this.getAttrKeyList(tenantId),hrmRightVo.getRight_base_type(),tenantId);
			if(cdd.getErrorCode()!=0){
				return cdd;
			}
			//更新基础权限信息
			SettingHrmRightBaseEntity updateEntity = new SettingHrmRightBaseEntity();
			// Priority and name are passed as sent, without the 0 default that add applies; status
			// is carried over from the stored rule.
			updateEntity.setPriority(hrmRightVo.getPriority());
			updateEntity.setRightBaseName(hrmRightVo.getRight_name());
			updateEntity.setStatus(rightBase.getStatus());
			//id
			updateEntity.setId(rightBase.getId());
			hrmRightDao.updateRightBase(updateEntity);
			
			// Old targets are deleted only when new rows exist. With no target sent but isall=1
			// the request yields the "-1" row; if every sent id fails to convert, the list is
			// empty and the stored targets remain.
			if(updateBase){
				//权限主体数据
				List<SettingHrmRightTargetEntity> rightTargetList = this.createRightTargetEntityForDb(ctd, rightBase.getId(), tenantId);
				if(rightTargetList.size()>0){
					hrmRightDao.deleteRightTargetByRightBaseId(rightBase.getId());
					hrmRightDao.batchSaveRightTarget(rightTargetList);
				}
			}
			//权限数据
			@SuppressWarnings("unchecked")
			List<Map<String,Object>> dealRightDataList = (List<Map<String,Object>>) cdd.get("dealRightDataList");
			List<SettingHrmRightDataEntity> rightDataList = this.createRightDataEntityForDb(dealRightDataList, rightBase.getId(),tenantId);
				
			if(updateRight){
				// An empty but present rightlist deletes every data row and inserts none.
				hrmRightDao.deleteRightDataByRightBaseId(rightBase.getId());
				if(rightDataList.size()>0){
					hrmRightDao.batchSaveRightData(rightDataList);
				}
			}
			// Same cache choice as in add, based on the stored base type.
			if(rightBase.getRightBaseType()==1){
				//缓存
				HrmClientSettingUtil.clearHrmRightCache(rightBase.getId(), tenantId);
			}else{
				HrmClientSettingUtil.clearLoginRightDataCache(tenantId);
			}
			// The name echoed is the one in the request, which is null when the client did not
			// send it.
			return R.ok().put("right_name", hrmRightVo.getRight_name());
		}
		return ErrcodeUtil.getR(50002);
	}
	
	  /**
	   * Returns the ids of the tenant's user attributes with "1" appended;
	   * checkDetailDataAndBackList accepts a type-9 field only when its id is in this list.
	   */
	  private List<String> getAttrKeyList(String tenantId) throws Exception {
	    List<HrmUserAttrEntity> existFieldList = hrmUserService.getAttrsByTenantId(tenantId);
	    
	    List<String> attrIdList = new ArrayList<>();
	    List<String> attrKeyList = new ArrayList<>();
	    if(existFieldList!=null&&existFieldList.size()>0){
	      for(int j=0;j<existFieldList.size();j++){
	        attrIdList.add(existFieldList.get(j).getId());
	        attrKeyList.add(existFieldList.get(j).getAttrName());
	      }
	    }
	    // Id "1" is accepted as a field even though it is not among the tenant's stored
	    // attributes; convertHrmRight2ClientMap appends the same id with a fixed label.
	    attrIdList.add("1");
	    attrKeyList.add("手机");
	    return attrIdList;
	  }
	
	/**
	 * Removes a rule and all of its target and data rows for tenant admins. A missing rule gives
	 * 1713 and a rule of another tenant 1714; the caches tied to the rule are cleared and the
	 * deleted rule's name is returned.
	 */
	@Override
	@Transactional
	public R delete(String id, String baseUserId,String tenantId)  throws Exception{
		Integer adminType = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(adminType!=null&&(adminType==1||adminType==2)){
			SettingHrmRightBaseEntity rightBase = hrmRightDao.getRightBaseById(id);
			if(rightBase==null){
				return ErrcodeUtil.getR(1713);
			}
			if(!rightBase.getTenantId().equals(tenantId)){
				return ErrcodeUtil.getR(1714);
			}
			String rightBaseId = rightBase.getId();

			// Drops the HRM_RIGHT_DATA entry keyed by tenant id and rule id joined by "_", e.g.
			// "t1_42" for tenant t1 and rule 42, before the rows go.
			CommonCacheUtils.removeCache(CommonCacheModule.HRM_RIGHT_DATA, tenantId+"_"+rightBaseId);
			
			//权限基础信息
			hrmRightDao.deleteRightBaseById(rightBaseId);
			//权限主体数据
			hrmRightDao.deleteRightTargetByRightBaseId(rightBaseId);
			//权限数据
			hrmRightDao.deleteRightDataByRightBaseId(rightBaseId);
			if(rightBase.getRightBaseType()==1){
				//缓存
				HrmClientSettingUtil.clearHrmRightCache(id, tenantId);
			}else{
				HrmClientSettingUtil.clearLoginRightDataCache(tenantId);
			}
			return R.ok().put("right_name", rightBase.getRightBaseName());
		}
		return ErrcodeUtil.getR(50002);
	}


	/**
	 * Returns one rule in client form with its data rows (isDetail true) for tenant admins. The
	 * tenant is compared only after the rows are loaded; a missing rule and another tenant's rule
	 * both give 1715.
	 */
	@Override
	public R get(String id, String baseUserId,String tenantId)  throws Exception{
		Integer adminType = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(adminType!=null&&(adminType==1||adminType==2)){
			SettingHrmRightBaseEntity rightBase = hrmRightDao.getRightBaseById(id);
			if(rightBase==null){
				return ErrcodeUtil.getR(1715);
			}
			Map<String, Object> reData = new HashMap<>();
			reData.put("target", hrmRightDao.getRightTargetByRightBaseId(rightBase.getId()));
			reData.put("data", hrmRightDao.getRightDataByRightBaseId(rightBase.getId()));
			reData.put("id", rightBase.getId());
			reData.put("status", rightBase.getStatus());
			reData.put("priority", rightBase.getPriority()==null?0:rightBase.getPriority());
			reData.put("rightBaseName", rightBase.getRightBaseName());
			reData.put("rightBaseType", rightBase.getRightBaseType());
			reData.put("createTime", rightBase.getCreateTime());
			reData.put("tenantId", rightBase.getTenantId());
			if(!ObjectUtils.toString(reData.get("tenantId")).equals(tenantId)){
				return ErrcodeUtil.getR(1715);
			}
			return R.ok(convertHrmRight2ClientMap(reData,tenantId,true));
		}
		return ErrcodeUtil.getR(50002);
	}

	/**
	 * Lists the tenant's rules of one base type in client form without data rows, for tenant
	 * admins. Each rule found costs two more DAO reads, one for its targets and one for its data
	 * rows.
	 */
	@Override
	public R list(String rightName, Integer status, Integer priority,
			Integer rightBaseType, String baseUserId,String tenantId)  throws Exception{
		Integer adminType = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(adminType!=null&&(adminType==1||adminType==2)){
		// Status 0 is passed on as null, the same as giving no status.
		if(status!=null&&status==0){
			status = null;
		}
		if(rightBaseType==null||rightBaseType!=2){
			rightBaseType=1;
		}
		List<Map<String,Object>> cacheList = new ArrayList<>();
		List<SettingHrmRightBaseEntity> baseRightList = hrmRightDao.getRightBaseList(rightName, status, priority, rightBaseType, tenantId);
		if(baseRightList!=null && baseRightList.size()>0){
			for(SettingHrmRightBaseEntity rightBase : baseRightList){
				Map<String, Object> reData = null;
				reData = new HashMap<>();
				reData.put("target", hrmRightDao.getRightTargetByRightBaseId(rightBase.getId()));
				reData.put("data", hrmRightDao.getRightDataByRightBaseId(rightBase.getId()));
				reData.put("id", rightBase.getId());
				reData.put("status", rightBase.getStatus());
				reData.put("priority", rightBase.getPriority()==null?0:rightBase.getPriority());
				reData.put("rightBaseName", rightBase.getRightBaseName());
				reData.put("rightBaseType", rightBase.getRightBaseType());
				reData.put("createTime", rightBase.getCreateTime());
				reData.put("tenantId", rightBase.getTenantId());
				cacheList.add(reData);
			}
		}
		List<Map<String,Object>> reList = new ArrayList<>();
		if(cacheList != null && cacheList.size() > 0){
			for(int i=0;i<cacheList.size();i++){
				reList.add(convertHrmRight2ClientMap(cacheList.get(i),tenantId,false));
			}
		}
			return R.ok().put("rightlist", reList);
		}
		return ErrcodeUtil.getR(50002);
	}

	/**
	 * Switches a rule between status 1 and 2 for tenant admins. Checks run in order: existence
	 * (1713), tenant (1715), then the requested status (51000 unless 1 or 2). A request for the
	 * current status returns success without writing or clearing any cache.
	 */
	@Override
	@Transactional
	public R setstatus(String id, Integer status, String baseUserId,String tenantId)  throws Exception{
		Integer adminType = settingRightService.getTenantAdminType(baseUserId, tenantId);
		if(adminType!=null&&(adminType==1||adminType==2)){
			SettingHrmRightBaseEntity rightBase = hrmRightDao.getRightBaseById(id);
			if(rightBase==null){
				return ErrcodeUtil.getR(1713);
			}
			if(!rightBase.getTenantId().equals(tenantId)){
				return ErrcodeUtil.getR(1715);
			}
			if(status==null||(status!=1&&status!=2)){
				return ErrcodeUtil.getR(51000);
			}
			// status.intValue() makes the comparison numeric rather than a reference check between
			// two Integers.
			if(rightBase.getStatus()==status.intValue()){
				return R.ok().put("right_name", rightBase.getRightBaseName());
			}
			
			//权限基础信息
			hrmRightDao.updateRightBaseStatus(id,status);
			if(rightBase.getRightBaseType()==1){
				//缓存
				HrmClientSettingUtil.clearHrmRightCache(id, tenantId);
			}else{
				HrmClientSettingUtil.clearLoginRightDataCache(tenantId);
			}
			return R.ok().put("right_name", rightBase.getRightBaseName());
		}
		return ErrcodeUtil.getR(50002);
	}
	
	
	/**
	 * Finds the data rows of the first cached rule that covers hrmUser, in the order
	 * getAllHrmRightCache gives. A hit on a rule with targets is stored per user id under
	 * HRM_RIGHT_TARGET_DATA and served from there on later calls; a rule with no targets covers
	 * everyone and is returned without that caching. Null means no user, no rules or no covering
	 * rule.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<SettingHrmRightDataEntity> getRightDataByHrmUserIdAndTenantId(HrmUserEntity hrmUser,String tenantId)throws Exception {
		//获取缓存
		List<String> rightList = HrmClientSettingUtil.getAllHrmRightCache(tenantId);
		// Checked before the per-user cache, so an empty rule list returns null even when a
		// per-user entry remains.
		if(hrmUser==null||rightList==null||rightList.size()<1){
			return null;
		}
		//主体缓存
		List<SettingHrmRightDataEntity> tempData =(List<SettingHrmRightDataEntity>)CommonCacheUtils.getCache(CommonCacheModule.HRM_RIGHT_TARGET_DATA,hrmUser.getId());
		if(tempData!=null){
			return tempData;
		}
		for(int i=0;i<rightList.size();i++){
			// 均为id值
			Map<String,List<?>> rightMap = HrmClientSettingUtil.getHrmRightCache(rightList.get(i));
			List<SettingHrmRightTargetEntity> targetList = (List<SettingHrmRightTargetEntity>) rightMap.get("target");			
			if(targetList!=null && targetList.size()>=1){
				if(this.isRightTargetMemberContainHrmUser(targetList,hrmUser,tenantId)){
					List<SettingHrmRightDataEntity> dataList = (List<SettingHrmRightDataEntity>)rightMap.get("data");
		      		CommonCacheUtils.makeCache(CommonCacheModule.HRM_RIGHT_TARGET_DATA, hrmUser.getId(), dataList);
		      		return dataList;
		     	}
			}else{//当无主体设置时，则全体人员
				return (List<SettingHrmRightDataEntity>)rightMap.get("data");
			}
		}
		return null;
	}
	
	/**
	 * Decides whether hrmUser is covered by a rule's target rows; empty targets mean everyone. A
	 * type-1 row matches the user's id or "-1", a tag row is checked at once through
	 * hrmTagService, and type-4 and type-2 rows are collected for one final department check, with
	 * type-2 ids placed in both sets.
	 */
	@Override
	public boolean isRightTargetMemberContainHrmUser(List<SettingHrmRightTargetEntity> targetList,HrmUserEntity hrmUser,String tenantId) throws Exception {

		if(hrmUser==null){
			logger.info("登录权-权限判断00，判断范围-用户:不存在,返回false");
			return false;
		}
		if(targetList==null || targetList.size()<1){
			logger.info("登录权-权限判断00，判断范围-用户:"+hrmUser.getBaseUserId()+",设置范围为全体成员，返回true");
			return true;
		}
		Set<String> deptlist = new HashSet<>();
		Set<String> partylist = new HashSet<>();
		for(SettingHrmRightTargetEntity target : targetList){
			if(target.getHrmDataType()==1){
				if(hrmUser.getId().equals(target.getHrmDataId())||"-1".equals(target.getHrmDataId())){
					return true;
				}
			}else if(target.getHrmDataType()==4){
				deptlist.add(target.getHrmDataId());
			}else if(target.getHrmDataType()==2){
				//部门也加
				partylist.add(target.getHrmDataId());
				deptlist.add(target.getHrmDataId());
			}else if(target.getHrmDataType() == 3){//标签
				if(hrmTagService.judgeHrmUserInTagView(hrmUser, target.getHrmDataId())){
					return true;
				}
			}
		}
		//判断是否部门分权中属于这个部门
		if(hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser,deptlist,partylist)){
			return true;
		}
		return false;
	}
	
	/**
	 * Combines the view-user result (right type 1) with the organisation rows (right type 0). In
	 * both maps type mirrors the permit: 1 means user holds the allowed users, 2 means it holds
	 * the refused ones. Example: view type 1 with {a,b,c} and an allowing organisation range
	 * holding {b,c,d} gives type 1 with {b,c}.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getHaveViewAllHrmUserListJoinOrgRight(HrmUserEntity loginHrmUser,
			List<SettingHrmRightDataEntity> rightData,String tenantId) throws Exception {
		//根据用户权限过滤人员ids
		Map<String, Object> viewRight = this.getHaveViewAllHrmUserList(loginHrmUser,rightData,tenantId);
		int typeOfView = (Integer)viewRight.get("type");
		Set<String> userOfView = (Set<String>) viewRight.get("user");
		//把组织添加进去
		int ptOfHrm = 2;
		Set<String> userOfHrm = new HashSet<>();
		Set<String> partylist = new HashSet<>();
		Set<String> deptlist = new HashSet<>();
		if(rightData!=null && rightData.size()>0){
			//taglist
			List<String> taglist = new ArrayList<>();
			for(int i=0;i<rightData.size();i++){
				// 仅判断关注类型--0
				if(rightData.get(i).getRightType()==0){
					// Every type-0 row overwrites ptOfHrm, so the permit of the last such row
					// wins; with none it stays 2.
					ptOfHrm = rightData.get(i).getPermitType();
                    if(rightData.get(i).getHrmDataType()==2){
						partylist.add(rightData.get(i).getHrmDataId());
					}else if(rightData.get(i).getHrmDataType()==4){
						deptlist.add(rightData.get(i).getHrmDataId());
          			}else if(rightData.get(i).getHrmDataType()==3){
          				taglist.add(rightData.get(i).getHrmDataId());
          			}else{
          				// Marker rows add department ids to the sets or, for 17 and 8 to 16, user
          				// ids straight into userOfHrm.
          				this.dealRightHrmDataOfOwner(deptlist,partylist,userOfHrm,rightData.get(i).getHrmDataType(),loginHrmUser.getId(),tenantId);
          			}
				}
			}
			if(taglist.size()>0){
				// Tag members that are organisations are folded in: member type 3 goes to the
				// type-2 set and member type 2 to the type-4 set.
				List<HrmTagUserEntity> tagmembers = HrmCacheUtil.getTagUsersByPkIds(taglist);
				if(tagmembers!=null){
					for(int i=0;i<tagmembers.size();i++){
						if(tagmembers.get(i).getHrmDataType()==3){
							partylist.add(tagmembers.get(i).getHrmDataId());
						}else if(tagmembers.get(i).getHrmDataType()==2){
							deptlist.add(tagmembers.get(i).getHrmDataId());
						}
					}
				}
			}
		}
		// With no department collected the view result is returned unchanged.
		if(deptlist.size()<1&&partylist.size()<1){
			//都为没有 ，则放开
			return viewRight;
		}
			//获取部门list里的所有人员及自己
		userOfHrm.addAll(hrmDeptService.getUsersByDeptsAndDeparts(deptlist, partylist, tenantId));
		//用户类
		Set<String> user = new HashSet<>();
		//是否可见
		int type = 2;
		// 取交集
		if(typeOfView==1){
			// Four cases: allow view and allow organisation intersect (type 1); allow view and
			// deny organisation subtract the organisation users from the view users (type 1); deny
			// view and allow organisation subtract the refused users from the organisation users
			// (type 1); deny view and deny organisation unite the refused sets (type 2).
			if(ptOfHrm==1){
				for(String id : userOfView){
					if(userOfHrm.contains(id)){
						user.add(id);
					}
				}
				type = 1;
			}else{//删除部门中的
				//从可见人员中去除关注组织的人员
				userOfView.removeAll(userOfHrm);
				user = userOfView;
				type = 1;
			}
		}else{
			if(ptOfHrm==1){
                userOfHrm.removeAll(userOfView);
				user = userOfHrm;
				type = 1;
			}else{
				userOfView.addAll(userOfHrm);
				user = userOfView;
				type = 2;
			}
		}
		Map<String, Object> remap = new HashMap<>();
		remap.put("type", type);
		remap.put("user", user);
		return remap;
	}
	

	/**
	 * Builds the user set from right-type-1 rows. The returned type is the permit of the last
	 * non-exception row, or 2 when there is none, and user holds the ids collected from users,
	 * departments, tags and markers, adjusted by the type-100 exceptions in dealSpecialUser.
	 * Example: no type-1 rows gives type 2 with an empty set, so nobody is refused.
	 */
	@Override
	public Map<String, Object> getHaveViewAllHrmUserList(HrmUserEntity loginHrmUser,
			List<SettingHrmRightDataEntity> rightData,String tenantId) throws Exception {
		Map<String, Object> remap = new HashMap<>();
		// A missing user or missing rights give the same empty type-2 result, so nobody is
		// refused.
		if(loginHrmUser==null||rightData==null||rightData.size()<1){
    		remap.put("type", 2);
    		remap.put("user", new HashSet<>());
			return remap;
		}
		Set<String> userList = new HashSet<>();
		Set<String> deptList = new HashSet<>();
		Set<String> partyList = new HashSet<>();
		//taglist--标签ids
		List<String> tagList = new ArrayList<>();
		//1内-允许，2外-拒绝
		int permitType = 2;
		//补充--特殊权限
		int specialPermitType = 2;
		Set<String> speciallUserList = new HashSet<>();
		for(int i=0;i<rightData.size();i++){
			//仅判断查看人员--1
			if(rightData.get(i).getRightType()==1){
				// Exception rows are collected apart and never change permitType.
				if(rightData.get(i).getHrmDataType()==100){
					specialPermitType = rightData.get(i).getPermitType();
					//单独忽略
		    		speciallUserList.add(rightData.get(i).getHrmDataId());
		    		continue;
				}
				permitType = rightData.get(i).getPermitType();
				if(rightData.get(i).getHrmDataType()==2){
					partyList.add(rightData.get(i).getHrmDataId());
				}else if(rightData.get(i).getHrmDataType()==4){
					deptList.add(rightData.get(i).getHrmDataId());
        		}else if(rightData.get(i).getHrmDataType()==3){
        			tagList.add(rightData.get(i).getHrmDataId());
        		}else if(rightData.get(i).getHrmDataType()==1){
					// A "-1" user row ends the scan: allow-all returns type 2 and deny-all type 1,
					// each with the users gathered so far, and later rows, exceptions included,
					// are not read.
					if("-1".equals(rightData.get(i).getHrmDataId())){
						remap.put("type", permitType==2?1:2);
						remap.put("user", userList);
						return remap;
					}
    				//人员
        			userList.add(rightData.get(i).getHrmDataId());
        		}else{
        			//本人17-自己添加自己
        			if(rightData.get(i).getHrmDataType()==17){
        				// Marker 17 adds the logged-in user directly.
        				userList.add(loginHrmUser.getId());
        				continue;
        			}else{
        				// Because userList is passed, markers 8 to 16 add user ids here while 5 to
        				// 7 add departments.
        				this.dealRightHrmDataOfOwner(deptList, partyList, userList, rightData.get(i).getHrmDataType(), loginHrmUser.getId(), tenantId);
        			}
        		}
			}
		}
		//标签
		if(tagList.size()>0){
			// Tag organisation members join the department sets, and
			// getTagUsersByTagDataIdsExecptDept adds the tags' user members.
			List<HrmTagUserEntity> tagmembers = HrmCacheUtil.getTagUsersByPkIds(tagList);
			if(tagmembers!=null){
				for(int i=0;i<tagmembers.size();i++){
					if(tagmembers.get(i).getHrmDataType()==3){
						partyList.add(tagmembers.get(i).getHrmDataId());
					}else if(tagmembers.get(i).getHrmDataType()==2){
						deptList.add(tagmembers.get(i).getHrmDataId());
					}
				}
			}
			userList.addAll(hrmTagService.getTagUsersByTagDataIdsExecptDept(tagList));
		}
		if(deptList.size()>0||partyList.size()>0){
			//获取部门list里的所有人员及自己
    		userList.addAll(hrmDeptService.getUsersByDeptsAndDeparts(deptList, partyList, tenantId));
		}
		// Exceptions are applied after all departments are expanded, so an excluded user inside an
		// allowed department is still removed.
		dealSpecialUser(userList,permitType,speciallUserList,specialPermitType);
		remap.put("type", permitType);
		remap.put("user", userList);
		return remap;
	}

	
	/**
	 * Applies type-100 exceptions according to the rule permit: with permit 2, exceptions of 2 are
	 * added and of 1 removed; with permit 1, exceptions of 2 are removed and of 1 added. Example:
	 * allowed {a,b} with exception b of type 2 leaves {a}. Nothing changes without exceptions.
	 */
	private void dealSpecialUser(Set<String> userList,int permitType,Set<String> speciallUserList,Integer specialPermitType){
		if(specialPermitType==null || speciallUserList == null || speciallUserList.size()<1){
			return ;
		}
		//加--判断特殊人员
		if(permitType==2){
			if(specialPermitType==2){//需要允许的加入
				userList.addAll(speciallUserList);
			}else if(specialPermitType==1){
				userList.removeAll(speciallUserList);
			}
		}else if(permitType==1){
			if(specialPermitType==2){//需要删除的
				userList.removeAll(speciallUserList);
			}else if(specialPermitType==1){
				userList.addAll(speciallUserList);
			}
		}
		return ;
	}
	
	
	/**
	 * Reshapes one rule map into the client format, turning internal ids into open ids and names
	 * and dropping any id that no longer converts. Targets become userlist, deptlist, partylist
	 * and taglist; with isDetail true the data rows are grouped into rightlist, one entry per
	 * right type and field pair.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> convertHrmRight2ClientMap(Map<String,Object> reData,String tenantId,boolean isDetail)  throws Exception {
		Map<String, Object> reMap = new HashMap<>();
		
		reMap.put("right_id", reData.get("id"));
		reMap.put("status", reData.get("status"));
		reMap.put("priority", reData.get("priority"));
		reMap.put("right_name", reData.get("rightBaseName"));
		reMap.put("create_time", reData.get("createTime"));
		reMap.put("right_base_type", reData.get("rightBaseType"));
		//由于加到list中，每次需要重新生成
		Map<String,Object> temp = null;
		List<Map<String,Object>> targetUserList = new ArrayList<>();
		List<Map<String,Object>> targetDeptList = new ArrayList<>();
		List<Map<String,Object>> targetPartyList = new ArrayList<>();
		List<Map<String,Object>> targetTagList = new ArrayList<>();
		List<SettingHrmRightTargetEntity> targetList = (List<SettingHrmRightTargetEntity>) reData.get("target");
		if(targetList!=null && targetList.size()>0){
			for(SettingHrmRightTargetEntity t : targetList){
				if(t.getHrmDataType()==1){
					// A "-1" target sets isall and stops reading targets, so the lists stay as
					// filled so far.
					if(t.getHrmDataId().equals("-1")){
						reMap.put("isall", 1);
						break;
					}
					String hrmUserOpenid = HrmIdConvertUtils.userId2OpenId(t.getHrmDataId(),tenantId,true);
					if(StringUtils.isNotBlank(hrmUserOpenid)){
						temp = new HashMap<>();
						temp.put("id", t.getHrmDataId());
						temp.put("userid", hrmUserOpenid);
						temp.put("username", HrmIdConvertUtils.userId2Name(t.getHrmDataId(),true));
						targetUserList.add(temp);
					}
				}
				// Type-2 targets go into partylist but carry both the dept and the party keys.
				if(t.getHrmDataType()==2){
					Long openid = HrmIdConvertUtils.deptId2OpenId(t.getHrmDataId(),tenantId,true);
					if(openid!=null){
						//如下将两边都返回 
						temp = new HashMap<>();
						temp.put("id", t.getHrmDataId());
						temp.put("deptid", openid);
						temp.put("partyid", openid);
						temp.put("deptname", HrmIdConvertUtils.deptOpenId2Name(openid,tenantId,true));
						temp.put("partyname", HrmIdConvertUtils.deptOpenId2Name(openid,tenantId,true));
						targetPartyList.add(temp);
					}
				}
				if(t.getHrmDataType()==4){
					Long openid = HrmIdConvertUtils.deptId2OpenId(t.getHrmDataId(),tenantId,true);
					if(openid!=null){
						temp = new HashMap<>();
						temp.put("id", t.getHrmDataId());
						temp.put("deptid", openid);
						temp.put("deptname", HrmIdConvertUtils.deptOpenId2Name(openid,tenantId,true));
						targetDeptList.add(temp);
					}
				}
				if(t.getHrmDataType()==3){
					Integer openid = HrmIdConvertUtils.tagId2OpenId(t.getHrmDataId(),tenantId,true);
					if(openid!=null){
						temp = new HashMap<>();
						temp.put("id", t.getHrmDataId());
						temp.put("tagid", openid);
						temp.put("tagname", HrmIdConvertUtils.tagId2Name(t.getHrmDataId(),tenantId,true));
						targetTagList.add(temp);
					}
				}
			}
		}
		reMap.put("userlist", targetUserList);
		reMap.put("deptlist", targetDeptList);
		reMap.put("partylist", targetPartyList);
		reMap.put("taglist", targetTagList);
		// list stops here, so its entries carry no rightlist.
		if(!isDetail){
			return reMap;
		}
		List<SettingHrmRightDataEntity> dataList = (List<SettingHrmRightDataEntity>) reData.get("data");
		List<Map<String,Object>> data = new ArrayList<>();
		// rightTypeCon holds the key rightType_fieldId of the entry at the same index in data,
		// e.g. "1_null" for a view entry and "9_1" for a field-1 entry; indexOf on it finds the
		// entry to extend.
		List<String> rightTypeCon = new ArrayList<>();
		if(dataList!=null && dataList.size() > 0){
			
	      // Parallel lists: attrKeyList.get(i) is the label of attrIdList.get(i), used to fill
	      // field_name.
	      List<HrmUserAttrEntity> existFieldList = hrmUserService.getAttrsByTenantId(tenantId);
	      List<String> attrIdList = new ArrayList<>();
	      List<String> attrKeyList = new ArrayList<>();
	      if(existFieldList!=null&&existFieldList.size()>0){
	        for(int j=0;j<existFieldList.size();j++){
	          attrIdList.add(existFieldList.get(j).getId());
	          attrKeyList.add(existFieldList.get(j).getAttrName());
	        }
	      }
	      attrIdList.add("1");
	      attrKeyList.add("手机");
	      
	      String hrmUserOpenid = null;
      	  Long openid = null;
      	  Integer tagOpenId = null;
			for(SettingHrmRightDataEntity t : dataList){
				// Rows of type 1, 4, 2, 3 and 100 convert their id and append it to the userlist,
				// deptlist, partylist, taglist or excludelist of their group, opening the group
				// when its key is new.
				if(t.getHrmDataType()==1){
					// A "-1" row opens a new group marked isall without looking for an existing
					// one.
					if(t.getHrmDataId().equals("-1")){
						Map<String,Object> typeM = new HashMap<>();
						typeM.put("isall", 1);
						typeM.put("permit_type", t.getPermitType());
						typeM.put("field", t.getRightFieldId());
						if(attrIdList.contains(t.getRightFieldId())){
						  typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
						}
						typeM.put("right_type", t.getRightType());
				        rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
						data.add(typeM);
						continue;
					}
					
				    hrmUserOpenid = HrmIdConvertUtils.userId2OpenId(t.getHrmDataId(),tenantId,true);
					if(StringUtils.isBlank(hrmUserOpenid)){
						continue;
					}
					//由于加到list中，每次需要重新生成
					temp = new HashMap<>();
					
					temp.put("id", t.getHrmDataId());
					temp.put("userid", hrmUserOpenid);
					temp.put("username", HrmIdConvertUtils.userId2Name(t.getHrmDataId(), true));
		              
		              if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
		                if(data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).containsKey("userlist")){
		                  ((List<Map<String,Object>>) data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).get("userlist")).add(temp);
		                }else{
	                      List<Map<String,Object>> userList = new ArrayList<>();
	                      userList.add(temp);
		                  data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).put("userlist", userList);
		                }
		                continue;
		              }else{
		                Map<String,Object> typeM = new HashMap<>();
		                typeM.put("permit_type", t.getPermitType());
		                typeM.put("field", t.getRightFieldId());
		                if(attrIdList.contains(t.getRightFieldId())){
		                  typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
		                }
		                typeM.put("right_type", t.getRightType());
		                List<Map<String,Object>> userList = new ArrayList<>();
                        userList.add(temp);
		                typeM.put("userlist", userList);
		                data.add(typeM);
		                rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
		                continue;
		              }
				}
				if(t.getHrmDataType()==4){
					openid = HrmIdConvertUtils.deptId2OpenId(t.getHrmDataId(),tenantId,true);
					if(openid==null){
						continue;
					}
					
					//由于加到list中，每次需要重新生成
					temp = new HashMap<>();	
					
					temp.put("id", t.getHrmDataId());
					temp.put("deptid", openid);
					temp.put("deptname", HrmIdConvertUtils.deptOpenId2Name(openid, tenantId, true));	
	
					if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
			              if(data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).containsKey("deptlist")){
			                ((List<Map<String,Object>>) data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).get("deptlist")).add(temp);
			              }else{
	                      List<Map<String, Object>> deptList  = new ArrayList<>();
	                      deptList.add(temp);
			                data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).put("deptlist", deptList);
			              }
			              continue;
			            }else{
			              Map<String,Object> typeM = new HashMap<>();
			              typeM.put("permit_type", t.getPermitType());
			              typeM.put("right_type", t.getRightType());
			              typeM.put("field", t.getRightFieldId());
			              if(attrIdList.contains(t.getRightFieldId())){
			                typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
			              }
	                      List<Map<String, Object>> deptList  = new ArrayList<>();
	                      deptList.add(temp);
		                  typeM.put("deptlist", deptList);
			              data.add(typeM);
			              rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
			              continue;
			            }
	              }
				if(t.getHrmDataType()==2){
					openid = HrmIdConvertUtils.deptId2OpenId(t.getHrmDataId(),tenantId,true);
					if(openid==null){
						continue;
					}
				    temp = new HashMap<>();
					
					temp.put("id", t.getHrmDataId());
					temp.put("partyid", openid);
					temp.put("partyname", HrmIdConvertUtils.deptOpenId2Name(openid, tenantId, true));
				    
		              if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
		                if(data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).containsKey("partylist")){
		                  ((List<Map<String,Object>>) data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).get("partylist")).add(temp);
		                }else{
	                      List<Map<String, Object>> departList  = new ArrayList<>();
	                      departList.add(temp);
		                  data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).put("partylist", departList);
		                }
		                continue;
		              }else{
		                Map<String,Object> typeM = new HashMap<>();
		                typeM.put("permit_type", t.getPermitType());
		                typeM.put("right_type", t.getRightType());
		                typeM.put("field", t.getRightFieldId());
		                if(attrIdList.contains(t.getRightFieldId())){
		                  typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
		                }
	                      List<Map<String, Object>> departList  = new ArrayList<>();
	                      departList.add(temp);
		                  typeM.put("partylist", departList);
		                data.add(typeM);
		                rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
		                continue;
		              }
              }
				if(t.getHrmDataType()==3){
					tagOpenId = HrmIdConvertUtils.tagId2OpenId(t.getHrmDataId(), tenantId, true);
					if(tagOpenId==null){
						continue;
					}
					//由于加到list中，每次需要重新生成
					temp = new HashMap<>();
					temp.put("id", t.getHrmDataId());
					temp.put("tagid", tagOpenId);
					temp.put("tagname",HrmIdConvertUtils.tagId2Name(t.getHrmDataId(), tenantId, true) );
				    
		              if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
		                if(data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).containsKey("taglist")){
		                  ((List<Map<String,Object>>) data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).get("taglist")).add(temp);
		                }else{
	                      List<Map<String, Object>> tagList = new ArrayList<>();
	                      tagList.add(temp);
		                  data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).put("taglist", tagList);
		                }
		                continue;
		              }else{
		                Map<String,Object> typeM = new HashMap<>();
		                typeM.put("permit_type", t.getPermitType());
		                typeM.put("right_type", t.getRightType());
		                typeM.put("field", t.getRightFieldId());
		                if(attrIdList.contains(t.getRightFieldId())){
		                  typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
		                }
	                      List<Map<String, Object>> tagList  = new ArrayList<>();
	                      tagList.add(temp);
		                  typeM.put("taglist", tagList);
		                data.add(typeM);
		                rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
		                continue;
		              }
				}
				
				// A group opened by an exception row gets no permit_type, and rows appended to it
				// later do not set one.
				if(t.getHrmDataType()==100){
					hrmUserOpenid = HrmIdConvertUtils.userId2OpenId(t.getHrmDataId(),tenantId,true);
					if(StringUtils.isBlank(hrmUserOpenid)){
						continue;
					}
				    temp = new HashMap<>();
					temp.put("id", t.getHrmDataId());
					temp.put("userid", hrmUserOpenid);
					temp.put("username", HrmIdConvertUtils.userId2Name(t.getHrmDataId(),true));
		              
			          if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
			              if(data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).containsKey("excludelist")){
				              ((List<Map<String,Object>>) data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).get("excludelist")).add(temp);
				            }else{
					              List<Map<String, Object>> specialList  = new ArrayList<>();
					              specialList.add(temp);
			                      data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).put("excludelist", specialList);
				            }
				            continue;
				       }else{
			                Map<String,Object> typeM = new HashMap<>();
			                typeM.put("right_type", t.getRightType());
			                typeM.put("field", t.getRightFieldId());
			                if(attrIdList.contains(t.getRightFieldId())){
			                  typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
			                }
	                        List<Map<String, Object>> specialList  = new ArrayList<>();
	                        specialList.add(temp);
				            typeM.put("excludelist", specialList);
		                data.add(typeM);
		                rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
		                continue;
				       }
				}
				
				// Marker rows set is_own_part (5 to 7), is_own_manage (8 to 11), is_own_seclevel
				// (12 to 16) or is_own_user (17) on their group, mirroring the request fields that
				// produced them.
				if(t.getHrmDataType()==5 || t.getHrmDataType()==6 || t.getHrmDataType()==7){
					if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
						data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).put("is_own_part", t.getHrmDataType());
						continue;
					}
					Map<String,Object> typeM = new HashMap<>();
					typeM.put("permit_type", t.getPermitType());
					typeM.put("right_type", t.getRightType());
					typeM.put("field", t.getRightFieldId());
					if(attrIdList.contains(t.getRightFieldId())){
						typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
					}
					typeM.put("is_own_part", t.getHrmDataType());
					data.add(typeM);
					rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
					continue;
				}
				// Several manage markers can share a group, so they accumulate into one list, e.g.
				// rows 8 and 10 give is_own_manage [8, 10].
				if(t.getHrmDataType()==10 || t.getHrmDataType()==11 || t.getHrmDataType() ==8 || t.getHrmDataType() ==9){
					if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
						//这里存储的是集合
						Map<String, Object> is_own_manageMap = data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId()));
						if(is_own_manageMap.get("is_own_manage")==null){
							List<Integer> is_own_manage = new ArrayList<Integer>();
							is_own_manage.add(t.getHrmDataType());
							is_own_manageMap.put("is_own_manage", is_own_manage);
						}else{
							((List<Integer>)data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).get("is_own_manage")).add(t.getHrmDataType());
						}
						continue;
					}
					Map<String,Object> typeM = new HashMap<>();
					typeM.put("permit_type", t.getPermitType());
					typeM.put("right_type", t.getRightType());
					typeM.put("field", t.getRightFieldId());
					if(attrIdList.contains(t.getRightFieldId())){
						typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
					}
					//放进去
					List<Integer> is_own_manage = new ArrayList<Integer>();
					is_own_manage.add(t.getHrmDataType());
					typeM.put("is_own_manage", is_own_manage);
					data.add(typeM);
					rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
					continue;
				}
				
				if(t.getHrmDataType()==13 || t.getHrmDataType()==14 || t.getHrmDataType()==12 || t.getHrmDataType()==15 || t.getHrmDataType()==16){
					if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
						data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).put("is_own_seclevel", t.getHrmDataType());
						continue;
					}
					Map<String,Object> typeM = new HashMap<>();
					typeM.put("permit_type", t.getPermitType());
					typeM.put("right_type", t.getRightType());
					typeM.put("field", t.getRightFieldId());
					if(attrIdList.contains(t.getRightFieldId())){
						typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
					}
					typeM.put("is_own_seclevel", t.getHrmDataType());
					data.add(typeM);
					rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
					continue;
				}
				
				if(t.getHrmDataType()==17){
					if(rightTypeCon.contains(t.getRightType()+"_"+t.getRightFieldId())){
						data.get(rightTypeCon.indexOf(t.getRightType()+"_"+t.getRightFieldId())).put("is_own_user", t.getHrmDataType());
						continue;
					}
					Map<String,Object> typeM = new HashMap<>();
					typeM.put("permit_type", t.getPermitType());
					typeM.put("right_type", t.getRightType());
					typeM.put("field", t.getRightFieldId());
					if(attrIdList.contains(t.getRightFieldId())){
						typeM.put("field_name", attrKeyList.get(attrIdList.indexOf(t.getRightFieldId())));
					}
					typeM.put("is_own_user", t.getHrmDataType());
					data.add(typeM);
					rightTypeCon.add(t.getRightType()+"_"+t.getRightFieldId());
					continue;
				}
        
			}
		}
		reMap.put("rightlist", data);
		return reMap;
	}

	/**
	 * Decides login permission for a base user on one client type, in tenant "1". The default is
	 * true unless the login setting's default right is 0; it applies when no login rule exists, no
	 * HR user matches or no rule covers the user. Among covering rules the highest priority wins,
	 * ties going to the later creation time, and the winner's first data row denies on permit 2
	 * and allows otherwise.
	 */
	@Override
	public boolean hasLoginRightForBaseUserId(String baseUserId,int clientType)  throws Exception{
		String tenantId = "1";
		
		//默认许可状态
		boolean defaultRight = true ;
		SysLoginSettingEntity setting =  SysCacheUtils.getLoginSetting();
		if(setting!=null&&setting.getLoginDefaultRight()!=null&&setting.getLoginDefaultRight()==0){
		  defaultRight = false;
		}
		
		//获取缓存
		List<SettingHrmRightBaseEntity> rightList = HrmClientSettingUtil.getLoginRightDataCache(clientType,tenantId);
		//为空时返回默认状态
		if(rightList==null||rightList.size()<1){
		  return defaultRight;
		}
		
		HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUserId, tenantId, true);
		if(hrmUser==null){
			//失败模式
			logger.info("登录权-权限判断，用户:"+baseUserId+",没有对应的hrmuser,登录权限走默认："+defaultRight);
			return defaultRight;
		}
		//取优先级最高、同优先级时创建时间最晚的规则
		//-99999无意义
		int curPriority = -99999;
		Date curCreateTime = new Date();
		SettingHrmRightDataEntity rightData = null;
		for(int i=0;i<rightList.size();i++){
			SettingHrmRightBaseEntity rightTemp = rightList.get(i);
			// A null priority is set to 0 on the list's entity before comparing.
			if(rightTemp.getPriority()==null){
				rightTemp.setPriority(0);
			}
			List<SettingHrmRightTargetEntity> targetList = rightTemp.getTargetList();
			//判断范围
			if(this.isRightTargetMemberContainHrmUser(targetList,hrmUser,tenantId)
					&&(rightTemp.getPriority()>curPriority
							||(rightTemp.getPriority()==curPriority&&rightTemp.getCreateTime().getTime()>curCreateTime.getTime()))){
				// Takes the first entry of the rule's right list as its login data; the rule must
				// hold at least one.
				rightData = (SettingHrmRightDataEntity) rightTemp.getRightList().get(0);
		        curPriority = rightTemp.getPriority();
		        curCreateTime = rightTemp.getCreateTime();
          		logger.info("登录权-权限判断1-用户:"+baseUserId+",客户端类型："+clientType+",适配的登录权限：在范围内，权限："+rightTemp.getRightBaseName()+",获得的rightData："+new ObjectMapper().writeValueAsString(rightData).toString());
			}
        logger.info("登录权-权限判断2-用户:"+baseUserId+",客户端类型："+clientType+",适配的登录权限：不在权限范围,权限："+rightTemp.getRightBaseName()+",获得的rightData："+new ObjectMapper().writeValueAsString(rightData).toString());
		}
		if(rightData!=null){
			logger.info("登录权-权限判断3-用户:"+baseUserId+",客户端类型："+clientType+",权限类型："+rightData.getPermitType());
			// Permit 2 denies; any other value allows.
			return rightData.getPermitType()==2?false:true; 
		}
		logger.info("登录权-权限判断4-用户:"+baseUserId+",客户端类型："+clientType+",权限类型走默认权限："+defaultRight);
		return defaultRight;
	}
	
	
	/**
	 * Send rights are right type 2.
	 */
	@Override
	public boolean hasSendRight(String hrmUserId,String loninHrmUserId,List<SettingHrmRightDataEntity> rightData) throws Exception {
		return jdugeRightInRightDataByRightType(hrmUserId, loninHrmUserId, 2, rightData);
	}
	
	/**
	 * Call rights are right type 3.
	 */
	@Override
	public boolean hasCallRight(String hrmUserId,String loninHrmUserId,List<SettingHrmRightDataEntity> rightData) throws Exception {
		return jdugeRightInRightDataByRightType(hrmUserId, loninHrmUserId, 3, rightData);
	}

	/**
	 * Decides whether the logged-in user may see attribute fieldId of hrmUser from right-type-9
	 * rows for that field. Blank ids allow, then a field in hideFields is refused, then a missing
	 * user or no rows allow. A direct match (exception, tag, user, or marker via
	 * judgeTargetHrmUserInRightData) returns the permit at once; otherwise department membership
	 * returns the permit and non-membership its opposite.
	 */
	@Override
	public boolean hasViewFieldRight(String fieldId,HrmUserEntity hrmUser,String loninHrmUserId,List<SettingHrmRightDataEntity> rightData,List<String> hideFields)  throws Exception{
	if(StringUtils.isBlank(fieldId)||StringUtils.isBlank(loninHrmUserId)){
		return true;
	}
    if(hideFields!=null && hideFields.contains(fieldId)
    ){
		 return false;
	}
    if(hrmUser==null){
		 return true;
	}
    

	//没有配权限则开放查看
	if(rightData==null||rightData.size()<1){
		return true;
	}	
	// Stays 2 when no row names fieldId, so the final line then returns true when the department
	// check fails.
	int pt = 2;
	Set<String> deptlist = new HashSet<>();
	Set<String> partylist = new HashSet<>();
	// Overwritten by each matching row's tenant; "1" is used only when no row matched.
	String tenantId = "1";
	for(int i=0;i<rightData.size();i++){
		//判断
		if(rightData.get(i).getRightType()==9&&fieldId.equals(rightData.get(i).getRightFieldId())){
			//权限类别
			pt = rightData.get(i).getPermitType();
			tenantId = rightData.get(i).getTenantId();

			if(rightData.get(i).getHrmDataType()==100){// 特殊人员
				if(rightData.get(i).getHrmDataId().equals(hrmUser.getId())){
                    return pt==1?true:false;
				}
			}else if(rightData.get(i).getHrmDataType()==2){
				partylist.add(rightData.get(i).getHrmDataId());
				deptlist.add(rightData.get(i).getHrmDataId());
			}else if(rightData.get(i).getHrmDataType()==4){
				deptlist.add(rightData.get(i).getHrmDataId());
			}else if(rightData.get(i).getHrmDataType()==3){
				if(hrmTagService.judgeHrmUserInTagView(hrmUser,rightData.get(i).getHrmDataId())){
					return pt==1?true:false;
				}
			}else if(rightData.get(i).getHrmDataType()==1){
				if(rightData.get(i).getHrmDataId().equals(hrmUser.getId())||"-1".equals(rightData.get(i).getHrmDataId())){
					return pt==1?true:false;
				}
			}else{
				// A marker is tried against hrmUser directly first; on a miss 5 to 7 still add the
				// logged-in user's departments, while userList is null so 8 to 17 add nothing.
				if(this.judgeTargetHrmUserInRightData(rightData.get(i).getHrmDataType(), hrmUser, loninHrmUserId)){
					return pt==1?true:false;
				}
				this.dealRightHrmDataOfOwner(deptlist,partylist,null,rightData.get(i).getHrmDataType(),loninHrmUserId,tenantId);
				}
		}
	}
    	//判断是否部门分权中属于这个部门
	if(hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser,deptlist,partylist)){
    		return pt==1?true:false;
    	}
    	return pt==1?false:true;
	}
	
	/**
	 * View-user rights are right type 1.
	 */
	@Override
	public boolean hasViewUserRight(String hrmUserId,String loninHrmUserId,List<SettingHrmRightDataEntity> rightData) throws Exception {
		return jdugeRightInRightDataByRightType(hrmUserId, loninHrmUserId, 1, rightData);
	}
	
	/**
	 * Decides whether a department is visible from right-type-0 rows; no such rows allows. A "-1"
	 * user row returns the permit at once, and a range that was set but holds no department or tag
	 * returns it too. Otherwise type-2 and type-4 ids, tag organisation members and marker
	 * departments are merged: allow passes when the id is listed or either hrmDeptService tree
	 * check matches, deny refuses when the id is listed or judgeDeptIsListChildNode matches its
	 * parent ids against the set's open ids.
	 */
	@Override
	public boolean hasViewDeptRight(HrmDeptEntity hrmDept,String loninHrmUserId,List<SettingHrmRightDataEntity> rightData) throws Exception {
		if(hrmDept==null){
			return false;
		}
		int pt = 2;
		boolean isset = false;
		if(rightData!=null && rightData.size()>0){
			Set<String> partylist = new HashSet<>();
			Set<String> deptlist = new HashSet<String>();
			List<String> taglist = new ArrayList<>();
			for(int i=0;i<rightData.size();i++){
				//仅判断组织类型--0
					if(rightData.get(i).getRightType()==0){
					pt = rightData.get(i).getPermitType();
					if(rightData.get(i).getHrmDataType()==2){
						isset = true;
						partylist.add(rightData.get(i).getHrmDataId());
					}else if(rightData.get(i).getHrmDataType()==4){
						isset = true;
						deptlist.add(rightData.get(i).getHrmDataId());
					}else if(rightData.get(i).getHrmDataType()==3){
						isset = true;
						taglist.add(rightData.get(i).getHrmDataId());
					}else{
						if(rightData.get(i).getHrmDataType()==1){
							if("-1".equals(rightData.get(i).getHrmDataId())){
								return pt==1?true:false;
							}
						}
						isset = true;
						// Passes tenant "1" and a null userList, so only markers 5 to 7 add
						// departments; a type-1 row with a specific user id lands here too, adds
						// nothing, but still marks the range as set.
						this.dealRightHrmDataOfOwner(deptlist,partylist,null,rightData.get(i).getHrmDataType(),loninHrmUserId,"1");
					}
				}
			}
			// Example: an allow rule whose only type-0 row is marker 8 sets isset, collects
			// nothing, and returns true.
			if(isset&&partylist.size()<1&&deptlist.size()<1&&taglist.size()<1){
				//设置了范围但范围为空
				return pt==1?true:false;
			}
			
			if(taglist.size()>0){
				List<HrmTagUserEntity> tagmembers = HrmCacheUtil.getTagUsersByPkIds(taglist);
				if(tagmembers!=null){
					for(int i=0;i<tagmembers.size();i++){
						if(tagmembers.get(i).getHrmDataType()==3){
							partylist.add(tagmembers.get(i).getHrmDataId());
						}else if(tagmembers.get(i).getHrmDataType()==2){
							deptlist.add(tagmembers.get(i).getHrmDataId());
						}
					}
				}
			}
			
			//合并判断
			if(partylist.size()>0 || deptlist.size()>0){
				// Type-2 ids join the type-4 set, while partylist alone still feeds the allow
				// branch's last tree check.
				deptlist.addAll(partylist);
				//允许
				if(pt==1){
					//本部门在列表中
					if(deptlist.contains(hrmDept.getId())){
						return true;
					}
					//上级节点或自身在列表中
	                if(hrmDeptService.judgeDeptIsParentNodeInListOrSelfInList(hrmDept,new ArrayList<>(deptlist))){
	                    return true;
	                }
	                //为单位的子节点
	                if(hrmDeptService.judgeDeptIsListChildNode(hrmDept.getAllParentIds(),HrmIdConvertUtils.batchDeptId2OpenId(new ArrayList<>(partylist),true))){
	                	return true;
	                }
	                return false;
				}else{//拒绝
					if(deptlist.contains(hrmDept.getId())){
						return false;
					}
					if(hrmDeptService.judgeDeptIsListChildNode(hrmDept.getAllParentIds(),HrmIdConvertUtils.batchDeptId2OpenId(new ArrayList<>(deptlist),true))){
						return false;
					}
					return true;
				}
			}
		}
		// Reached with no type-0 rows (pt 2, visible) or when tags expanded to nothing (visible
		// only under deny).
		return pt==1?false:true;
	}
	
	/**
	 * Shared check behind hasSendRight, hasCallRight and hasViewUserRight: decides whether
	 * hrmUserId is reachable under rows of rightType. A blank target, no rows or an unknown user
	 * allow. The first direct match returns its permit; otherwise department membership returns
	 * the permit and non-membership its opposite.
	 */
	private boolean jdugeRightInRightDataByRightType(String hrmUserId,String loninHrmUserId,int rightType,List<SettingHrmRightDataEntity> rightData) throws Exception {
		if(StringUtils.isBlank(hrmUserId)){
			return true;
		}
		if(rightData==null||rightData.size()<1){
			return true;
		}
		
		HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheById(hrmUserId,true);
		if(hrmUser==null){
			return true;
		}
		
		// pt ends as the permit of the last row of rightType, so with no such row it stays 2 and
		// the final line returns true when the department check fails.
		int pt = 2;
		Set<String> deptlist = new HashSet<String>();
		Set<String> partylist = new HashSet<String>();
		String tenantId = "1";
		
		for(int i=0;i<rightData.size();i++){
			//判断范围
			if(rightData.get(i).getRightType()==rightType){
				pt = rightData.get(i).getPermitType();
				tenantId = rightData.get(i).getTenantId();
				if(rightData.get(i).getHrmDataType()==100){// 特殊人员
					if(rightData.get(i).getHrmDataId().equals(hrmUserId)){
						return pt==1?true:false;
					}
				}else if(rightData.get(i).getHrmDataType()==2){
					partylist.add(rightData.get(i).getHrmDataId());
					deptlist.add(rightData.get(i).getHrmDataId());
				}else if(rightData.get(i).getHrmDataType()==4){
					deptlist.add(rightData.get(i).getHrmDataId());
				}else if(rightData.get(i).getHrmDataType()==3){
					if(hrmTagService.judgeHrmUserInTagView(hrmUser,rightData.get(i).getHrmDataId())){
						return pt==1?true:false;
					}
				}else if(rightData.get(i).getHrmDataType()==1){
					if(rightData.get(i).getHrmDataId().equals(hrmUserId)||"-1".equals(rightData.get(i).getHrmDataId())){
						return pt==1?true:false;
					}
				}else{
					// Markers are matched against the target user first; on a miss 5 to 7 add the
					// logged-in user's departments for the final check.
					if(this.judgeTargetHrmUserInRightData(rightData.get(i).getHrmDataType(), hrmUser, loninHrmUserId)){
						return pt==1?true:false;
					}
					
					this.dealRightHrmDataOfOwner(deptlist,partylist,null,rightData.get(i).getHrmDataType(),loninHrmUserId,tenantId);
					}
			}
		}
		//判断是否部门分权中属于这个部门
    	if(hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser,deptlist,partylist)){
    		return pt==1?true:false;
    	}
		//因为仅限制拒绝的情况，允许的情况下，未限制的部分都不允许查看
		return pt==1?false:true;
	}

	/**
	 * Expands an owner marker into the sets passed in, relative to the logged-in user: 17 adds
	 * that user, 5 adds their departments to both sets, 6 to deptlist only, 7 their company id to
	 * both, and 8 to 16 need a non-null userList and add matching users. Null sets switch the
	 * matching parts off, and types 1 to 4 change nothing.
	 */
	private void dealRightHrmDataOfOwner(Set<String> deptlist,Set<String> partylist,Set<String> userList,int hrmDataType,String loninHrmUserId,String tenantId) throws Exception{
		// With a null userList marker 17 falls through and, matching nothing below, adds nothing.
		if(hrmDataType==17){//本人
			if(userList!=null){
				userList.add(loninHrmUserId);
				return ;
			}
		}
		//所属部门/单位
		if(deptlist!=null && partylist!=null ){
			if(hrmDataType==6){//所在科室
				//当前登陆人所属科室
				List<String> mydeptlist = HrmCacheUtil.getMyDeptDataIdCache(loninHrmUserId,tenantId,true);
				if(mydeptlist!=null&&mydeptlist.size()>0){
					deptlist.addAll(mydeptlist);
				}
			}else if(hrmDataType==5){//所在部门/单位
				//当前登陆人所属科室
				List<String> mydeptlist = HrmCacheUtil.getMyDeptDataIdCache(loninHrmUserId,tenantId,true);
				if(mydeptlist!=null&&mydeptlist.size()>0){
					//同时作为部门和单位
					deptlist.addAll(mydeptlist);
					partylist.addAll(mydeptlist);
				}	
			}else if(hrmDataType==7){//所在单位
				HrmUserEntity loninHrmUser = HrmCacheUtil.getUserCacheById(loninHrmUserId,true);
				if(loninHrmUser!=null && StringUtils.isNotBlank(loninHrmUser.getCompanyId())){
					//添加到对象中
                    deptlist.add(loninHrmUser.getCompanyId());
                    partylist.add(loninHrmUser.getCompanyId());
				}
			}
		}
		if((hrmDataType>=8 && hrmDataType<=16) && userList!=null){
			//获取登录人
			HrmUserEntity loninHrmUser = HrmCacheUtil.getUserCacheById(loninHrmUserId,true);

			if(loninHrmUser!=null){
			    //安全级别
                if(hrmDataType>=12){
                    // Scans every cached user except id "1" and compares security levels
                    // numerically: 13 adds users with a greater value than the logged-in user, 14
                    // greater or equal, 15 smaller, 16 smaller or equal, 12 equal. Example: a
                    // logged-in level of 10 and a user at 20 adds that user for 13 and 14 only.
                    // Users without a level are skipped.
                    List<HrmUserEntity> allUserData = HrmCacheUtil.getAllHrmUserList();
                    for(HrmUserEntity hrmUser : allUserData){
                      //不考虑超级用户
                      if("1".equals(hrmUser.getId())){
                        continue;
                      }
                      Integer loninSeclevel = loninHrmUser.getSeclevel();
                      Integer dataSeclevel = hrmUser.getSeclevel();
                      if(loninSeclevel!=null&&dataSeclevel!=null){
                        if(hrmDataType==13){//低
                          if(dataSeclevel>loninSeclevel){
                            userList.add(hrmUser.getId());
                          }
                        }else if(hrmDataType==14){//低和同
                          if(dataSeclevel>=loninSeclevel){
                            userList.add(hrmUser.getId());
                          }
                        }else if(hrmDataType==15){//高
                          if(dataSeclevel<loninSeclevel){
                            userList.add(hrmUser.getId());
                          }
                        }else if(hrmDataType==16){//高和同
                          if(dataSeclevel<=loninSeclevel){
                            userList.add(hrmUser.getId());
                          }
                        }else if(hrmDataType==12){//同
                          if(dataSeclevel.intValue()==loninSeclevel.intValue()){
                            userList.add(hrmUser.getId());
                          }
                        }
                        
                      }
                    }
                  }
			    // 10 adds direct subordinates from the cache, 8 the manager id as stored, 11 every
			    // subordinate from fetchChildAllSubordinate.
			    if(hrmDataType<=11){
		    		if(hrmDataType==10){//下级
		    			userList.addAll(HrmCacheUtil.subordinate(loninHrmUserId,tenantId));
		    		}else if(hrmDataType==8){//直属上级（直属领导）
		    			userList.add(loninHrmUser.getManagerId());
		    		}else if(hrmDataType==9){//所有上级（包含直属领导）
                                        // addUsers stops the manager walk on a repeated id, so a
                                        // loop in the chain ends. Example: A reports to B, B to C
                                        // and C to A; starting from A it adds B, C and A, then
                                        // meets B again and stops.
                                        Set<String> addUsers = new HashSet<>();
                                        HrmUserEntity curryHrmUser = loninHrmUser;
                                        while(curryHrmUser!=null&&StringUtils.isNotBlank(curryHrmUser.getManagerId())){
						if(addUsers.add(curryHrmUser.getManagerId())){
							userList.add(curryHrmUser.getManagerId());
							curryHrmUser = HrmCacheUtil.getUserCacheById(curryHrmUser.getManagerId(),true);
						}else{
							curryHrmUser = null;
						}
		    			
		    			}
		    		}else if(hrmDataType==11){//所有下级
		    			List<String> subList = new ArrayList<>();
		    			hrmUserService.fetchChildAllSubordinate(subList, loninHrmUserId, 0, tenantId);
		    			userList.addAll(subList);
		    		}
		    	}
			}
		}
	}

	
	/**
	 * @param hrmDataType 权限数据类型
	 * @param hrmUser 去查看该人员是否可见
	 * @param loninHrmUserId  判断是否可见的人员id
	 * @throws Exception
	 */
	private boolean judgeTargetHrmUserInRightData(int hrmDataType,HrmUserEntity hrmUser,String loninHrmUserId) throws Exception {
		// Returns true when hrmUser itself matches the marker relative to the logged-in user: 17
		// means the same person, 12 to 16 compare security levels with the same numeric rules as
		// dealRightHrmDataOfOwner, and 8 to 11 test the manager relation. Markers 5 to 7 never
		// match here; callers handle them through the department sets.
		if(hrmUser!=null){
			if(hrmDataType==17){//本人
				if(loninHrmUserId.equals(hrmUser.getId())){
					return true;
				}
				return false;
			}
			//获取登录人
			HrmUserEntity loninHrmUser = HrmCacheUtil.getUserCacheById(loninHrmUserId,true);
			if(loninHrmUser!=null){
				Integer dataSeclevel = hrmUser.getSeclevel();
				Integer loninSeclevel = loninHrmUser.getSeclevel();
				if(dataSeclevel!=null&&loninSeclevel!=null){
					if(hrmDataType==13){//低
						if(dataSeclevel>loninSeclevel){
							return true;
						}
					}else if(hrmDataType==14){//低和同
				        if(dataSeclevel>=loninSeclevel){
				        	return true;
							}
						}else if(hrmDataType==15){//高
		  					if(dataSeclevel<loninSeclevel){
								return true;
							}
					   }else if(hrmDataType==16){//高和同
							if(dataSeclevel<=loninSeclevel){
								return true;
							}	
						}else if(hrmDataType==12){//同	
		  					if(dataSeclevel.intValue()==loninSeclevel.intValue()){
		  						return true;
		  					}
					   }
				}
				//本人不需要
				if(!hrmUser.getId().equals(loninHrmUserId)){
				if(hrmDataType==10){//下级
					if(loninHrmUserId.equals(hrmUser.getManagerId())){
						return true;
					}
				}else if(hrmDataType==8){//直属上级（直属领导）
					if(hrmUser.getId().equals(loninHrmUser.getManagerId())){
						return true;
					}
				}else if(hrmDataType==9){//所有上级（包含直属领导）
                    Set<String> addUsers = new HashSet<>();
                    HrmUserEntity curryHrmUser = loninHrmUser;
                    while(curryHrmUser!=null&&StringUtils.isNotBlank(curryHrmUser.getManagerId())){
    					if(addUsers.add(curryHrmUser.getManagerId())){
    						if(hrmUser.getId().equals(curryHrmUser.getManagerId())){
    							return true;
    						}
							curryHrmUser = HrmCacheUtil.getUserCacheById(curryHrmUser.getManagerId(),true);
						}else{
							curryHrmUser = null;
						}
		    			
		    			}
				}else if(hrmDataType==11){//所有下级
	    			List<String> subList = new ArrayList<>();
	    			hrmUserService.fetchChildAllSubordinate(subList, loninHrmUserId, 0, hrmUser.getTenantId());
	    			if(subList.contains(hrmUser.getId())){
	    				return true;
	    			}
				}
			}
			}
		}
		return false;
	}
/**
 * Lists id-and-name entries for users covered by rule rightBaseId, optionally narrowed by user,
 * department and tag ids. A rule without target rows covers every user of the tenant. With no
 * filters the whole coverage is returned; otherwise the result is the union of the tag, department
 * and user matches, each checked against the targets.
 */
@Override
public List<Map<String, Object>> queryUsersByTarget(String rightBaseId, List<String> userIds,
    List<String> deptIds, List<String> tagIds, String tenantId) throws Exception {
  Set<String> resultUserIds = new HashSet<>();

  if (userIds == null) {
    userIds = new ArrayList<>();
  }
  if (deptIds == null) {
    deptIds = new ArrayList<>();
  }
  if (tagIds == null) {
    tagIds = new ArrayList<>();
  }

  List<SettingHrmRightTargetEntity> targetList = hrmRightDao.getRightTargetByRightBaseId(rightBaseId);
  if (targetList == null) {
    targetList = new ArrayList<>();
  }
  boolean allMembers = targetList.isEmpty();
  if (allMembers) {
    logger.warn("登录权限规则未设置权限主体数据，按全体成员处理,rightBaseId:" + rightBaseId);
  }

  // Null filters were turned into empty lists above, so this is the no-filter case.
  boolean allEmpty = userIds.isEmpty() && deptIds.isEmpty() && tagIds.isEmpty();
  if (allEmpty) {
    if (allMembers) {
      resultUserIds.addAll(getAllTenantUserIds(tenantId));
    } else {
      resultUserIds.addAll(getUsersByRightTarget(targetList, tenantId));
    }
  } else {
    // Requested tags count only when they are among the rule's tag targets, unless the rule covers
    // everyone; their members are then added.
    if (!tagIds.isEmpty()) {
      Set<String> matchedTags = new HashSet<>(tagIds);
      if (!allMembers) {
        Set<String> targetTagIds = new HashSet<>();
        for (SettingHrmRightTargetEntity target : targetList) {
          if (target.getHrmDataType() == 3) {
            targetTagIds.add(target.getHrmDataId());
          }
        }
        matchedTags.retainAll(targetTagIds);
      }
      if (!matchedTags.isEmpty()) {
        resultUserIds.addAll(hrmTagService.getTagUsersByTagDataIds(new ArrayList<>(matchedTags)));
      }
    }

    // Department filters are matched against type-2 and type-4 targets, extended by the
    // organisation members of tag targets.
    if (!deptIds.isEmpty()) {
      Set<String> targetFeachDepts = new HashSet<>();
      Set<String> targetUnFeachDepts = new HashSet<>();
      Set<String> targetTagIds = new HashSet<>();
      for (SettingHrmRightTargetEntity target : targetList) {
        if (target.getHrmDataType() == 2) {
          targetFeachDepts.add(target.getHrmDataId());
        } else if (target.getHrmDataType() == 4) {
          targetUnFeachDepts.add(target.getHrmDataId());
        } else if (target.getHrmDataType() == 3) {
          targetTagIds.add(target.getHrmDataId());
        }
      }

      if (!targetTagIds.isEmpty()) {
        List<HrmTagUserEntity> tagMembers = HrmCacheUtil.getTagUsersByPkIds(new ArrayList<>(targetTagIds));
        if (tagMembers != null) {
          for (HrmTagUserEntity member : tagMembers) {
            if (member.getHrmDataType() == 3) {
              targetFeachDepts.add(member.getHrmDataId());
            } else if (member.getHrmDataType() == 2) {
              targetUnFeachDepts.add(member.getHrmDataId());
            }
          }
        }
      }

      // Converted once because judgeDeptIsListChildNode takes the type-2 targets as open ids.
      List<Long> targetFeachDeptOpenIds = targetFeachDepts.isEmpty() ? new ArrayList<>()
          : HrmIdConvertUtils.batchDeptId2OpenId(new ArrayList<>(targetFeachDepts), true);

      Set<String> hitFeachDepts = new HashSet<>();
      Set<String> hitUnFeachDepts = new HashSet<>();
      for (String deptId : deptIds) {
        if (StringUtils.isBlank(deptId)) {
          continue;
        }
        // A requested department hits the type-2 side when everyone is covered, when it is itself
        // a type-2 target, or when its parent ids match one of them; it hits the type-4 side only
        // when listed exactly.
        boolean feachHit = allMembers || targetFeachDepts.contains(deptId);
        // The tree lookup is skipped when there are no type-2 targets.
        if (!feachHit && !targetFeachDeptOpenIds.isEmpty()) {
          HrmDeptEntity dept = HrmCacheUtil.getDeptCacheById(deptId, true);
          if (dept != null) {
            feachHit = hrmDeptService.judgeDeptIsListChildNode(dept.getAllParentIds(), targetFeachDeptOpenIds);
          }
        }
        boolean unFeachHit = targetUnFeachDepts.contains(deptId);
        if (feachHit) {
          hitFeachDepts.add(deptId);
        }
        if (unFeachHit) {
          hitUnFeachDepts.add(deptId);
        }
      }
      if (!hitFeachDepts.isEmpty() || !hitUnFeachDepts.isEmpty()) {
        resultUserIds.addAll(hrmDeptService.getUsersByDeptsAndDeparts(hitUnFeachDepts, hitFeachDepts, tenantId));
      }
    }

    // Each id is tried as an internal id and then as an open id; users with status 3, from another
    // tenant, or outside the targets are dropped.
    if (!userIds.isEmpty()) {
      for (String uid : userIds) {
        if (StringUtils.isBlank(uid)) {
          continue;
        }
        HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheById(uid, true);
        if (hrmUser == null) {
          hrmUser = HrmCacheUtil.getUserCacheByOpenId(uid, tenantId, true);
        }
        if (hrmUser != null && hrmUser.getStatus() != 3
            && StringUtils.equals(hrmUser.getTenantId(), tenantId)
            && isRightTargetMemberContainHrmUser(targetList, hrmUser, tenantId)) {
          resultUserIds.add(hrmUser.getId());
        }
      }
    }
  }

  // No match returns an empty list without calling getUserIdAndNameListByIds.
  if (resultUserIds.isEmpty()) {
    return new ArrayList<>();
  }
  return hrmUserService.getUserIdAndNameListByIds(new ArrayList<>(resultUserIds), tenantId);
}

/**
 * Collects ids of cached users for the tenant, skipping null entries, blank ids and status 3;
 * users with a blank tenant id are kept.
 */
private Set<String> getAllTenantUserIds(String tenantId) {
  Set<String> userIds = new HashSet<>();
  List<HrmUserEntity> allUserList = HrmCacheUtil.getAllHrmUserList();
  if (allUserList == null) {
    return userIds;
  }
  for (HrmUserEntity user : allUserList) {
    if (user == null || StringUtils.isBlank(user.getId()) || user.getStatus() == 3) {
      continue;
    }
    if (StringUtils.isNotBlank(user.getTenantId()) && !StringUtils.equals(user.getTenantId(), tenantId)) {
      continue;
    }
    userIds.add(user.getId());
  }
  return userIds;
}

/**
 * Turns target rows into user ids: "-1" expands to every tenant user, other user ids are added as
 * stored without a status or tenant check, and department and tag rows are expanded through
 * hrmDeptService and hrmTagService.
 */
private Set<String> getUsersByRightTarget(List<SettingHrmRightTargetEntity> targetList, String tenantId) throws Exception {
  Set<String> users = new HashSet<>();
  Set<String> unFeachDepts = new HashSet<>();
  Set<String> feachDepts = new HashSet<>();
  Set<String> tagIds = new HashSet<>();

  for (SettingHrmRightTargetEntity target : targetList) {
    if (target.getHrmDataType() == 1) {
      if ("-1".equals(target.getHrmDataId())) {
        users.addAll(getAllTenantUserIds(tenantId));
      } else {
        users.add(target.getHrmDataId());
      }
    } else if (target.getHrmDataType() == 2) {
      feachDepts.add(target.getHrmDataId());
    } else if (target.getHrmDataType() == 4) {
      unFeachDepts.add(target.getHrmDataId());
    } else if (target.getHrmDataType() == 3) {
      tagIds.add(target.getHrmDataId());
    }
  }

  if (!unFeachDepts.isEmpty() || !feachDepts.isEmpty()) {
    users.addAll(hrmDeptService.getUsersByDeptsAndDeparts(unFeachDepts, feachDepts, tenantId));
  }
  if (!tagIds.isEmpty()) {
    users.addAll(hrmTagService.getTagUsersByTagDataIds(new ArrayList<>(tagIds)));
  }

  return users;
}
}
