/*
 * Routes file records between a base table and per-year shard tables, and issues IDs that carry
 * their year. When the system config switch is "1" and the year is at least SHARDING_START_YEAR,
 * new records go to em_sys_base_file_<year>. IDs from generateFileId then start with "fb" plus the
 * year, which getTableName, extractYear and groupIdsByTable read back to route lookups. Shard
 * tables and their cleanup index are created on first use through SysBaseFileDao, and two static
 * sets, guarded by the class lock, remember which names are already checked.
 */
package com.zalmevel.emobile.module.sys.util;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.module.sys.dao.SysBaseFileDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件表分表工具类
 * 用于动态确定文件所在的分表、生成带年份前缀的文件ID
 *
 */
public class SysBaseFileShardingUtil {
    private static final Logger logger = LoggerFactory.getLogger(SysBaseFileShardingUtil.class);

    public static final String BASE_TABLE = "em_sys_base_file";
    /**
     * Years below this never get a shard table, so their data stays in BASE_TABLE.
     */
    public static final int SHARDING_START_YEAR = 2026;
    public static final String SHARDING_ENABLED_CONFIG_KEY = "emobile.enable.file_sharding";
    // 已确保存在的分表缓存
    private static final Set<String> existingTables = new HashSet<>();
    // 已确保存在清理索引的分表缓存
    private static final Set<String> indexedTables = new HashSet<>();
    public static final String CLEAN_INDEX_NAME = "idx_file_clean";

    /**
     * IDs of exactly this length whose first four characters parse as a year are routed by that
     * year.
     */
    public static final int NEW_ID_LENGTH = 36;

    public static final String FB_PRX = "fb";

    // 基础表默认已存在
    static {
        // Seeding the base table keeps ensureTableExists from querying the database for it.
        existingTables.add(BASE_TABLE);
    }

    /**
     * 根据文件ID获取对应的分表名
     * fb + 年份前缀（年份不小于起始年份）的增量数据路由到 em_sys_base_file_年份
     * 36位且前4位为不小于起始年份的数字的ID也路由到对应年份分表
     * 其余数据路由到基础表
     *
     * @param fileId 文件ID
     * @return 对应的表名
     */
    public static String getTableName(String fileId) {
        if (StringUtils.isBlank(fileId)) {
            return BASE_TABLE;
        }

        if (fileId.startsWith("fb20")) {
            // For "fb2027..." the first six characters "fb2027" lose "fb" and give "2027", routed
            // to em_sys_base_file_2027. An fb year below the start year falls through to the
            // length check.
            String year = fileId.substring(0, 6).replace(FB_PRX, "");
            try {
                int yearInt = Integer.parseInt(year);
                if (yearInt >= SHARDING_START_YEAR) {
                    return BASE_TABLE + "_" + year;
                }
            } catch (NumberFormatException e) {
                logger.warn("无法从文件ID解析年份: {}", fileId);
            }
        }

        // A 36-character ID starting "2027" maps to em_sys_base_file_2027, while one starting
        // "1a2b" fails to parse and goes to the base table.
        if (fileId.length() == NEW_ID_LENGTH) {
            String year = fileId.substring(0, 4);
            try {
                int yearInt = Integer.parseInt(year);
                if (yearInt < SHARDING_START_YEAR) {
                    return BASE_TABLE;
                }
                return BASE_TABLE + "_" + year;
            } catch (NumberFormatException e) {
                logger.warn("无法从文件ID解析年份: {}", fileId);
                return BASE_TABLE;
            }
        } else {
            return BASE_TABLE;
        }

    }

    /**
     * 根据当前时间获取应该存入的分表名（仅增量数据用）
     *
     * @return 当前年份对应的分表名
     */
    public static String getTableNameForNewRecord() {
        // With sharding off, new records land in the base table whatever the year.
        if (!isShardingEnabled()) {
            return BASE_TABLE;
        }
        int year = getCurrentYear();
        if (year >= SHARDING_START_YEAR) {
            return BASE_TABLE + "_" + year;
        }
        return BASE_TABLE;
    }

    /**
     * 生成新的ID
     * 启用分表且当前年份不小于起始年份：fb前缀 + 4位年份 + UUID去掉前6位
     * 其他情况：UUID
     * @return 生成的新ID
     */
    public static String generateFileId() {
        if (!isShardingEnabled()) {
            return IdUtils.getUuidByJdk(true);
        }
        int year = getCurrentYear();
        if (year >= SHARDING_START_YEAR) {
            // Dropping six UUID characters for the six-character prefix keeps the ID as long as
            // the UUID, e.g. a 36-character UUID gives a 36-character "fb2027..." ID.
            return  FB_PRX + String.valueOf(year) + IdUtils.getUuidByJdk(true).substring(6);
        }
        return IdUtils.getUuidByJdk(true);
    }

    /**
     * 生成指定年份的新ID
     *
     * @param year 年份
     * @return 生成的新ID
     */
    public static String generateFileId(int year) {
        if (!isShardingEnabled()) {
            return IdUtils.getUuidByJdk(true);
        }
        // The year is used as given and is not compared with the current year; below the start
        // year a plain UUID is returned.
        if (year >= SHARDING_START_YEAR) {
            return FB_PRX + String.valueOf(year) + IdUtils.getUuidByJdk(true).substring(6);
        }
        return IdUtils.getUuidByJdk(true);
    }

