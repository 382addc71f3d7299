/*
 * A mutable bean extending BaseEntity that holds one client theme's own settings: target client,
 * name, colour tags, device type, sort order, navigation bar colours and text flag, visibility,
 * default flag, child navigation entries, and an optional lock period. Every accessor stores or
 * returns the field unchanged, with no conversion or validation.
 */
package com.zalmevel.emobile.module.setting.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

import java.util.Date;
import java.util.List;

/**
* 从通用信息字段中分离出的主题class
* 
 *
 */
public class SettingClientsetThemeBaseEntity extends BaseEntity{
 
	/**
	 * A fixed serialVersionUID keeps already-serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 8967212380381050579L;
	
	/**
     * 适用客户端
     * 0表示公共主题,1表示PC端应用,2表示手机端应用,3表示平板应用
     */
    private int clientType;
    /**
     * 主题名称
     */
    private String themeName;
    /**
     * 配色标签
     * 每个标签用,隔开
     */
    private String otherTag;
    /**
     * 适用的机型（1：窄屏 2：宽屏 3：通用）
     */
    private Integer deviceType;
    /**
     * 主题排序
     */
    private Double showorder;
    /**
     * 导航条区域背景颜色
     */
    private String navBgcolor;
    /**
     * 默认tab文字颜色
     */
	private String navTextcolorDefault;
	/**
	 * 选中tab文字颜色
	 */
	private String navTextcolorSelected;
	/**
	 * 是否显示文字
	 * 1表示显示,0表示不显示
	 */
	private int navShowtext;
	/**
	 * 客户端设置页面是否显示本主题
	 *  0隐藏,1显示,2管理员可见
	 */
	private Integer showType;
	/**
	 * 是否默认主题
	 * 默认主题的该字段为1,其余为0
	 */
	private int isdefault;
	/**
	 * 导航条子级
	 */
	private List<SettingClientsetThemeNavEntity> navList;
	/**
     * 是否启用锁定主题
     */
	private Integer lockTheme;
	 /**
     * 锁定主题生效日期
     */
	private Date lockThemeStartTime;
	/**
     * 锁定主题结束日期
     */
	private Date lockThemeEndTime;
	
    /**
     * clientType is a primitive int, so a theme that never sets it reads 0, the public-theme value
     * in the field comment.
     */
    public int getClientType() {
		return clientType;
	}
	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
	public String getNavBgcolor() {
		return navBgcolor;
	}
	public void setNavBgcolor(String navBgcolor) {
		this.navBgcolor = navBgcolor;
	}
	public String getNavTextcolorDefault() {
		return navTextcolorDefault;
	}
	public void setNavTextcolorDefault(String navTextcolorDefault) {
		this.navTextcolorDefault = navTextcolorDefault;
	}
	public String getNavTextcolorSelected() {
		return navTextcolorSelected;
	}
	public void setNavTextcolorSelected(String navTextcolorSelected) {
		this.navTextcolorSelected = navTextcolorSelected;
	}
	/**
	 * As a primitive, navShowtext defaults to 0, meaning the text is not shown.
	 */
	public int getNavShowtext() {
		return navShowtext;
	}
	public void setNavShowtext(int navShowtext) {
		this.navShowtext = navShowtext;
	}
	public String getThemeName() {
		return themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	/**
	 * Returns the stored list instance itself, so a caller adding or removing entries changes this
	 * entity.
	 */
	public List<SettingClientsetThemeNavEntity> getNavList() {
		return navList;
	}
	public void setNavList(List<SettingClientsetThemeNavEntity> navList) {
		this.navList = navList;
	}
	/**
	 * isdefault is primitive and defaults to 0, so a new instance counts as a non-default theme
	 * until set to 1.
	 */
	public int getIsdefault() {
		return isdefault;
	}
	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}
	/**
	 * Unlike the int flags, showType is an Integer and may be null; unboxing it without a check
	 * throws NullPointerException.
	 */
	public Integer getShowType() {
		return showType;
	}
	public void setShowType(Integer showType) {
		this.showType = showType;
	}
	public String getOtherTag() {
		return otherTag;
	}
	public void setOtherTag(String otherTag) {
		this.otherTag = otherTag;
	}
	public Double getShoworder() {
		return showorder;
	}
	public void setShoworder(Double showorder) {
		this.showorder = showorder;
	}
	/**
	 * lockTheme is also a nullable Integer, so an unset lock state reads null rather than 0.
	 */
	public Integer getLockTheme() {
		return lockTheme;
	}
	public void setLockTheme(Integer lockTheme) {
		this.lockTheme = lockTheme;
	}
	/**
	 * The Date objects are kept and returned as the same references, so mutating one outside
	 * changes this entity's lock period.
	 */
	public Date getLockThemeStartTime() {
		return lockThemeStartTime;
	}
	public void setLockThemeStartTime(Date lockThemeStartTime) {
		this.lockThemeStartTime = lockThemeStartTime;
	}
	public Date getLockThemeEndTime() {
		return lockThemeEndTime;
	}
	public void setLockThemeEndTime(Date lockThemeEndTime) {
		this.lockThemeEndTime = lockThemeEndTime;
	}
	/**
	 * Per the field comment, values are 1 for narrow, 2 for wide and 3 for both; it may be null
	 * when unset.
	 */
	public Integer getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}
}
