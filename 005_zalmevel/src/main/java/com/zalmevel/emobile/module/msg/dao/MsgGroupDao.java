/*
 * MyBatis mapper for groups, their members and notices, plus a tenant-scoped user list. BaseDao
 * supplies the generic methods, such as queryObject and update, that MsgBaseServiceImpl calls on
 * MsgGroupEntity. Each @Param name is the name the bound SQL uses for that argument.
 */
package com.zalmevel.emobile.module.msg.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.msg.entity.MsgGroupEntity;
import com.zalmevel.emobile.module.msg.entity.MsgGroupMemberEntity;
import com.zalmevel.emobile.module.msg.entity.MsgGroupNoticeEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 群组、群成员、群公告
 */
@Mapper
public interface MsgGroupDao extends BaseDao<MsgGroupEntity> {

	/**
	 * searchGroups and searchGroupsTotal read the same map. getSerachGroup counts first and only
	 * then adds offset and limit, so the total ignores paging.
	 */
	List<MsgGroupEntity> searchGroups(Map<String, Object> map);

	int searchGroupsTotal(Map<String, Object> map);

	List<MsgGroupEntity> queryByMember(@Param("baseUserId") String baseUserId, @Param("keyword") String keyword);

	/**
	 * Returns the affected row count, and isUpGroup treats 0 as a missing group.
	 */
	int updateTop(@Param("id") String id, @Param("isTop") Integer isTop);

	List<MsgGroupMemberEntity> queryMembers(@Param("groupId") String groupId);

	MsgGroupMemberEntity queryMember(@Param("groupId") String groupId, @Param("baseUserId") String baseUserId);

	int saveMember(MsgGroupMemberEntity member);

	int deleteMember(@Param("groupId") String groupId, @Param("baseUserId") String baseUserId);

	int updateMemberType(@Param("groupId") String groupId, @Param("baseUserId") String baseUserId, @Param("memberType") Integer memberType);

	int saveNotice(MsgGroupNoticeEntity notice);

	List<MsgGroupNoticeEntity> queryNotices(@Param("groupId") String groupId, @Param("offset") int offset, @Param("limit") int limit);

	int countNotices(@Param("groupId") String groupId);

	/**
	 * getUserListOfSys passes the caller's own tenantId here.
	 */
	List<SysBaseUserEntity> queryUsersOfSys(@Param("userType") Integer userType, @Param("tenantId") String tenantId);
}
