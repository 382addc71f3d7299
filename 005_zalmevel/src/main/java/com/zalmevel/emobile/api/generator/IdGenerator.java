/*
 * Produces primary keys of type T for new entities.
 */
package com.zalmevel.emobile.api.generator;

/**
 * 主键生成器
 */
public interface IdGenerator<T> {

	T generateId();
}
