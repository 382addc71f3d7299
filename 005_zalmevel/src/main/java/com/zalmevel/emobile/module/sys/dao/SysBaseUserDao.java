/*
 * MyBatis mapper for base users and their side data: lookups by login id, mobile, e-mail, corp
 * credentials and id lists; status and tenant updates; paged admin search; contact and attention
 * lists; and work-condition records. Each method maps one statement, and its @Param names are the
 * placeholders that statement sees, which in several methods differ from the Java parameter names.
 * A single-object return holds at most one row, so a statement that yields several rows makes
 * MyBatis throw rather than pick one.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseuserAttendEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseuserContactEntity;
import com.zalmevel.emobile.module.sys.entity.SysWorkCondEntity;
import com.zalmevel.emobile.module.sys.vo.SysBaseUserSearchVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 用户信息数据操作层
 */
@Mapper
public interface SysBaseUserDao extends BaseDao<SysBaseUserEntity> { 
	
	/**
	 * 根据loginid获取用户
	 * @param loginid
	 * @return
	 */
	SysBaseUserEntity getUserByloginId(@Param("loginId") String loginid, @Param("userType") int userType) throws Exception;
	
	/**
	 * Binds only the login id, unlike getUserByloginId, which also binds userType.
	 */
	SysBaseUserEntity getAdminUserByloginId(@Param("loginId") String loginid) throws Exception;
	
	/**
	 * 根据登录手机号获取用户
	 * @param phone
	 * @return
	 */
	SysBaseUserEntity getUserByloginMobile(@Param("phone") String phone, @Param("userType") int userType) throws Exception;
	
	SysBaseUserEntity queryById(String baseUserId) throws Exception;
	
	/**
	 * The login id is bound as loginid in lower case, not loginId as in getUserByloginId, and
	 * placeholder names are case sensitive.
	 */
	int updateStatusByLoginIdAndUserType(@Param("loginid") String loginId, @Param("userType") int userType, @Param("status") int status) throws Exception;
	
	/**
	 * Returns Integer, so a statement that yields no row gives null, which must be checked before
	 * unboxing to int.
	 */
	Integer isEmailExist(@Param("email") String email, @Param("baseUserId") String baseUserId) throws Exception;

	/** 
	 * 根据手机号或者email获取注册用户信息
	 * @param baseMobileList
	 * @param baseEmailList
	 * @return
	 */
	List<SysBaseUserEntity> getRegistUserByMobilesOrEmails(@Param("baseMobileList") List<String> baseMobileList, 
			@Param("baseEmailList") List<String> baseEmailList) throws Exception;

	/**
	 * Bound as cropid and corpsecret, the spellings the mapped statement must use;
	 * queryToeknUserByCorpId binds cropid the same way.
	 */
	SysBaseUserEntity queryToeknUserByCropidAndCorpsecret(@Param("cropid") String cropid, @Param("corpsecret") String corpsecret) throws Exception;

	SysBaseUserEntity queryToeknUserByCorpId(@Param("cropid") String cropid) throws Exception;

	int updateBaseUsersStatusById(@Param("baseUserIds") List<String> baseUserIds) throws Exception;

	SysBaseUserEntity getUserByAgentBaseId(String agentBaseId) throws Exception;

	//后台管理系统接口-user相关begin
	List<SysBaseUserEntity> getBaseUserForPage(SysBaseUserSearchVo vo) throws Exception;
	/**
	 * Takes the same search object as getBaseUserForPage, so when a caller passes one vo to both,
	 * the total and the page come from the same filters.
	 */
	int getBaseUserCount(SysBaseUserSearchVo vo) throws Exception;
	void updateServiceId(@Param("baseUserId") String baseUserId,
			@Param("serverUserId") String serverUserId, @Param("msgType") int msgType) throws Exception;
	/**
	 * Declares no checked exception, unlike most methods here, so callers need not catch one;
	 * savesysadmin and searchByName are the same.
	 */
	List<SysBaseUserEntity> queryByIdList(@Param("list") List<String> list);
	List<SysBaseUserEntity> queryByIdListAndTenantId(@Param("list") List<String> list, @Param("tenantId") String tenantId) throws Exception;
	List<SysBaseUserEntity> queryByHrmUserIdListAndTenantId(@Param("list") List<String> list,
			@Param("tenantId") String tenantId) throws Exception;
	//后台管理系统接口-user相关end
	List<Map<String, Object>> getBaseUserListByServiceIds(List<String> serviceIds) throws Exception;

	List<SysBaseUserEntity> getUnServerBaserUser(@Param("msgType") int msgType) throws Exception;

