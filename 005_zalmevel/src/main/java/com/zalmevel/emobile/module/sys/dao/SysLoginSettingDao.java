/*
 * MyBatis mapper for login settings and user devices: device lookup and binding, admin device
 * lists, per-tenant bind rights, the welcome image and one-click login settings. A paged device
 * search pairs a count with a page query over the same filters. A third query returns device keys,
 * which the batch delete and batch bind statements take.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserDeviceRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseuserDeviceEntity;
import com.zalmevel.emobile.module.sys.entity.SysClickLoginSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SysLoginSettingDao extends BaseDao<SysLoginSettingEntity> {

	List<SysBaseuserDeviceEntity> queryDevicesByBaseUserIds(List<String> baseUserIds) throws Exception;

	/**
	 * Uses the same four filters as queryDeviceBindHrmUser; passing identical values keeps the
	 * total consistent with the pages.
	 */
	int countDeviceBindHrmUser(@Param("userName") String userName, @Param("deviceId") String deviceId,
			@Param("deviceName") String deviceName, @Param("binding") Integer binding) throws Exception;

	/**
	 * pageStart and pagesize are passed through unchanged, and pagesize is bound in lower case.
	 */
	List<HrmUserEntity> queryDeviceBindHrmUser(@Param("userName") String userName,
			@Param("deviceId") String deviceId, @Param("deviceName") String deviceName,
			@Param("binding") Integer binding, @Param("pageStart") int pageStart, @Param("pagesize") int pagesize) throws Exception;

	/**
	 * Returns one device row or null, so a caller can use it to choose between saveLoginDevice and
	 * updateLoginDevice.
	 */
	SysBaseuserDeviceEntity getLoginDeviceByUserIdandDeviceId(@Param("baseUserId") String baseUserId,
			@Param("deviceId") String deviceId) throws Exception;

	void saveLoginDevice(SysBaseuserDeviceEntity sysBaseuserDeviceEntity) throws Exception;

	void updateLoginDevice(SysBaseuserDeviceEntity sysBaseuserDeviceEntity) throws Exception;

	/**
	 * The Java name format is bound as dateString, so the date arrives as a preformatted string,
	 * not a Date.
	 */
	int existRecordDeviceBinding(@Param("baseUserId") String baseuserid, @Param("dateString") String format) throws Exception;

	List<String> getHasBindDevicesByBaseUserId(@Param("baseUserId") String baseUserId, @Param("clientType") int clientType) throws Exception;

	List<SysBaseuserDeviceEntity> getHasBindDeviceEntitiesByBaseUserId(@Param("baseUserId")String baseUserId, @Param("clientType")int clientType) throws Exception;

	/**
	 * Takes the same filters as the paged search, and its string keys feed
	 * deleteBatchDeviceByBaseUserDevicePK and doBatchDindDeviceByBaseUserDevicePK.
	 */
	List<String> queryBaseUserDevicePK(@Param("userName") String searchUserName, @Param("deviceId") String deviceId, @Param("deviceName") String deviceName, @Param("binding") Integer binding) throws Exception;

	void deleteBatchDeviceByBaseUserDevicePK(@Param("list") List<String> baseUserDeviceIds)  throws Exception;

	void doBatchDindDeviceByBaseUserDevicePK(@Param("list") List<String> baseUserDeviceIds,
			 @Param("bindType") int bindType) throws Exception;

	void deleteDevice(@Param("deviceId") String deviceId, @Param("baseUserId") String baseUserId) throws Exception;

	void doDindDevice(@Param("deviceId") String deviceId, @Param("baseUserId") String baseUserId,
					  @Param("bindType")int bindType) throws Exception;

	List<SysBaseuserDeviceEntity> getUserDeviceListByLoginId(String loginId) throws Exception;

	Integer getDeviceCountByDeviceId(@Param("deviceId") String deviceId) throws Exception;

	void updateCurrentWelcome(@Param("currentDate") Date currentDate, @Param("currentWelcomeImg") String currentWelcomeImg) throws Exception;

	/**
	 * This method, saveBindRight and queryBindRightList work on one tenant's bind rights, and
	 * deleting before saving lets a caller replace that set.
	 */
	void deleteBindRightByTenantId(String tenantId) throws Exception;

	void saveBindRight(List<SysBaseUserDeviceRightEntity> recordList) throws Exception;

	List<SysBaseUserDeviceRightEntity> queryBindRightList(String tenantId) throws Exception;

	void releaseDeviceIdByQuit() throws Exception;

	SysClickLoginSettingEntity getClickLoginInfo() throws Exception;

	void setClickLoginSetting(SysClickLoginSettingEntity entity) throws Exception;
	
	

}
