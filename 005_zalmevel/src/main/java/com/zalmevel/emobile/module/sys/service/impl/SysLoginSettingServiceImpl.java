/*
 * Manages the single login-setting row, each base user's device records and their bound state, the
 * group of people that device binding covers, and the one-click login setting. The inherited
 * queryFirst, save and update reach the table through getDao. The admin paths are getLoginSetting,
 * queryDeviceBind, batchDoDindDevice, doDindDevice and updateRight. recordLoginDevice stores a
 * device for a user and can bind it. unbindEarliestDevice frees a slot when the limit is reached.
 * judgeSupportDeviceBindByClientType says whether binding applies to a client type. Every
 * tenant-scoped write uses tenant "1".
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.impl.AbstractBaseServiceImpl;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.sys.dao.SysLoginSettingDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserDeviceRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseuserDeviceEntity;
import com.zalmevel.emobile.module.sys.entity.SysClickLoginSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysLoginSettingService;
import com.zalmevel.emobile.module.sys.vo.DeviceBindQueryVo;
import com.zalmevel.emobile.module.sys.vo.DoBatchDindDeviceVo;
import com.zalmevel.emobile.module.sys.vo.DoDindDeviceVo;
import com.zalmevel.emobile.module.sys.vo.SafeVo;
import com.zalmevel.emobile.module.sys.vo.SysLoginSettingVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 登录设置及设备绑定。设备记录的bindType：1 已绑定，0 未绑定（仅记录）
 */
@Service
public class SysLoginSettingServiceImpl extends AbstractBaseServiceImpl<SysLoginSettingEntity> implements SysLoginSettingService {

	/**
	 * The single tenant used for a new setting row and for every bind-right row.
	 */
	private static final String TENANT_ID = "1";

	@Autowired
	private SysLoginSettingDao loginSettingDao;

	@Override
	public BaseDao<SysLoginSettingEntity> getDao() {
		return loginSettingDao;
	}

	/**
	 * 尚无设置记录时新增
	 */
	@Override
	public int update(SysLoginSettingEntity entity) throws Exception {
		// Callers can always call update: the first call inserts the row with TENANT_ID and
		// returns the save result.
		if (queryFirst() == null) {
			entity.setTenantId(TENANT_ID);
			return save(entity);
		}
		return super.update(entity);
	}

	@Override
	public R getLoginSetting() throws Exception {
		SysLoginSettingEntity setting = queryFirst();
		// The bind-right rows are reshaped into a map by SysViewListUtil.toListMap and returned
		// under "bindright" next to the raw setting.
		Map<String, Object> bindRight = SysViewListUtil.toListMap(loginSettingDao.queryBindRightList(TENANT_ID));
		return R.ok().put("loginSetting", setting).put("bindright", bindRight).put("clickLoginSetting", getClickLoginInfo());
	}

