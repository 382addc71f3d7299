package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysWatermarkSettingEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 水印设置（表em_sys_watermark_setting，一条记录）
 */
@Mapper
public interface SysWatermarkSettingDao extends BaseDao<SysWatermarkSettingEntity> {

}
