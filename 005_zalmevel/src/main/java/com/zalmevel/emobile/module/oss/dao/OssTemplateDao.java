/*
 * MyBatis mapper that loads one storage template by id; OssUtils calls it when it first builds a
 * service for a template.
 */
package com.zalmevel.emobile.module.oss.dao;

import com.zalmevel.emobile.module.oss.entity.OssTemplateEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 云存储模板
 */
@Mapper
public interface OssTemplateDao {

	OssTemplateEntity queryObject(String id) throws Exception;
}
