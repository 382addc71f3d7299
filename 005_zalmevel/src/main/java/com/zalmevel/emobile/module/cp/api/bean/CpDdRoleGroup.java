/*
 * Role group bean holding a group id, a name and the roles in the group, each role with its own id
 * and name; both levels are Serializable with fixed version ids.
 */
package com.zalmevel.emobile.module.cp.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description:钉钉角色组（role/list 的 list 元素）
 */
public class CpDdRoleGroup implements Serializable {
    private static final long serialVersionUID = 1484950458312052937L;

    private Long groupId;
    private String name;
    /**
     * May be null when unset; the getter returns the stored list itself.
     */
    private List<Role> roles;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }
    /**
     * Static nested, so a Role can be created without a CpDdRoleGroup instance.
     */
    public static class Role implements Serializable {
        private static final long serialVersionUID = -6212834733437009557L;

        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