	/**
	 * 客户端登录页所需的登录页样式、欢迎页及隐私设置
	 */
	@Override
	public Map<String, Object> getLoginSettingForClient(Integer clientType, HttpServletRequest request, String baseuserUid) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		SysLoginSettingEntity setting = queryFirst();
		// Without a setting row, the map is empty and has no privacy keys either.
		if (setting == null) {
			return map;
		}
		map.put("login_type", setting.getLoginType());
		map.put("custom_login_page", setting.getCustomLoginPage());
		map.put("login_bg_color", setting.getLoginBgColor());
		map.put("login_bg_img", setting.getLoginBgImg());
		map.put("login_btn_bg_color", setting.getLoginBtnBgColor());
		map.put("login_btn_txt_color", setting.getLoginBtnTxtColor());
		map.put("login_func_txt_color", setting.getLoginFuncTxtColor());
		map.put("login_foot_color", setting.getLoginFootColor());
		map.put("login_foot_txt", setting.getLoginFootTxt());
		map.put("login_logo", setting.getLoginLogo());
		map.put("login_input_color", setting.getLoginInputColor());
		// The welcome image sent to clients is the one given by getCurrentWelcomeImg.
		map.put("welcome_bg_img", setting.getCurrentWelcomeImg());
		map.put("welcome_time", setting.getWelcomeTime());
		map.put("welcome_speech_color", setting.getWelcomeSpeechColor());
		map.put("welcome_speech_txt", setting.getWelcomeSpeechTxt());
		// The privacy keys are merged last, and getPrivacysetting reads the setting row again on
		// its own.
		map.putAll(getPrivacysetting(request));
		return map;
	}

	@Override
	public Map<String, Object> queryDeviceBind(DeviceBindQueryVo vo) throws Exception {
		// The paging defaults match the face-user query: page 1 and size 10, with offset (pagenum
		// - 1) * pagesize.
		int pagenum = vo.getPagenum() == null || vo.getPagenum() < 1 ? 1 : vo.getPagenum();
		int pagesize = vo.getPagesize() == null || vo.getPagesize() < 1 ? 10 : vo.getPagesize();
		String userName = StringUtils.trimToNull(vo.getUser_name());
		String deviceId = StringUtils.trimToNull(vo.getDevice_id());
		String deviceName = StringUtils.trimToNull(vo.getDevice_name());
		// The count and the page query use the same trimmed filters. The binding value is passed
		// through as given.
		int total = loginSettingDao.countDeviceBindHrmUser(userName, deviceId, deviceName, vo.getBinding());
		List<HrmUserEntity> users = loginSettingDao.queryDeviceBindHrmUser(userName, deviceId, deviceName, vo.getBinding(),
				(pagenum - 1) * pagesize, pagesize);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// All devices for the page's users come from one query and are grouped in memory, so the
		// cost is one query plus users × devices comparisons.
		if (users.size() > 0) {
			List<String> baseUserIds = new ArrayList<String>();
			for (HrmUserEntity user : users) {
				baseUserIds.add(user.getBaseUserId());
			}
			List<SysBaseuserDeviceEntity> devices = loginSettingDao.queryDevicesByBaseUserIds(baseUserIds);
			for (HrmUserEntity user : users) {
				List<SysBaseuserDeviceEntity> userDevices = new ArrayList<SysBaseuserDeviceEntity>();
				for (SysBaseuserDeviceEntity device : devices) {
					if (user.getBaseUserId().equals(device.getBaseUserId())) {
						userDevices.add(device);
					}
				}
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("base_user_id", user.getBaseUserId());
				item.put("user_id", user.getId());
				item.put("user_name", user.getUserName());
				// A user with no devices is still listed, with an empty device_list.
				item.put("device_list", userDevices);
				list.add(item);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", total);
		map.put("list", list);
		return map;
	}

	/**
	 * bind_type：1 绑定，0 解绑，-1 删除；有ids时处理所选记录，否则处理符合查询条件的全部记录
	 */
	@Override
	@Transactional
	public R batchDoDindDevice(DoBatchDindDeviceVo vo) throws Exception {
		// The bind type is required, otherwise error 1021 is returned.
		if (vo.getBind_type() == null) {
			return ErrcodeUtil.getR(1021);
		}
		List<String> ids = vo.getIds();
		// Without selected ids, every device row matching the same filters as queryDeviceBind
		// becomes the target.
		if (ids == null || ids.isEmpty()) {
			ids = loginSettingDao.queryBaseUserDevicePK(StringUtils.trimToNull(vo.getUser_name()), StringUtils.trimToNull(vo.getDevice_id()),
					StringUtils.trimToNull(vo.getDevice_name()), vo.getBinding());
		}
		// When nothing matches, count 0 is returned and nothing is written.
		if (ids.isEmpty()) {
			return R.ok().put("count", 0);
		}
		// -1 deletes the rows, and any other value is written as the new bind type. Both run in
		// the method's transaction.
		if (vo.getBind_type() == -1) {
			loginSettingDao.deleteBatchDeviceByBaseUserDevicePK(ids);
		} else {
			loginSettingDao.doBatchDindDeviceByBaseUserDevicePK(ids, vo.getBind_type());
		}
		// count is the number of targeted ids, so 3 selected ids report 3.
		return R.ok().put("count", ids.size());
	}

	@Override
	public List<String> getHasBindDevicesByBaseUserId(String baseUserId, int clientType) throws Exception {
		return loginSettingDao.getHasBindDevicesByBaseUserId(baseUserId, clientType);
	}

	@Override
	public List<SysBaseuserDeviceEntity> getHasBindDeviceEntitiesByBaseUserId(String baseUserId, int clientType) throws Exception {
		return loginSettingDao.getHasBindDeviceEntitiesByBaseUserId(baseUserId, clientType);
	}

	/**
	 * 已绑定设备数达到上限时解绑最早绑定的设备，返回解绑的设备id
	 */
	@Override
	public String unbindEarliestDevice(String baseUserId, SafeVo safeVo, int deviceBindLimit) throws Exception {
		// A null client type is queried as 0.
		List<SysBaseuserDeviceEntity> devices = loginSettingDao.getHasBindDeviceEntitiesByBaseUserId(baseUserId,
				safeVo.getClient_type() == null ? 0 : safeVo.getClient_type());
		// A device is unbound only when the bound count has reached the limit. With limit 2, two
		// bound devices cause one unbind, while one bound device returns null. An empty list
		// returns null for any limit.
		if (devices == null || devices.isEmpty() || devices.size() < deviceBindLimit) {
			return null;
		}
		// The first row in DAO order is treated as the earliest, so the DAO's ordering decides
		// which device is freed.
		SysBaseuserDeviceEntity earliest = devices.get(0);
		// Bind type 0 unbinds the device but keeps its record.
		loginSettingDao.doDindDevice(earliest.getDeviceId(), baseUserId, 0);
		return earliest.getDeviceId();
	}

	/**
	 * 记录登录设备；deviceType 1 同时绑定该设备
	 */
	@Override
	public void recordLoginDevice(SafeVo safeVo, SysBaseUserEntity sysBaseUser, int deviceType) throws Exception {
		// Without a device id, nothing is recorded.
		if (safeVo == null || sysBaseUser == null || StringUtils.isBlank(safeVo.getDevice_id())) {
			return;
		}
		SysBaseuserDeviceEntity device = loginSettingDao.getLoginDeviceByUserIdandDeviceId(sysBaseUser.getId(), safeVo.getDevice_id());
		boolean isNew = device == null;
		if (isNew) {
			device = new SysBaseuserDeviceEntity();
			device.setId(IdUtils.getUuidByJdk(true));
			device.setBaseUserId(sysBaseUser.getId());
			device.setDeviceId(safeVo.getDevice_id());
			// New device records start unbound.
			device.setBindType(0);
			device.setCreateTime(new Date());
		}
		// The device name, client type, OS version and client version are refreshed on every
		// login.
		device.setDeviceName(safeVo.getClient_model());
		device.setClientType(safeVo.getClient_type());
		device.setOsVersion(safeVo.getOs_version());
		device.setClientVersion(safeVo.getClient_version());
		// Only deviceType 1 binds. Other values never unbind a device that is already bound.
		if (deviceType == 1) {
			device.setBindType(1);
		}
		device.setUpdateTime(new Date());
		if (isNew) {
			loginSettingDao.saveLoginDevice(device);
		} else {
			loginSettingDao.updateLoginDevice(device);
		}
	}

	/**
	 * bind_type：1 绑定，0 解绑，-1 删除
	 */
	@Override
	public R doDindDevice(DoDindDeviceVo vo) throws Exception {
		// The device id, base user id and bind type are all required, otherwise error 1021 is
		// returned.
		if (StringUtils.isBlank(vo.getDevice_id()) || StringUtils.isBlank(vo.getBase_user_id()) || vo.getBind_type() == null) {
			return ErrcodeUtil.getR(1021);
		}
		if (vo.getBind_type() == -1) {
			loginSettingDao.deleteDevice(vo.getDevice_id(), vo.getBase_user_id());
		} else {
			loginSettingDao.doDindDevice(vo.getDevice_id(), vo.getBase_user_id(), vo.getBind_type());
		}
		return R.ok();
	}

	@Override
	public Map<String, Object> getPrivacysetting(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			SysLoginSettingEntity setting = queryFirst();
			// Privacy is on only when the flag is exactly 1. Otherwise the map holds just
			// privacy_enable_login = 0.
			if (setting != null && new Integer(1).equals(setting.getPrivacyEnableLogin())) {
				map.put("privacy_enable_login", 1);
				map.put("privacy_login_txt", setting.getPrivacyLoginTxt());
				map.put("privacy_login_link", setting.getPrivacyLoginLink());
				map.put("privacy_login_color", setting.getPrivacyLoginColor());
				map.put("privacy_login_tips", setting.getPrivacyLoginTips());
				map.put("privacy_login_check", setting.getPrivacyLoginCheck());
				map.put("privacy_login_default", setting.getPrivacyLoginDefault());
				map.put("privacy_enable_about", setting.getPrivacyEnableAbout());
				map.put("privacy_about_txt", setting.getPrivacyAboutTxt());
				map.put("privacy_about_link", setting.getPrivacyAboutLink());
			} else {
				map.put("privacy_enable_login", 0);
			}
		} catch (Exception e) {
			map.put("privacy_enable_login", 0);
		}
		return map;
	}

	@Override
	public Integer getDeviceCountByDeviceId(String deviceId) throws Exception {
		return loginSettingDao.getDeviceCountByDeviceId(deviceId);
	}

	/**
	 * 替换设备绑定的人员范围（userlist、partylist、taglist、deptlist）
	 */
	@Override
	@Transactional
	public R updateRight(SysLoginSettingVo vo) throws Exception {
		// A null enable_device_bind leaves the stored range untouched.
		if (vo.getEnable_device_bind() == null) {
			return R.ok();
		}
		List<SysBaseUserDeviceRightEntity> rights = SysViewListUtil.toViewList(vo.getUserlist(), vo.getPartylist(), vo.getTaglist(),
				vo.getDeptlist(), TENANT_ID, SysBaseUserDeviceRightEntity::new);
		// Delete then insert in one transaction replaces the whole range. Empty lists leave no
		// rows.
		loginSettingDao.deleteBindRightByTenantId(TENANT_ID);
		if (rights.size() > 0) {
			loginSettingDao.saveBindRight(rights);
		}
		return R.ok();
	}

	/**
	 * 参数为租户id
	 */
	@Override
	public List<SysBaseUserDeviceRightEntity> queryBindRightList(String tenantId) throws Exception {
		return loginSettingDao.queryBindRightList(tenantId);
	}

	@Override
	public void releaseDeviceIdByQuit() throws Exception {
		loginSettingDao.releaseDeviceIdByQuit();
	}

	@Override
	public SysClickLoginSettingEntity getClickLoginInfo() throws Exception {
		return loginSettingDao.getClickLoginInfo();
	}

	@Override
	public void setClickLoginSetting(SysLoginSettingVo vo) throws Exception {
		SysClickLoginSettingEntity entity = new SysClickLoginSettingEntity();
		// A fixed id of "1" keeps a single click-login record.
		entity.setId("1");
		entity.setEnable(vo.getClick_login_enable());
		entity.setAndroidAppid(vo.getAndroid_appid());
		entity.setAndroidSecert(vo.getAndroid_secert());
		entity.setIosAppid(vo.getIos_appid());
		entity.setIosSecert(vo.getIos_secert());
		loginSettingDao.setClickLoginSetting(entity);
	}

	/**
	 * 设备绑定只对移动客户端（clientType 2 iOS、3 Android、6 鸿蒙）生效
	 */
	@Override
	public boolean judgeSupportDeviceBindByClientType(int clientType) {
		// Any other value, such as 1, returns false.
		return clientType == 2 || clientType == 3 || clientType == 6;
	}
}
