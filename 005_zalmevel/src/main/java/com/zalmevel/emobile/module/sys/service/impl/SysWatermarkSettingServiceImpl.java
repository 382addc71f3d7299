/*
 * Builds the watermark description sent to a client from a stored setting. An empty map means no
 * watermark: there is no setting, its content is blank, or the client type is not listed.
 * Otherwise the content is split on commas, and each token becomes a content_key/content_val pair.
 * Four tokens are filled from the user or the date, and any other token is shown literally.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysWatermarkSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysWatermarkSettingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class SysWatermarkSettingServiceImpl implements SysWatermarkSettingService {

	@Override
	public Map<String, Object> getClientWatermarkSetting(Integer clientType, SysWatermarkSettingEntity setting, SysBaseUserEntity baseUser, Date date) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		if (setting == null || StringUtils.isBlank(setting.getContent())) {
			return map;
		}
		// A blank client type list applies to all clients. Otherwise the client type's decimal
		// text must equal one entry exactly: "1,3" allows 3 but not 2, and spaces around entries
		// are not trimmed.
		if (StringUtils.isNotBlank(setting.getClientTypes())
				&& !Arrays.asList(setting.getClientTypes().split(",")).contains(String.valueOf(clientType))) {
			return map;
		}
		List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
		for (String item : setting.getContent().split(",")) {
			Map<String, Object> content = new HashMap<String, Object>();
			content.put("content_key", item);
			// The user-based tokens read from baseUser, so it must be non-null whenever the
			// content contains them.
			if ("user_name".equals(item)) {
				content.put("content_val", baseUser.getUserName());
			} else if ("login_id".equals(item)) {
				content.put("content_val", baseUser.getLoginId());
			} else if ("mobile".equals(item)) {
				content.put("content_val", baseUser.getMobile());
			} else if ("date".equals(item)) {
				// The date is formatted as yyyy-MM-dd, using the current time when none is passed.
				content.put("content_val", new SimpleDateFormat("yyyy-MM-dd").format(date == null ? new Date() : date));
			} else {
				content.put("content_val", item);
			}
			contentList.add(content);
		}
		map.put("content_list", contentList);
		return map;
	}
}
