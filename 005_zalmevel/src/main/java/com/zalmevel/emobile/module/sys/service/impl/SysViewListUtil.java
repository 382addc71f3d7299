/*
 * Converts four id arrays into range records and back. toViewList builds one record per non-null
 * id, with a type from 1 to 4 set by the array's position. toListMap sorts stored records into
 * four lists keyed by the request names.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.sys.entity.SysCreateViewEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * 人员范围（人员1、部门含下级2、标签3、部门4）与数组参数的互转
 */
class SysViewListUtil {

	/**
	 * 四个数组转为范围记录，空数组不产生记录
	 */
	static <T extends SysCreateViewEntity> List<T> toViewList(Object[] userlist, Object[] partylist, Object[] taglist,
			Object[] deptlist, String tenantId, Supplier<T> creator) {
		List<T> list = new ArrayList<T>();
		// The order of this array fixes the stored type: userlist 1, partylist 2, taglist 3,
		// deptlist 4.
		Object[][] arrays = { userlist, partylist, taglist, deptlist };
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] == null) {
				continue;
			}
			for (Object id : arrays[i]) {
				if (id == null) {
					continue;
				}
				T view = creator.get();
				view.setHrmDataId(String.valueOf(id));
				// For example, ids in partylist sit at index 1, so they are stored with type 2.
				view.setHrmDataType(i + 1);
				view.setStatus(1);
				view.setTenantId(tenantId);
				list.add(view);
			}
		}
		return list;
	}

	/**
	 * 范围记录转为userlist、partylist、taglist、deptlist四个列表
	 */
	static Map<String, Object> toListMap(List<? extends SysCreateViewEntity> viewList) {
		String[] keys = { "userlist", "partylist", "taglist", "deptlist" };
		Map<String, Object> map = new HashMap<String, Object>();
		List<List<String>> lists = new ArrayList<List<String>>();
		for (String key : keys) {
			List<String> ids = new ArrayList<String>();
			lists.add(ids);
			map.put(key, ids);
		}
		if (viewList != null) {
			for (SysCreateViewEntity view : viewList) {
				Integer type = view.getHrmDataType();
				// Records with a missing or out-of-range type are skipped. All four keys are
				// present even when the input is null or empty.
				if (type != null && type >= 1 && type <= 4) {
					lists.get(type - 1).add(view.getHrmDataId());
				}
			}
		}
		return map;
	}
}
