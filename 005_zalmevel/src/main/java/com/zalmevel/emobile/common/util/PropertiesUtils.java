/*
 * Loads .properties files by short name, resolves each name to a path, and caches the parsed
 * configuration per resolved path. A throttled modification-time check evicts stale entries.
 * getProperties is the entry point: locate turns the name into a path and remembers paths found to
 * exist, then checkPropertiesFileChanged may drop the cached entry. On a cache miss the file is
 * parsed by Apache Commons Configuration, or by a plain line parser when that fails, or read from
 * the classpath root for the inner custom file. All state lives in static concurrent maps and sets
 * shared by every caller, and getProperty reads one key on top of this.
 */
package com.zalmevel.emobile.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.BuilderParameters;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.builder.fluent.PropertiesBuilderParameters;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Declared abstract and used only through static members; every cache below is keyed by the
 * located path, not by the name passed in.
 */
public abstract class PropertiesUtils {

    /**
     * 内部配置文件名称
     */
    public static final String APPLICATION_INNER_CUSTOM_PROPERTIES = "application-inner-custom.properties";

    /**
     * 已加载的配置文件缓存
     */
    private static final Map<String,PropertiesConfiguration> PROPS = new ConcurrentHashMap<>();

    /**
     * 记录文件最后修改时间，用于检测变更
     */
    private static final Map<String,Long> PROPS_FILE_LAST_MODIFIED = new ConcurrentHashMap<>();

    /**
     * 记录上一次检测时间
     */
    private static final Map<String,Long> PROPS_FILE_CHECK_TIME = new ConcurrentHashMap<>();

    /**
     * 文件变更检测间隔(毫秒)
     */
    private static final long PROPS_FILE_CHECK_INTERVAL = 5000L;

    /**
     * 后缀名
     */
    private static final String PORP_SUFFIX = ".properties";

    /**
     * 自定义配置文件名称匹配
     */
    private static final String CUSTOM_PROPERTIES_FILE_NAME_PATTERN  = "((csdev/)|(application-custom)).*(\\.properties)?";

    /**
     * 默认编码
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * 日志对象
     */
    private static Logger logger = LoggerFactory.getLogger(PropertiesUtils.class);

    /**
     * 已定位的文件路径
     */
    private static Set<String> fileset = ConcurrentHashMap.newKeySet();

