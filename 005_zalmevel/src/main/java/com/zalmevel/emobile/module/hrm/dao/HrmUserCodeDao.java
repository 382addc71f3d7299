package com.zalmevel.emobile.module.hrm.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.hrm.entity.HrmUserCodeEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 授权码（授权码保存在缓存中，无表）
 */
@Mapper
public interface HrmUserCodeDao extends BaseDao<HrmUserCodeEntity> {

}