    /**
     * 判断分表是否启用
     *
     * @return true表示启用分表，false表示未启用
     */
    public static boolean isShardingEnabled() {
        try {
            // Only the exact string "1" enables sharding, and any exception while reading or
            // casting the value counts as disabled.
            String value = (String) ConfigDataCacheUtil.getSysConfigData().get(SHARDING_ENABLED_CONFIG_KEY);
            return "1".equals(value);
        } catch (Exception e) {
            logger.warn("读取分表开关配置失败，默认按关闭处理", e);
            return false;
        }
    }

    /**
     * 确保分表存在，不存在则创建
     *
     * @param tableName 表名
     */
    public static synchronized void ensureTableExists(String tableName) {
        // Static synchronized methods share the class lock with ensureCleanIndex and the block in
        // getActiveTableNames, which guards both plain HashSets.
        boolean created = false;
        // 分表创建
        if (!existingTables.contains(tableName)) {
            try {
                SysBaseFileDao dao = SpringApplicationContext.getBean(SysBaseFileDao.class);
                int count = dao.checkTableExists(tableName);
                if (count == 0) {
                    logger.info("分表 {} 不存在，开始创建...", tableName);
                    dao.createTableIfNotExists(tableName);
                    logger.info("分表 {} 创建成功", tableName);
                    created = true;
                }
                // The name is cached only after the check succeeds; after an exception it stays
                // out of the set, so the next call retries.
                existingTables.add(tableName);
            } catch (Exception e) {
                logger.error("确保分表存在时出错: " + tableName, e);
            }
        }
        // The cleanup index is ensured only for tables created by this call, so a shard that
        // already existed in the database is cached without an index check.
        if (created) {
            // 新建了分表，确保创建了清理索引
            ensureCleanIndex(tableName);
        }
    }

    /**
     * 确保表存在指定的索引，不存在则创建
     *
     * @param tableName 表名
     */
    public static synchronized void ensureCleanIndex(String tableName) {
        // Tables already in indexedTables skip the database query, and a failure leaves the name
        // out so a later call tries again.
        if (StringUtils.isBlank(tableName) || indexedTables.contains(tableName)) {
            return;
        }
        try {
            SysBaseFileDao dao = SpringApplicationContext.getBean(SysBaseFileDao.class);
            int count = dao.checkIndexExists(tableName, CLEAN_INDEX_NAME);
            if (count == 0) {
                logger.info("表 {} 缺少清理索引 {}，开始创建...", tableName, CLEAN_INDEX_NAME);
                dao.createCleanIndex(tableName, CLEAN_INDEX_NAME);
                logger.info("表 {} 清理索引 {} 创建成功", tableName, CLEAN_INDEX_NAME);
            }
            indexedTables.add(tableName);
        } catch (Exception e) {
            logger.error("确保清理索引存在时出错: " + tableName + "，索引名：" + CLEAN_INDEX_NAME, e);
        }
    }

    /**
     * 从文件ID提取年份信息
     *
     * @param fileId 文件ID
     * @return 年份，解析失败返回0
     */
    public static int extractYear(String fileId) {
        // Unlike getTableName, this returns the parsed year even below SHARDING_START_YEAR, e.g.
        // "fb2025..." gives 2025. A result of 0 means no year could be read.
        if (StringUtils.isBlank(fileId)) {
            return 0;
        }
        if (fileId.startsWith("fb20")) {
            String year = fileId.substring(0, 6).replace(FB_PRX, "");
            try {
                return Integer.parseInt(year);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if (fileId.length() == NEW_ID_LENGTH) {
            try {
                return Integer.parseInt(fileId.substring(0, 4));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 获取当前年份
     *
     * @return 当前年份
     */
    private static int getCurrentYear() {
        // Uses the JVM default time zone, so the year changes at midnight in that zone.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 获取当前应存入数据的分表 + 历史存量表
     * @return 在用表列表
     */
    public static List<String> getActiveTableNames() {
        List<String> list = new ArrayList<>();
        // The base table is always first and present even with sharding off.
        list.add(SysBaseFileShardingUtil.BASE_TABLE);
        if (!isShardingEnabled()) {
            return list;
        }
        int currentYear = getCurrentYear();
        // Checks one shard per year from the start year through the current year, creating each on
        // demand if it is missing.
        for (int year = SysBaseFileShardingUtil.SHARDING_START_YEAR; year <= currentYear; year++) {
            String tableName = SysBaseFileShardingUtil.BASE_TABLE + "_" + year;
            try {
                SysBaseFileShardingUtil.ensureTableExists(tableName);
                // ensureTableExists logs and swallows its own errors, so membership in
                // existingTables decides whether a table is listed. The read takes the same class
                // lock as the writers.
                synchronized (SysBaseFileShardingUtil.class) {
                    if (existingTables.contains(tableName)) {
                        list.add(tableName);
                    }
                }
            } catch (Exception e) {
                // 忽略
            }
        }
        return list;
    }

    /**
     * 将文件ID按所属表分组
     *
     * @param ids 文件ID列表
     * @return 表名 -> 文件ID列表的映射
     */
    public static Map<String, List<String>> groupIdsByTable(List<String> ids) {
        // LinkedHashMap keeps tables in the order their first ID appears. Null or blank IDs go to
        // the base table, and duplicate IDs are kept.
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (ids == null) {
            return map;
        }
        for (String id : ids) {
            String table = getTableName(id);
            map.computeIfAbsent(table, k -> new ArrayList<>()).add(id);
        }
        return map;
    }
}
