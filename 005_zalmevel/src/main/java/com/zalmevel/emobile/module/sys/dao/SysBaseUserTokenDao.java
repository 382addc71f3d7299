/*
 * MyBatis mapper for app token records. It looks up, updates, disables or deletes tokens by token
 * string, by base user, by tenant and by client type, and it clears old rows or whole tables.
 * Status changes take an explicit updateTime and validity queries take a reference date, so the
 * caller supplies the time each statement writes or compares.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 用户apptoken信息操作数据层
 */
@Mapper
public interface SysBaseUserTokenDao extends BaseDao<SysBaseUserTokenEntity> {

	/**
	 * 根据token获取用户token记录
	 */
	SysBaseUserTokenEntity queryByToken(String token) throws Exception;

	/**
	 * 根据token更新
	 */
	int updateByToken(SysBaseUserTokenEntity baseUserToken)  throws Exception;

	/**
	 * 根据token删除
	 */
	int deleteByToken(String token)  throws Exception;

	int isTokenExist(String token) throws Exception;
	
	/**
	 * Returns one entity, so if the statement matches several tokens for the user and tenant,
	 * MyBatis throws rather than choosing one.
	 */
	SysBaseUserTokenEntity queryByBaseUserId(@Param("baseUserId") String baseUserId, @Param("tenantId") String tenantId) throws Exception;

	/**
	 * 根据用户ＩＤ和客户端类型查询token
	 * @param baseUserId 基础用户ID
	 * @param clientType 客户端类型
	 * @return
	 */
	SysBaseUserTokenEntity queryByBaseUserIdAndClientType(@Param("baseUserId") String baseUserId, @Param("clientType") int clientType) throws Exception;

	/**
	 * The caller passes the reference time as curryDate, so validity is judged against the
	 * caller's clock value.
	 */
	List<SysBaseUserTokenEntity> queryAllValidByBaseUserId(@Param("baseUserId") String baseUserId, @Param("tenantId")String tenantId, @Param("curryDate") Date curryDate) throws Exception;

	void setTokenStatusByToken(@Param("token") String token, @Param("status") int status, @Param("updateTime") Date updateTime) throws Exception;

	/**
	 * The Java list baseUserIds is bound as baseUserIdList.
	 */
	void setTokenStatusByTBaseUserIds(@Param("baseUserIdList") List<String> baseUserIds, @Param("status") int status, @Param("updateTime") Date updateTime)  throws Exception;

	/**
	 * loginType and clientType are boxed and may be null; the mapped statement decides how a null
	 * filter is treated.
	 */
	List<SysBaseUserTokenEntity> getTokenByBaseUserIdAndLoginOrClientType(@Param("baseUserId") String baseUserId,
			@Param("loginType") Integer loginType, @Param("clientType") Integer clientType)  throws Exception;

	/**
	 * 根据token查询被禁用的记录
	 * @param token
	 */
	SysBaseUserTokenEntity queryDisableByToken(String token)  throws Exception;

	void reconnect(String token)  throws Exception;

	SysBaseUserTokenEntity queryByCdata(String token)  throws Exception;

	void deleteInvalidToken(@Param("dateBefore") Date dateBefore)  throws Exception;

	void truncate()  throws Exception;

	List<SysBaseUserTokenEntity> queryValidClientToken() throws Exception;

	void truncateHrmUser() throws Exception;

	List<SysBaseUserTokenEntity> queryAllValidByBaseUserIdList(List<String> baseUserIdList)  throws Exception;
}