    /**
     * 获取指定文件路径下的properties文件
     *
     * @param fileName
     * @return
     */
    public static PropertiesConfiguration getProperties(String fileName) {
        // A null or blank name throws IllegalArgumentException, unlike the other failures, which
        // end in a null result.
        if (StringUtils.isBlank(fileName)) {
            throw new IllegalArgumentException("fileName cannot be blank");
        }
        // Trimming first means " app " and "app" resolve to the same path and share a cache entry.
        fileName = fileName.trim();
        try {
            // 定位文件路径，找不到时返回null
            String locatedFileName = locate(fileName);
            // locate returns null when the file exists neither on disk nor on the classpath; that
            // case is logged and reported as null.
            if (StringUtils.isBlank(locatedFileName)) {
                logger.error("Properties fileName to locatedFileName,locatedFileName is blank: " + fileName);
                return null;
            }

            // 若文件被修改，则重新加载
            checkPropertiesFileChanged(locatedFileName);

            // 判断是否已缓存
            if (!PROPS.containsKey(locatedFileName)) {
                // 如果以特定的文件名称结尾，则直接读取内置文件
                if (locatedFileName.toLowerCase().endsWith(APPLICATION_INNER_CUSTOM_PROPERTIES)) {
                    // Reaching here means no entry is cached, either on first use or because the
                    // change check just evicted it; the inner custom file skips the library parser
                    // and is read from the classpath root.
                    return loadInnerProperties(locatedFileName);
                }
                // 否则的话，先使用commons-configurations2加载文件，失败后使用内置加载机制
                try {
                    // The builder reads the file as UTF-8 and is set to throw for missing keys;
                    // its refresh delay reuses the 5000 ms check interval.
                    FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new FileBasedConfigurationBuilder<PropertiesConfiguration>(
                            PropertiesConfiguration.class)
                            .configure(new Parameters().properties().setFileName(locatedFileName)
                                    .setReloadingRefreshDelay(PROPS_FILE_CHECK_INTERVAL).setEncoding(DEFAULT_ENCODING)
                                    .setThrowExceptionOnMissing(true));
                    PropertiesConfiguration pc = builder.getConfiguration();
                    // Storing the modification time with the entry gives the next change check a
                    // baseline; without one, the entry would be evicted at the first check.
                    PROPS.put(locatedFileName, pc);
                    recordPropertiesFileLastModified(locatedFileName);
                    return pc;
                } catch (Exception e) {
                    // 可能文件格式不规范，存在不标准的key，尝试自己读取文件
                    logger.error("Properties file load error filepath: " + locatedFileName + ",eror :" + e.getMessage(),e);
                    // Any parse failure falls back to the line parser, which accepts lines the
                    // library rejects.
                    return loadProperties(locatedFileName);
                }
            } else {
                return PROPS.get(locatedFileName);
            }
        } catch (FileNotFoundException e) {
            // A missing file is logged at info and other I/O errors at error; both end in the null
            // return below.
            logger.info(e.getMessage());
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 检测文件是否变更，变更则从缓存中移除
     *
     * @param locatedFileName
     */
    private static void checkPropertiesFileChanged(String locatedFileName) {
        // Only cached entries are checked, since uncached paths are loaded by the caller anyway.
        if (!PROPS.containsKey(locatedFileName)) {
            return;
        }
        long now = System.currentTimeMillis();
        Long lastCheck = PROPS_FILE_CHECK_TIME.get(locatedFileName);
        // At most one disk check per path per 5000 ms. Example: checked at t=10000, a call at
        // t=13000 returns here and a call at t=15000 proceeds.
        if (lastCheck != null && (now - lastCheck) < PROPS_FILE_CHECK_INTERVAL) {
            return;
        }
        // The check time is stamped before the file test, so a path absent on disk, such as a
        // classpath-only file, is also throttled and keeps its cached entry.
        PROPS_FILE_CHECK_TIME.put(locatedFileName, now);
        File file = new File(locatedFileName);
        if (!file.exists()) {
            return;
        }
        Long lastModified = PROPS_FILE_LAST_MODIFIED.get(locatedFileName);
        // A missing baseline counts as a change; removing the entry makes getProperties reload the
        // file in the same call.
        if (lastModified == null || lastModified != file.lastModified()) {
            PROPS.remove(locatedFileName);
            logger.info("Properties file changed, reload it: " + locatedFileName);
        }
    }

    /**
     * 记录文件最后修改时间
     *
     * @param locatedFileName
     */
    private static void recordPropertiesFileLastModified(String locatedFileName) {
        File file = new File(locatedFileName);
        // Records 0 when the file is absent on disk; once the file appears, 0 differs from its
        // real modification time, so the entry is then reloaded.
        PROPS_FILE_LAST_MODIFIED.put(locatedFileName, file.exists() ? file.lastModified() : 0L);
    }

    /**
     * 直接加载properties文件, 先读取指定路径文件,如果不存在则读取内置文件
     *
     * @param locatedFileName
     * @return
     */
    private static PropertiesConfiguration loadProperties(String locatedFileName) throws FileNotFoundException, IOException {
        // Fallback parser: each non-blank line holding '=' becomes one entry, split at the first
        // '='. Lines without '=' are skipped and nothing is trimmed. When the located path is not
        // on disk, the classpath root is tried instead.
        File file = new File(locatedFileName);
        if (file.exists()) {
            PropertiesConfiguration proper = new PropertiesConfiguration();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (StringUtils.isNotBlank(line) && line.contains("=")) {
                        // Example: "a=b=c" gives key "a" and value "b=c"; "a = b" gives key "a "
                        // and value " b"; "a=" gives value "".
                        int index = line.indexOf("=");
                        String k = line.substring(0, index);
                        String v = "";
                        if (line.length() > index) {
                            v = line.substring(index + 1);
                        }
                        proper.setProperty(k, v);
                    }
                }
            }
            // Cached and time-stamped like the library result, so change detection treats both the
            // same way.
            PROPS.put(locatedFileName, proper);
            recordPropertiesFileLastModified(locatedFileName);
            return proper;
        } else {
            // 指定路径上不存在时，读取内置文件
            return loadInnerProperties(locatedFileName);
        }
    }

