/*
 * Declares department operations: listing the sub-departments of an id, fetching one department,
 * and creating, updating and deleting departments. Every call reports failure through
 * DdErrorException.
 */
package com.zalmevel.sdk.dingtalk.api;

import com.zalmevel.sdk.dingtalk.bean.DdDepart;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

public interface DdDepartmentService {

    /**
     * 获取该部门的下部门列表
     *
     * @param id    部门id
     * @return java.util.List<com.zalmevel.sdk.dingtalk.bean.DdDepart>
     **/
    List<DdDepart> list(Long id) throws DdErrorException;

    /**
     * departmentId get depart
     *
     * @param departmentId departmantId
     * @return DdDepart
     **/
    DdDepart get(Long departmentId) throws DdErrorException;

    /**
     * Takes the whole DdDepart and returns a Long; update takes the same bean, while get and
     * delete take only a Long id.
     */
    Long create(DdDepart depart) throws DdErrorException;

    void update(DdDepart depart) throws DdErrorException;

    void delete(Long id) throws DdErrorException;

}
