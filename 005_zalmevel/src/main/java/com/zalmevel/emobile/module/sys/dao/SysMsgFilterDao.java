package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysMsgFilterEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 消息敏感词过滤配置（表em_sys_msg_filter，一条记录）
 */
@Mapper
public interface SysMsgFilterDao extends BaseDao<SysMsgFilterEntity> {

}
