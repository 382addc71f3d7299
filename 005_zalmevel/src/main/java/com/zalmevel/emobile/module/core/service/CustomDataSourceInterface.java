/*
 * Supplies database and Redis accounts to CustomDataSourceConfig, which builds implementations
 * through a no-arg constructor and calls each getter only for the matching property bean.
 */
package com.zalmevel.emobile.module.core.service;

import com.zalmevel.emobile.module.core.entity.CustomDataSourcePropertiesEntity;
import com.zalmevel.emobile.module.core.entity.CustomRedisPropertiesEntity;

/**
 * 客户定制的数据库/Redis账号来源（如密钥管理服务、密码机解密）：返回null表示不提供
 */
public interface CustomDataSourceInterface {

	CustomDataSourcePropertiesEntity getDataSourceProperties();

	CustomRedisPropertiesEntity getRedisProperties();
}
