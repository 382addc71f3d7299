/*
 * CRUD operations for services, matching BaseDao one for one; each method may throw any checked
 * exception.
 */
package com.zalmevel.emobile.api.service;

import java.util.List;
import java.util.Map;

/**
 * 服务基础接口
 */
public interface BaseService<T> {

	int save(T t) throws Exception;

	int saveBatch(List<T> list) throws Exception;

	int update(T t) throws Exception;

	int delete(Object id) throws Exception;

	T queryObject(Object id) throws Exception;

	List<T> queryByMap(Map<String, Object> map) throws Exception;

	T queryFirst() throws Exception;
}
