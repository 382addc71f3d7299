/*
 * MyBatis mapper for administrator separation. It marks base users, reads menus, and keeps
 * per-user menu rights, which a caller can rewrite by deleting one user's rights and then
 * batch-saving the new list.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMenuEntity;
import com.zalmevel.emobile.module.sys.entity.SysMenuRightEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysAdminSeparationDao {

	int updateForSeparation(SysBaseUserEntity sysBaseUser) throws Exception;

	List<SysBaseUserEntity> getSeparation() throws Exception;

	List<SysMenuEntity> getMenu() throws Exception;

	int deleteMenuRightByBaseUserId(String baseuserId) throws Exception;

	void saveMenuRight(List<SysMenuRightEntity> cache) throws Exception;

	List<Map<String, Object>> getRightMenuCount() throws Exception;

	List<SysMenuRightEntity> getMenuRightByBaseUserId(String baseUserId) throws Exception;

	List<SysMenuEntity> getMenuByBaseUserId(String baseUserId) throws Exception;

	List<SysBaseUserEntity> getAdminSeparationByMobile(String loginMobile) throws Exception;
	
	int isContainMenu(String meuId);

}
