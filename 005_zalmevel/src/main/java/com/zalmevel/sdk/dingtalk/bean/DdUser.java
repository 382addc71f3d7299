/*
 * Holds one user's profile: ids, name, contact details, title, job number, departments, active
 * flag and avatar. It declares no key annotations and no JSON helpers, so the JSON keys it matches
 * depend on the naming policy of the Gson that reads or writes it.
 */
package com.zalmevel.sdk.dingtalk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户（按接口的下划线命名序列化）
 */
public class DdUser implements Serializable {
    private static final long serialVersionUID = -5696099236344075582L;

    private String userid;
    private String unionid;
    private String name;
    private String mobile;
    private String email;
    private String title;
    private String jobNumber;
    /**
     * One user can list several departments; the ids are Longs like DdDepart's id, and the list is
     * null, not empty, when the key is absent.
     */
    private List<Long> deptIdList;
    /**
     * Boxed: null means the response gave no value, which differs from false.
     */
    private Boolean active;
    private String avatar;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    /**
     * Returns the held list itself, so changes made through it change this user.
     */
    public List<Long> getDeptIdList() {
        return deptIdList;
    }

    public void setDeptIdList(List<Long> deptIdList) {
        this.deptIdList = deptIdList;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
