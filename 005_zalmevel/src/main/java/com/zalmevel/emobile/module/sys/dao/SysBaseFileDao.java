/*
 * Declares the MyBatis statements for base file records: querying by a parameter map, selecting
 * chat files older than a date for cleanup, marking files deleted, finding files to upload to or
 * delete from OSS, backups, path rewrites and thumbnails. Most plain methods have a Shard twin
 * that takes an extra tableName, so the same operation can run against a table chosen per call.
 * Before a table is used, the caller can check for it and its index and create them with the four
 * table methods.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 基础文件管理数据操作层
 */
@Mapper
public interface SysBaseFileDao extends BaseDao<SysBaseFileEntity> {

    /**
     * 根据条件查询文件列表
     * @param params
     * @return
     */
    List<SysBaseFileEntity> queryByMap(Map<String, Object> params);

    //------------------------------ oss上传 >>>> -------------------------------------

    /**
     * 查询指定日期之前的聊天文件
     * @param dateBefore
     * @param chatFileCleanLimit 查询数量上限
     * @return
     */
    List<SysBaseFileEntity> queryChatFileByDateBefore(@Param("dateBefore") Date dateBefore,
                                                              @Param("chatFileCleanLimit") long chatFileCleanLimit) throws Exception;
    /**
     * Takes the same arguments as queryChatFileByDateBefore, bound as dateBefore and
     * chatFileCleanLimit, which are the names the mapped statement must use.
     */
    List<SysBaseFileEntity> queryChatFileByDateBeforeForUnDownload(@Param("dateBefore") Date dateBefore,
                                                              @Param("chatFileCleanLimit") long chatFileCleanLimit) throws Exception;
    /**
     * 将列表中的文件标记为删除
     * @param ids 要修改的文件Ｉｄ列表
     * @param updateTime 更新时间
     * @return
     */
    int updateFileDelete(@Param("ids") List<String> ids, @Param("updateTime") Date updateTime) throws Exception;

    /**
     * 查询需要上传到oss服务器的文件
     * @return
     */
    List<SysBaseFileEntity> queryFilesNeedToUploadToOSS() throws Exception;

    /**
     * 查询需要在oss删除的文件
     * @return
     */
    List<SysBaseFileEntity> queryFilesNeedToUploadDelete() throws Exception ;

    //<<<<------------------------  oss上传 -------------------------------------

    /**
     * 查询需要备份的文件列表
     * @param threshold 阈值
     * @return
     */
    List<SysBaseFileEntity> queryFilesNeedToBackup(@Param("backup") long threshold) throws Exception;

    /**
     * The Java name dateBef is bound as dateBefore, so the statement never sees dateBef.
     */
    void cleanHasDeleteFile(@Param("dateBefore") Date dateBef) throws Exception;

    /**
     * Shares the oldPath key with findFirstFileStartWithPath and replaceFilePath, so a caller can
     * query the matching rows before rewriting them.
     */
    int countTotalStartWithPath(@Param("oldPath") String oldPath) throws Exception;

    SysBaseFileEntity findFirstFileStartWithPath(@Param("oldPath") String oldPath) throws Exception;

    /**
     * likeStr is passed separately from oldPath, so the caller forms the match text and must keep
     * it consistent with oldPath. The returned int is what MyBatis reports for the statement,
     * which is the affected row count when it is mapped as an update.
     */
    int replaceFilePath(@Param("oldPath") String oldPath, @Param("newPath") String newPath,
            @Param("likeStr") String likeStr) throws Exception;

    /**
     * Keyed by mediaId, while updateFileDeleteByIdShard, revokeFileByIdShard and
     * deleteFileForMonitorShard bind their key as id, so plain and shard statements use different
     * placeholder names.
     */
    void updateFileDeleteById(@Param("mediaId") String mediaId, @Param("updateTime") Date updateTime)
            throws Exception;

    void revokeFileById(@Param("mediaId") String mediaId, @Param("updateTime") Date updateTime) throws Exception;

    void deleteFileForMonitor(@Param("mediaId") String mediaId, @Param("updateTime") Date updateTime) throws Exception;

