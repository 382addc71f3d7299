/*
 * Maps one department, with its id, name, parent id and sort order, from response JSON.
 */
package com.zalmevel.sdk.dingtalk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 部门
 */
public class DdDepart implements Serializable {
    private static final long serialVersionUID = -5116357225785787400L;

    /**
     * The JSON key dept_id fills id; the other three fields rely on the reading Gson's own naming,
     * since they carry no annotation.
     */
    @SerializedName("dept_id")
    private Long id;
    private String name;
    private Long parentId;
    private Long order;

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

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }
}
