/*
 * Starts, at most once per JVM, an s3proxy process that stores objects in a new temporary
 * directory and listens on a free local port, and returns its endpoint. endpoint() keeps the URL
 * in a static field after the first successful start, so every later call, including those from
 * templateSetting, reuses the same process. templateSetting turns that endpoint and the fixed keys
 * and bucket into the JSON a storage template row expects.
 */
package com.zalmevel.emobile.module.oss;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

/**
 * 测试用本地S3：s3proxy（文件系统存储）在独立进程中运行，桶emobile，本JVM退出时停止
 */
public class LocalS3 {

	public static final String BUCKET = "emobile";

	public static final String ACCESS_KEY = "local-access";

	public static final String SECRET_KEY = "local-secret";

	/**
	 * Stays null until the proxy has accepted a connection; it is read and written only inside the
	 * synchronized endpoint().
	 */
	private static String endpoint;

	public static synchronized String endpoint() throws Exception {
		if (endpoint != null) {
			return endpoint;
		}
		// The jar is looked for under s3proxy/ in the parent of the location this class was loaded
		// from.
		File target = new File(LocalS3.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		File jar = new File(target, "s3proxy/s3proxy.jar");
		File base = Files.createTempDirectory("s3proxy").toFile();
		// The filesystem store treats each directory under basedir as a bucket, so creating it
		// here makes the bucket exist without an S3 call.
		new File(base, BUCKET).mkdirs();
		int port;
		// Binding port 0 lets the OS pick a free port, which is read and then released for the
		// proxy to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Properties props = new Properties();
		props.setProperty("s3proxy.endpoint", "http://127.0.0.1:" + port);
		// Accepts requests signed with either AWS signature version 2 or 4.
		props.setProperty("s3proxy.authorization", "aws-v2-or-v4");
		props.setProperty("s3proxy.identity", ACCESS_KEY);
		props.setProperty("s3proxy.credential", SECRET_KEY);
		props.setProperty("jclouds.provider", "filesystem");
		props.setProperty("jclouds.identity", "identity");
		props.setProperty("jclouds.credential", "credential");
		props.setProperty("jclouds.filesystem.basedir", base.getAbsolutePath());
		File conf = new File(base, "s3proxy.conf");
		try (FileWriter w = new FileWriter(conf)) {
			props.store(w, null);
		}
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.getAbsolutePath(),
				"--properties", conf.getAbsolutePath()).redirectErrorStream(true).redirectOutput(new File(base, "s3proxy.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls up to 300 times, 100 ms apart, so the proxy has about 30 seconds to start
		// listening; the first accepted connection ends the wait.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				endpoint = "http://127.0.0.1:" + port;
				return endpoint;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("s3proxy did not start: " + new File(base, "s3proxy.log"));
	}

	/**
	 * 云存储模板设置（JSON）
	 */
	public static String templateSetting() throws Exception {
		// Calling endpoint() here starts the proxy if nothing has started it yet.
		return "{\"endpoint\":\"" + endpoint() + "\",\"accessKeyId\":\"" + ACCESS_KEY + "\",\"accessKeySecret\":\"" + SECRET_KEY
				+ "\",\"bucketName\":\"" + BUCKET + "\"}";
	}
}
