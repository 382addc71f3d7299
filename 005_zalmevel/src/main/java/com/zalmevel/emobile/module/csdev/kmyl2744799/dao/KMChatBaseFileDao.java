/*
 * A MyBatis mapper the migration task uses to page through file records not yet moved, older than
 * a cutoff and after a lastId key, and to mark each record as moved. The Shard variants take the
 * table name explicitly.
 */
package com.zalmevel.emobile.module.csdev.kmyl2744799.dao;

import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 消息文件迁移
 *
 */
@Mapper
public interface KMChatBaseFileDao {
	//按lastId分页查询未迁移的文件
	List<SysBaseFileEntity> getUnMoveBaseFile(@Param("dateBefore") Date dateBefore,@Param("lastId") String lastId);
	
	/**
	 * Updates one record by id. The task fills only id, path, update time, update user and storage
	 * status.
	 */
	void doHasMove(SysBaseFileEntity entity);
	
	//分库用，每次查询指定的分片表
	List<SysBaseFileEntity> getUnMoveBaseFileShard(@Param("dateBefore") Date dateBefore,@Param("lastId") String lastId,@Param("tableName") String tableName);

	/**
	 * Same update against a shard table; the entity must carry what the mapping needs to choose
	 * it.
	 */
	void doHasMoveShard(SysBaseFileEntity entity);
}
