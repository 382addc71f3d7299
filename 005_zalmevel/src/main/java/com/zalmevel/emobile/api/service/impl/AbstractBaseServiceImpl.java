/*
 * Base service that implements every BaseService method by calling the same method on the DAO
 * returned by the subclass's getDao. Each call asks getDao again, so the subclass may return an
 * injected field. Only saveBatch adds logic of its own.
 */
package com.zalmevel.emobile.api.service.impl;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.BaseService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务基础实现，委托给子类提供的DAO
 */
public abstract class AbstractBaseServiceImpl<T> implements BaseService<T> {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Called once per operation; returning null makes every operation throw NullPointerException.
	 */
	public abstract BaseDao<T> getDao();

	@Override
	public int save(T t) throws Exception {
		return getDao().save(t);
	}

	@Override
	public int saveBatch(List<T> list) throws Exception {
		// Null or empty input returns 0 without reaching the DAO, so the batch SQL never gets an
		// empty list.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		return getDao().saveBatch(list);
	}

	@Override
	public int update(T t) throws Exception {
		return getDao().update(t);
	}

	@Override
	public int delete(Object id) throws Exception {
		return getDao().delete(id);
	}

	@Override
	public T queryObject(Object id) throws Exception {
		return getDao().queryObject(id);
	}

	@Override
	public List<T> queryByMap(Map<String, Object> map) throws Exception {
		return getDao().queryByMap(map);
	}

	@Override
	public T queryFirst() throws Exception {
		return getDao().queryFirst();
	}
}
