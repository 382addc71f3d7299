/*
 * Spring component that supplies string primary keys by delegating to IdUtils.getUuidByJdk.
 */
package com.zalmevel.emobile.api.generator;

import com.zalmevel.emobile.common.util.IdUtils;

import org.springframework.stereotype.Component;

/**
 * 生成32位无连字符的uuid字符串主键
 */
@Component
public class UuidIdGenerator implements IdGenerator<String> {

	@Override
	public String generateId() {
		return IdUtils.getUuidByJdk(true);
	}
}
