/*
 * MyBatis mapper for remote settings and per-tenant remote rights, which are handled by a
 * tenant-wide delete, a batch save and a tenant query.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysRemoteRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysRemoteSettingEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 远程设置DAO接口
 */
@Mapper
public interface SysRemoteSettingDao extends BaseDao<SysRemoteSettingEntity> {

    void deleteRightByTenantId(@Param("tenantId")String tenantId) throws Exception;

    void saveRight(List<SysRemoteRightEntity> remoteRightList) throws Exception;

    List<SysRemoteRightEntity> queryRightList(String tenantId) throws Exception;

}