    /**
     * 加载内置properties文件
     *
     * @param locatedFileName
     * @return
     */
    private static PropertiesConfiguration loadInnerProperties(String locatedFileName)
            throws FileNotFoundException, IOException {
        //尝试获取项目目录
        URL path = PropertiesConfiguration.class.getClassLoader().getResource("");
        // getResource("") yields the root of the class loader's search path as a URL; when it is
        // null there is nothing to resolve the name against.
        if (path == null) {
            logger.error("Properties file not found filepath: " + locatedFileName);
            return null;
        }
        String resource = path.toString();
        // Stripping the scheme turns "file:/app/classes/" into "/app/classes/", so the located
        // name is then appended as a plain file-system path.
        if (resource.startsWith("file:/")) {
            resource = resource.replace("file:", "");
        }
        String filepath = resource + File.separator + locatedFileName;
        File file = new File(filepath);
        if (file.exists()) {
            PropertiesConfiguration inner = new PropertiesConfiguration();
            // Uses the same line format as loadProperties: split at the first '=', no trimming.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (StringUtils.isNotBlank(line) && line.contains("=")) {
                        int index = line.indexOf("=");
                        String k = line.substring(0, index);
                        String v = "";
                        if (line.length() > index) {
                            v = line.substring(index + 1);
                        }
                        inner.setProperty(k, v);
                    }
                }
            }
            // Cached under the located name, but no modification time is recorded here.
            PROPS.put(locatedFileName, inner);
            return inner;
        } else {
            logger.error("Properties file not found filepath: " + filepath);
        }

        return null;
    }

    /**
     * 获取指定文件下的key对应的value
     *
     * @param fileName
     * @param key
     * @return
     */
    public static String getProperty(String fileName, String key) {
        // Returns null both when the file cannot be loaded and when the key is absent; a present
        // value is turned into text with String.valueOf.
        PropertiesConfiguration pc = PropertiesUtils.getProperties(fileName);
        if (pc == null) {
            return null;
        }
        if (pc.containsKey(key)) {
            Object value = pc.getProperty(key);
            if (value != null) {
                return String.valueOf(value);
            }
        }
        return null;
    }

    /**
     * 定位文件
     * @param name 文件名称
     * @return
     *
     * Example: _secret.properties  ==> config/_secret.properties
     *          custom.properties   ==> config/custom.properties
     *          csdev/app-api-dev.properties ==> /usr/emp/work/config/csdev/app-api-dev.properties
     *          application-custom.properties ==> /usr/emp/work/config/application-custom.properties
     */
    private static String locate(String name){
        // Names matching the custom pattern resolve under the directory in the system property
        // spring.config.additional-location, with any "file:" removed, or under a fixed default
        // directory. All other names resolve under the relative "config/" directory.
        String locatedFileName = null;
        // matches requires the whole name to fit, so the pattern accepts any name that starts with
        // "csdev/" or "application-custom".
        if(name.matches(CUSTOM_PROPERTIES_FILE_NAME_PATTERN)){
            locatedFileName = System.getProperty("spring.config.additional-location");
            if(StringUtils.isBlank(locatedFileName)){
                locatedFileName = "/usr/emp/work/config/";
            } else {
                locatedFileName = locatedFileName.replace("file:", "");
            }
        } else {
            locatedFileName = "config/";
        }
        // The directory and name are joined with no separator added, so the property value needs a
        // trailing slash.
        locatedFileName = locatedFileName + name;
        // 补充文件类型
        if(!locatedFileName.endsWith(PORP_SUFFIX)){
            locatedFileName = locatedFileName + PORP_SUFFIX;
        }

        // Paths that once existed are returned from here without touching the disk; entries are
        // never removed from this set.
        if (fileset.contains(locatedFileName)) {
            return locatedFileName;
        }

        // 尝试本地文件读取
        Path filePath = Paths.get(locatedFileName);
        if(Files.exists(filePath)){
            fileset.add(locatedFileName);
            return locatedFileName;
        }
        //本地文件不存在则尝试读取类路径
        if(existsInClasspath(locatedFileName)){
            fileset.add(locatedFileName);
            return locatedFileName;
        }
        //文件不存在
        logger.info("Properties file not found : " + locatedFileName);
        return null;
    }

    /**
     *  判断类路径下资源文件存在性
     * @param filePath 类路径下的文件路径
     * @return boolean
     */
    public static boolean existsInClasspath(String filePath) {
        // Delegates to Spring's ClassPathResource, which resolves the path against the classpath.
        ClassPathResource resource = new ClassPathResource(filePath);
        return resource.exists();
    }

}
