/*
 * Manages one temporary config folder per JVM, registered as spring.config.additional-location,
 * into which tests write customer property files and an extended application-custom.properties.
 * Every write clears the properties PropertiesUtils has already loaded, so its next read picks up
 * the new file. The folder must be set up, through dir() or a write, before an application context
 * starts for Spring to see it.
 */
package com.zalmevel.emobile.module.csdev;

import com.zalmevel.emobile.common.util.PropertiesUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.test.util.ReflectionTestUtils;

/**
 * 客户包的配置文件目录（spring.config.additional-location，客户包从其下csdev/<客户>/<客户>.properties读取）
 */
public class CsdevConfig {

	public static synchronized File dir() throws Exception {
		String location = System.getProperty("spring.config.additional-location");
		// Only the first call creates the folder; later calls reuse the path held in the system
		// property, and on-not-found set to ignore lets startup continue when a file is absent.
		if (location == null) {
			File dir = Files.createTempDirectory("csdev-config").toFile();
			location = dir.getAbsolutePath() + File.separator;
			System.setProperty("spring.config.additional-location", location);
			System.setProperty("spring.config.on-not-found", "ignore");
		}
		// Strips a file: prefix in case the location was set that way elsewhere.
		return new File(location.replace("file:", ""));
	}

	/**
	 * 写入客户包配置文件，返回配置目录
	 */
	public static File write(String customer, String content) throws Exception {
		// For example, customer abc gives <dir>/csdev/abc/abc.properties.
		File file = new File(dir(), "csdev/" + customer + "/" + customer + ".properties");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		forgetLoaded();
		return dir();
	}

	/**
	 * application-custom.properties：类路径中的默认内容加上extra
	 */
	public static File writeCustom(String extra) throws Exception {
		String defaults;
		// The class path copy is read first so the written file keeps every default line; this
		// needs the resource on the class path.
		try (java.io.InputStream is = CsdevConfig.class.getResourceAsStream("/config/application-custom.properties")) {
			defaults = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
		Files.write(new File(dir(), "application-custom.properties").toPath(), (defaults + "\n" + extra).getBytes(StandardCharsets.UTF_8));
		forgetLoaded();
		return dir();
	}

	/**
	 * PropertiesUtils每5秒才检查一次文件变化：改写后丢弃已读入的内容，下次读取即为新内容
	 */
	private static void forgetLoaded() {
		((java.util.Map<?, ?>) ReflectionTestUtils.getField(PropertiesUtils.class, "PROPS")).clear();
	}
}