	void setMainTenantId(@Param("mainTenantId") String mainTenantId, @Param("baseUserId") String baseUserId) throws Exception;
	String getMainTenantId(String baseUserId) throws Exception;

	/**
	 * The Java names differ from the bound ones: memberSource is bound as themeId and baseuserid
	 * as baseUserId.
	 */
	void setDefineTheme(@Param("themeId") String memberSource,
						@Param("clientType") Integer clientType,
						@Param("baseUserId") String baseuserid) throws Exception;

	void setMyWorkCondition(@Param("workCondIcon")String workCondIcon,@Param("workCondTxt")String workCondTxt,@Param("baseUserId")String baseUserId)throws Exception;

	/**
	 * An unannotated List parameter is reachable in the statement as list or collection; the same
	 * holds for batchSaveContacts, getBaseUserListByBaseUserIds and batchSaveAttends.
	 */
	List<String> getBaseUserIdListByDataIdList(List<String> dataIdList) throws Exception;

	List<String> checkHasAddContactIdList(@Param("contactUserIdList") List<String> contactUserIdList, 
							  @Param("baseUserId") String baseUserId) throws Exception;

	void batchSaveContacts(List<SysBaseuserContactEntity> recordList) throws Exception;

	/**
	 * Returns the count MyBatis reports for the statement, whereas batchDeleteAttends returns
	 * nothing.
	 */
	int batchDeleteContacts(@Param("contactUserIdList") List<String> contactUserIdList,
						 	@Param("baseUserId") String baseUserId) throws Exception;

	/**
	 * feachCount is a boxed Integer and may be null, and the mapped statement decides how null is
	 * handled; getAttendListByBaseUserId takes the same pair.
	 */
	List<String> getContactListByBaseUserId(@Param("baseUserId") String baseUserId,
			@Param("feachCount") Integer feachCount) throws Exception;

	List<String> getSysBaseUserInfoIdList() throws Exception;

	List<SysBaseUserEntity> getBaseUserListByBaseUserIds(List<String> baseUserIds) throws Exception;

	List<SysBaseUserEntity> getBaseUserListForCache() throws Exception;

	int updateStatusById(@Param("baseUserId") String baseUserId, @Param("status") int status) throws Exception;

	/**
	 * The Java list baseUserIdListToDisable is bound as baseUserIdList.
	 */
	int batchUpdateStatusById(@Param("baseUserIdList") List<String> baseUserIdListToDisable,
			 @Param("status") int status) throws Exception;

	SysWorkCondEntity getWorkCondByCondId(String id) throws Exception;

	void saveWorkCondEntity(SysWorkCondEntity entity) throws Exception;

	List<SysWorkCondEntity> listSysAndUserOfWorkcond(String baseUserId) throws Exception;

	List<SysWorkCondEntity> listUserOfWorkcond(String userId) throws Exception;

	int updateOfWorkcond(SysWorkCondEntity userWorkconds) throws Exception;

	SysWorkCondEntity getWorkCondById(String id) throws Exception;

	/**
	 * The id here is a Long, while getWorkCondById and getWorkCondByCondId take String ids.
	 */
	int deleteOfWorkcond(@Param("id") Long id, @Param("baseUserId") String baseUserId) throws Exception;

	List<SysWorkCondEntity> findWorkCondByWorkCondTxt(@Param("workCondTxt") String workCondTxt, @Param("baseUserId") String baseUserId) throws Exception;

	void batchSaveAttends(List<SysBaseuserAttendEntity> recordList) throws Exception;

	void batchDeleteAttends(@Param("attendUserIdList") List<String> attendUserIdList,
			@Param("baseUserId") String baseUserId) throws Exception;

	List<String> getAttendListByBaseUserId(@Param("baseUserId") String baseUserId,
			@Param("feachCount") Integer feachCount) throws Exception;

	int getMyAttendUserByAttendId(@Param("attendId") String attendId, @Param("baseUserId") String baseUserId) throws Exception;

	void deleteHistoryAttentionsData(@Param("baseUserId") String baseUserId) throws Exception;

	void deleteHistoryContactsData(@Param("baseUserId") String baseUserId) throws Exception;

	/**
	 * 查询删除状态用户列表
	 * @return
	 */
	List<SysBaseUserEntity> queryDeleteUserList() throws Exception;

	String getBaseUserByName(@Param("sysName")String sysName) throws Exception;
	
	void savesysadmin(SysBaseUserEntity baseUser);
	
	List<SysBaseUserEntity> searchByName(@Param("name")String name, @Param("userType")int userType);
}
