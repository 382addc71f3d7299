/*
 * Declares no methods, so this type carries no tag operations.
 */
package com.zalmevel.sdk.dingtalk.api;

public interface DdTagService {
}
