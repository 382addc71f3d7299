/*
 * Provides a static setHistoryTaskRunning hook whose body is empty, so calling it has no effect.
 */
package com.zalmevel.server.util;

public class CheckServerUtil2 {
	public static void setHistoryTaskRunning() {
	}
}
