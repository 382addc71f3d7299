/*
 * Produces identifiers: random UUID strings with or without hyphens, and 19-digit numeric ids
 * built from the clock, a shared rolling counter and a random number.
 */
package com.zalmevel.emobile.common.util;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * id生成工具
 */
public class IdUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Starts at a random point in 0 to 999, so separate processes are less likely to step through
	 * the same counter values.
	 */
	private static final AtomicInteger SEQUENCE = new AtomicInteger(RANDOM.nextInt(1000));

	/**
	 * 带连字符的uuid
	 */
	public static String getUuidByJdk() {
		return getUuidByJdk(false);
	}

	/**
	 * @param removeHyphen 是否去掉连字符
	 */
	public static String getUuidByJdk(boolean removeHyphen) {
		String uuid = UUID.randomUUID().toString();
		return removeHyphen ? uuid.replace("-", "") : uuid;
	}

	/**
	 * 19位数字id：13位毫秒时间+3位序号+3位随机数
	 */
	public static String getIdNumberOf19() {
		// floorMod keeps the value in 0..999 even after the counter wraps past Integer.MAX_VALUE
		// into negatives; seq 7 with random 42 ends the id in 007042.
		int seq = Math.floorMod(SEQUENCE.getAndIncrement(), 1000);
		return String.format("%013d%03d%03d", System.currentTimeMillis(), seq, RANDOM.nextInt(1000));
	}

	/**
	 * 授权码
	 */
	public static String getAuthCode() {
		// Yields 32 hex characters, the UUID with its four hyphens removed.
		return getUuidByJdk(true);
	}
}
