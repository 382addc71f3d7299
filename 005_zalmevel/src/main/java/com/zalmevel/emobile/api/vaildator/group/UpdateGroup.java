package com.zalmevel.emobile.api.vaildator.group;

/**
 * 更新数据校验组
 */
public interface UpdateGroup {

}
