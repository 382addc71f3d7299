/*
 * Request body carrying the whole menu list for the personal page settings, as entity objects.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.module.sys.entity.SysMineSettingEntity;
import java.io.Serializable;
import java.util.List;

/**
 * 我的页面菜单设置参数：整个菜单列表
 */
public class MineSettingListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SysMineSettingEntity> menulist;

	public List<SysMineSettingEntity> getMenulist() {
		return menulist;
	}

	public void setMenulist(List<SysMineSettingEntity> menulist) {
		this.menulist = menulist;
	}

}
