/*
 * Generic CRUD contract that each entity's DAO extends; every method is bound to SQL in that DAO's
 * mapper XML.
 */
package com.zalmevel.emobile.api.dao;

import java.util.List;
import java.util.Map;

/**
 * DAO基础接口，各方法的SQL在对应的mapper XML中（namespace为DAO全名）
 */
public interface BaseDao<T> {

	int save(T t);

	int saveBatch(List<T> list);

	int update(T t);

	int delete(Object id);

	T queryObject(Object id);

	List<T> queryByMap(Map<String, Object> map);

	T queryFirst();
}
