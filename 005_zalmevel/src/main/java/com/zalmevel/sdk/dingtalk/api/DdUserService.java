/*
 * Declares user-directory operations. These cover reading a user or a department's members,
 * mapping a unionid to a userId, creating, updating and deleting users, disabling or enabling
 * multi-organisation accounts, and managing roles. Most calls take either a DdUser bean or a raw
 * JsonObject body, and all of them report failure through DdErrorException. The three
 * role-assignment calls return an R value, while the other writes return void or a created user
 * ID.
 */
package com.zalmevel.sdk.dingtalk.api;

import com.google.gson.JsonObject;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.cp.api.bean.CpDdRoleGroup;
import com.zalmevel.sdk.dingtalk.bean.DdUser;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

/**
 * Both listByDepartment overloads page with an Integer offset, and the four-argument one adds a
 * primitive boolean protObj that filters the returned objects. The role queries page differently:
 * getRoleList takes a size and an offset, and getRoleUserIdList takes a Long roleId plus the same
 * pair. delete is varargs, so it accepts one userId, many, or none at all. addDdRole takes a
 * single userId and a single roleId. addrolesforemps and removerolesforemps take userIds and
 * roleIds as single Strings rather than lists.
 */
public interface DdUserService {

    /**
     * userId get user
     *
     * @param userId
     * @return DdUser
     **/
    DdUser get(String userId) throws DdErrorException;

    /**
     * 获取部门成员
     *
     * @param departmentId 部门id
     * @param fetchChild   是否递归部门的全部成员
     * @param offset       偏移量
     * @return java.util.List<DdUser>
     **/
    List<DdUser> listByDepartment(Long departmentId, Boolean fetchChild, Integer offset) throws DdErrorException;

    /**
     * 获取部门成员
     *
     * @param departmentId 部门id
     * @param fetchChild   是否递归部门的全部成员
     * @param offset       偏移量
     * @param protObj      true  返回对象过滤
     * @return java.util.List<DdUser>
     */
    List<DdUser> listByDepartment(Long departmentId, Boolean fetchChild, Integer offset, boolean protObj) throws DdErrorException;

    /**
     * unionid(openid) 到 userId转换接口
     *
     * @param unionid unionid
     * @return String userId
     **/
    String unionIdToUserId(String unionid) throws DdErrorException;

    /**
     * 创建用户
     * @param user user
     * @return 用户ID
     **/
    String create(DdUser user) throws DdErrorException;

    /**
     * 创建用户 多组织权限控制.
     *
     * @param body body
     * @return 用户ID
     **/
    String multiOrgPermissions(JsonObject body) throws DdErrorException;

    /**
     * 修改用户
     * @param user user
     * @return void
     **/
    void update(DdUser user) throws DdErrorException;

    /**
     * 修改用户岗位. 单独接口altMultiOrgDismissionInfo
     * @param body body
     * @return void
     **/
    void updatePosition(JsonObject body) throws DdErrorException;

    /**
     * 修改智能办公相关信息. 单独接口updateSmartwork
     *
     * @param body body
     * @return void
     **/
    void updateSmartwork(JsonObject body) throws DdErrorException;

    /**
     * 修改用户部门. 单独接口updateDeptInfo
     *
     * @param body body
     * @return void
     **/
    void updateDeptment(JsonObject body) throws DdErrorException;

    /**
     * 删除用户
     *
     * @param userIds userIds
     **/
    void delete(String... userIds) throws DdErrorException;

    /**
     * 通过 userId 注销用户多组织.
     *
     * @param userId userId
     **/
    void disableOrgAccounts(String userId) throws DdErrorException;

    /**
     * 通过 userId 还原用户多组织.
     *
     * @param userId userId
     **/
    void enableOrgAccounts(String userId) throws DdErrorException;

    /**
     * 获取角色列表.
     * @param size 表示分页查询的每一页角色列表的大小.
     * @param offset 表示从offset+1条数据开始读,与size共同形成一个角色集合.
     * @return
     * @throws DdErrorException
     */
    List<CpDdRoleGroup> getRoleList(Integer size, Integer offset) throws DdErrorException;

    /**
     * 根据roleId 获取用户列表.
     * @param roleId
     * @return
     * @throws DdErrorException
     */
    List<String>  getRoleUserIdList(Long roleId, Integer size, Integer offset) throws DdErrorException;

    /**
     * 为员工设置角色
     * @param userId 员工id
     * @return
     */
    public R addDdRole(String userId, String roleId) throws DdErrorException;

    /**
     * 为一批员工批量设置角色
     * 不支持删除一个员工的角色，该接口只是添加关系
     */
    public R addrolesforemps(String userIds, String roleIds) throws DdErrorException;

    /**
     * 移除某个员工在单个角色中的身份
     */
    public R removerolesforemps(String userIds, String roleIds) throws DdErrorException;
}
