/*
 * Keeps one face-login setting row and one face record per base user, which stores the avatar
 * media id. At login it decides whether face login applies. save and get work on the first setting
 * row. setFaceUsers and deleteFaceSet maintain the user records, and queryFaceUsers pages through
 * them. judgeNeedFaceLogin checks the setting's enabled flag, then its client type list, then the
 * user's face record, in that order.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.sys.dao.SysFaceSettingDao;
import com.zalmevel.emobile.module.sys.entity.SysFaceSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysFaceUserEntity;
import com.zalmevel.emobile.module.sys.service.SysFaceSettingService;
import com.zalmevel.emobile.module.sys.vo.SysFaceSettingVo;
import com.zalmevel.emobile.module.sys.vo.SysFaceUserQueryVo;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysFaceSettingServiceImpl implements SysFaceSettingService {

	@Autowired
	private SysFaceSettingDao faceSettingDao;

	@Override
	public R save(SysFaceSettingVo vo) throws Exception {
		// Only the first setting row is used: it is updated in place, or created with tenant "1"
		// when none exists.
		SysFaceSettingEntity setting = faceSettingDao.queryFirst();
		boolean isNew = setting == null;
		if (isNew) {
			setting = new SysFaceSettingEntity();
			setting.setTenantId("1");
		}
		setting.setEnabled(vo.getEnabled());
		setting.setClientTypes(vo.getClient_types());
		setting.setAuthKeyId(vo.getAuth_key_id());
		// The update time is stamped on both the insert path and the update path.
		setting.setUpdateTime(new Date());
		if (isNew) {
			faceSettingDao.save(setting);
		} else {
			faceSettingDao.update(setting);
		}
		return R.ok();
	}

	@Override
	public R get() throws Exception {
		SysFaceSettingEntity setting = faceSettingDao.queryFirst();
		Map<String, Object> map = new HashMap<String, Object>();
		// With no setting row, enabled is reported as 0 and the other keys as null, so the client
		// always receives the same three keys.
		map.put("enabled", setting == null ? 0 : setting.getEnabled());
		map.put("client_types", setting == null ? null : setting.getClientTypes());
		map.put("auth_key_id", setting == null ? null : setting.getAuthKeyId());
		return R.ok().put("faceSetting", map);
	}

	@Override
	public R queryFaceUsers(SysFaceUserQueryVo vo) throws Exception {
		// A null or sub-1 page number becomes 1, and a null or sub-1 page size becomes 10. The
		// offset is (pagenum - 1) * pagesize, so page 3 with size 20 gives offset 40.
		int pagenum = vo.getPagenum() == null || vo.getPagenum() < 1 ? 1 : vo.getPagenum();
		int pagesize = vo.getPagesize() == null || vo.getPagesize() < 1 ? 10 : vo.getPagesize();
		// A blank keyword is passed to both the count and the list query as null.
		String keyword = StringUtils.trimToNull(vo.getKeyword());
		return R.ok().put("total", faceSettingDao.countFaceUsers(keyword))
				.put("list", faceSettingDao.queryFaceUsers(keyword, (pagenum - 1) * pagesize, pagesize));
	}

	@Override
	public R setFaceUsers(String baseUserId, String avatarMediaid) throws Exception {
		// Both the user id and the media id are required, otherwise error 1021 is returned.
		if (StringUtils.isBlank(baseUserId) || StringUtils.isBlank(avatarMediaid)) {
			return ErrcodeUtil.getR(1021);
		}
		SysFaceUserEntity faceUser = faceSettingDao.getFaceUser(baseUserId);
		if (faceUser == null) {
			faceUser = new SysFaceUserEntity();
			faceUser.setBaseUserId(baseUserId);
			faceUser.setAvatarMediaid(avatarMediaid);
			faceUser.setCreateTime(new Date());
			faceSettingDao.saveFaceUser(faceUser);
		} else {
			faceUser.setAvatarMediaid(avatarMediaid);
			// The create time is reset on update too, so it holds the moment the avatar was last
			// set.
			faceUser.setCreateTime(new Date());
			faceSettingDao.updateFaceUser(faceUser);
		}
		return R.ok();
	}

	@Override
	public R deleteFaceSet(String baseUserId) throws Exception {
		faceSettingDao.deleteFaceUser(baseUserId);
		return R.ok();
	}

	@Override
	public Map<String, Object> judgeNeedFaceLogin(String baseUserId, String accessToken, HttpServletRequest request) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// face_login starts at 0 and is returned unchanged whenever any check below fails.
		map.put("face_login", 0);
		SysFaceSettingEntity setting = faceSettingDao.queryFirst();
		// Only an enabled value exactly equal to 1 turns the check on; null or any other value
		// leaves face login off.
		if (setting == null || !new Integer(1).equals(setting.getEnabled())) {
			return map;
		}
		// The request's client type, as text, must appear in the comma-separated list. A blank
		// list allows every client. With list "2,3", client 3 passes. Entries are not trimmed, so
		// " 3" would not match.
		String clientType = String.valueOf(WebUtils.getClientType(request, 2));
		if (StringUtils.isNotBlank(setting.getClientTypes())
				&& !Arrays.asList(setting.getClientTypes().split(",")).contains(clientType)) {
			return map;
		}
		SysFaceUserEntity faceUser = faceSettingDao.getFaceUser(baseUserId);
		// face_mediaid is added only when the user has a face record.
		if (faceUser != null) {
			map.put("face_login", 1);
			map.put("face_mediaid", faceUser.getAvatarMediaid());
		}
		return map;
	}
}
