/*
 * Key names for the token's extra map, so that writers and readers use the same strings.
 */
package com.zalmevel.emobile.api.constant;

/**
 * token扩展信息(extraMap)的键
 */
public class TokenExtraConsts {

	public static final String CLIENT_VERSION = "client_version";

	public static final String EM_SERVER_URL = "em_server_url";

	public static final String ENABLE_PUSH_MSG = "enable_push_msg";

	public static final String IP = "ip";
}
