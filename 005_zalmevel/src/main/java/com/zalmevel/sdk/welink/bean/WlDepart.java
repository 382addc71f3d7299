/*
 * Holds one department record as a plain serializable bean and converts it to and from JSON with
 * the Gson instance from WlGsonBuilder. Every field is reached only through its getter and setter;
 * fromJson fills a new instance from a JSON string, and toJson writes the current field values
 * back out. No field is checked or derived, so what is stored is exactly what was parsed or set.
 */
package com.zalmevel.sdk.welink.bean;

import com.zalmevel.sdk.welink.util.json.WlGsonBuilder;

import java.io.Serializable;

/**
 * 部门
 */
public class WlDepart implements Serializable {
    /**
     * Fixed so that serialized instances stay readable as long as the field layout stays
     * compatible; Gson skips static fields by default, so this value never appears in the JSON.
     */
    private static final long serialVersionUID = 6501979628419232597L;

    /**
     * 部门编号
     */
    private String deptCode;
    /**
     * 中文名称
     */
    private String deptNameCn;

    /**
     * 英文名称
     */
    private String deptNameEn;

    /**
     * 上级部门编号
     */
    private String parentCode;

    /**
     * 部门层级
     */
    private String deptLevel;

    /**
     * 排序号
     */
    private String orderNo;

    /**
     * 有没有下一层子部门
     */
    private int hasChildDept;

    /**
     * 部门状态
     */
    private String valid;

    /**
     * 部门可见范围
     */
    private Integer visibleRange;

    /**
     * 获取部门可见范围
     */
    public Integer getVisibleRange() {
        // Boxed Integer, so it stays null when the JSON has no such key, unlike the primitive
        // hasChildDept.
        return visibleRange;
    }

    /**
     * 设置部门可见范围
     */
    public void setVisibleRange(Integer visibleRange) {
        this.visibleRange = visibleRange;
    }

    /**
     * Static, so it is not a bean property of an instance; it only returns the constant above.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * 获取部门编号
     */
    public String getDeptCode() {
        return deptCode;
    }

    /**
     * 设置部门编号
     */
    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    /**
     * 获取中文名称
     */
    public String getDeptNameCn() {
        return deptNameCn;
    }

    /**
     * 设置中文名称
     */
    public void setDeptNameCn(String deptNameCn) {
        this.deptNameCn = deptNameCn;
    }

    /**
     * 获取英文名称
     */
    public String getDeptNameEn() {
        return deptNameEn;
    }

    /**
     * 设置英文名称
     */
    public void setDeptNameEn(String deptNameEn) {
        this.deptNameEn = deptNameEn;
    }

    /**
     * 获取上级部门编号
     */
    public String getParentCode() {
        return parentCode;
    }

    /**
     * 设置上级部门编号
     */
    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    /**
     * 获取部门层级
     */
    public String getDeptLevel() {
        return deptLevel;
    }

    /**
     * 设置部门层级
     */
    public void setDeptLevel(String deptLevel) {
        this.deptLevel = deptLevel;
    }

    /**
     * 获取排序号
     */
    public String getOrderNo() {
        return orderNo;
    }

    /**
     * 设置排序号
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * 获取有没有下一层子部门
     */
    public int getHasChildDept() {
        // Primitive int, so an unset value or a missing JSON key reads as 0 and cannot be told
        // apart from an explicit 0.
        return hasChildDept;
    }

    /**
     * 设置有没有下一层子部门
     */
    public void setHasChildDept(int hasChildDept) {
        this.hasChildDept = hasChildDept;
    }

    /**
     * 获取部门状态
     */
    public String getValid() {
        return valid;
    }

    /**
     * 设置部门状态
     */
    public void setValid(String valid) {
        this.valid = valid;
    }

    /**
     * JSON转对象
     */
    public static WlDepart fromJson(String json) {
        // Builds a fresh Gson on each call; a null string gives null, and malformed JSON makes
        // Gson throw a JsonSyntaxException instead of returning an object.
        return WlGsonBuilder.create().fromJson(json, WlDepart.class);
    }

    /**
     * 对象转JSON
     */
    public String toJson() {
        // Uses the same builder as fromJson, so both directions share one field mapping and
        // round-trip the same keys.
        return WlGsonBuilder.create().toJson(this);
    }

}
