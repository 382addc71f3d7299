package com.zalmevel.emobile.api.vaildator.group;

/**
 * 新增数据校验组
 */
public interface AddGroup {

}