    /**
     * The shard twin takes parentId instead of mediaId, so the two statements are keyed by
     * differently named values.
     */
    SysBaseFileEntity queryThumbnail(@Param("mediaId") String mediaId) throws Exception;

    //--------------------------------分表操作--------------------------------------------

    /**
     * 检查分表是否存在
     */
    int checkTableExists(@Param("tableName") String tableName) throws Exception;

    /**
     * 创建分表
     * @param tableName 表名
     */
    void createTableIfNotExists(@Param("tableName") String tableName) throws Exception;

    /**
     * 检查索引是否存在
     */
    int checkIndexExists(@Param("tableName") String tableName, @Param("indexName") String indexName) throws Exception;

    /**
     * 创建清理索引
     */
    void createCleanIndex(@Param("tableName") String tableName, @Param("indexName") String indexName) throws Exception;

    /**
     * Takes no tableName, so any table choice for this insert must come from the entity's own
     * properties; updateShard works the same way.
     */
    int saveShard(SysBaseFileEntity sysBaseFile) throws Exception;

    /**
     * The table is chosen per call through tableName, as in every shard method that takes one.
     */
    SysBaseFileEntity queryObjectShard(@Param("id") String id, @Param("tableName") String tableName) throws Exception;

    int updateShard(SysBaseFileEntity sysBaseFile) throws Exception;

    int deleteShard(@Param("id") String id, @Param("tableName") String tableName) throws Exception;

    void revokeFileByIdShard(@Param("id") String id, @Param("tableName") String tableName, @Param("updateTime") Date updateTime) throws Exception;

    void deleteFileForMonitorShard(@Param("id") String id, @Param("tableName") String tableName, @Param("updateTime") Date updateTime) throws Exception;

    SysBaseFileEntity queryThumbnailShard(@Param("parentId") String parentId, @Param("tableName") String tableName) throws Exception;

    List<SysBaseFileEntity> queryByParentIdShard(@Param("parentId") String parentId, @Param("tableName") String tableName) throws Exception;

    /**
     * limit is a boxed Integer and may reach the statement as null. The plain
     * queryFilesNeedToBackup takes a long instead, and its Java name threshold is bound as backup.
     */
    List<SysBaseFileEntity> queryFilesNeedToBackupShard(@Param("limit") Integer limit, @Param("tableName") String tableName) throws Exception;

    List<SysBaseFileEntity> queryFilesNeedToUploadToOSSShard(@Param("tableName") String tableName) throws Exception;

    List<SysBaseFileEntity> queryFilesNeedToUploadDeleteShard(@Param("tableName") String tableName) throws Exception;

    /**
     * Binds its cap as limit, not chatFileCleanLimit, and as an Integer rather than a long; the
     * UnDownload twin does the same.
     */
    List<SysBaseFileEntity> queryChatFileByDateBeforeShard(@Param("dateBefore") Date dateBefore, @Param("limit") Integer limit, @Param("tableName") String tableName) throws Exception;

    List<SysBaseFileEntity> queryChatFileByDateBeforeForUnDownloadShard(@Param("dateBefore") Date dateBefore, @Param("limit") Integer limit, @Param("tableName") String tableName) throws Exception;

    int updateFileDeleteShard(@Param("ids") List<String> ids, @Param("updateTime") Date updateTime, @Param("tableName") String tableName) throws Exception;

    void updateFileDeleteByIdShard(@Param("id") String id, @Param("updateTime") Date updateTime, @Param("tableName") String tableName) throws Exception;

    /**
     * Returns an int from the mapped statement, while the plain cleanHasDeleteFile returns
     * nothing.
     */
    int cleanHasDeleteFileShard(@Param("dateBefore") Date dateBefore, @Param("tableName") String tableName) throws Exception;

    int countTotalStartWithPathShard(@Param("oldPath") String oldPath, @Param("tableName") String tableName) throws Exception;

    SysBaseFileEntity findFirstFileStartWithPathShard(@Param("oldPath") String oldPath, @Param("tableName") String tableName) throws Exception;

    int replaceFilePathShard(@Param("oldPath") String oldPath, @Param("newPath") String newPath, @Param("likeStr") String likeStr, @Param("tableName") String tableName) throws Exception;

}
