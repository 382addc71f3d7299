/*
 * MyBatis mapper for file records: save and getFile work on the default table, while saveShard and
 * getFileShard work on a sharded table named by the entity or by the tableName parameter.
 */
package com.zalmevel.emobile.module.csdev.zxbxyh3890308.dao;

import com.zalmevel.emobile.module.csdev.zxbxyh3890308.entity.ZxbxyhBaseFileEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 文件记录的读写，支持分表
 *
 */
@Mapper
public interface ZxbxyhBaseFileDao {

    void save(ZxbxyhBaseFileEntity baseFile);

    ZxbxyhBaseFileEntity getFile(String mediaId);

    void saveShard(ZxbxyhBaseFileEntity baseFile);

    ZxbxyhBaseFileEntity getFileShard(@Param("mediaId") String mediaId, @Param("tableName") String tableName);

}
