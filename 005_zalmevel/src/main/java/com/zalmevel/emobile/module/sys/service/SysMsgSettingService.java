/*
 * Declares message-setting operations over SysMsgSettingEntity, extending BaseService. Group
 * creation, ding creation and push each have three methods. An update takes a Vo, a
 * getXxxViewEntity lookup takes an id and returns a list, and a getXxxView takes such a list with
 * a base user uid and returns a map, so the lookup's output is the map builder's input. Group
 * number limits, chat file limits and file upload limits each have list, create, update and delete
 * methods returning R, plus a single-value getter.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysChatFileLimitEntity;
import com.zalmevel.emobile.module.sys.entity.SysGroupNumberLimitEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgCreateDingViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgCreateGroupViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgPushViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingExtEntity;
import com.zalmevel.emobile.module.sys.vo.SysChatFileLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysFileUploadLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysGroupNumberLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgCreateDingViewVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgCreateGroupViewVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgPushViewVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgSettingExtVo;
import com.zalmevel.emobile.module.urlmapping.vo.AddSysUrlMappingVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface SysMsgSettingService extends BaseService<SysMsgSettingEntity>{

	/**
	 * Takes the setting entity with two lists of AddSysUrlMappingVo, dirs and filterTextFiles, and
	 * reports the outcome as a boolean.
	 */
	boolean updateBaseMsgSetting(SysMsgSettingEntity entity, List<AddSysUrlMappingVo> dirs,
			List<AddSysUrlMappingVo> filterTextFiles) throws Exception;
	
	void setJCEcology2DefaultConfigIfUnConfig(String baseConfig)throws Exception;
	
	R updateCreateGroupView(SysMsgCreateGroupViewVo sysMsgCreateGroupViewVo)throws Exception;
	
	R updateCreateDingView(SysMsgCreateDingViewVo sysMsgCreateDingViewVo)throws Exception;
	
	R updatePushView(SysMsgPushViewVo sysMsgPushViewVo)throws Exception;
	
	Map<String, Object> getCreateGroupView(List<SysMsgCreateGroupViewEntity> createGroupViewEntityList, String baseUserUid)throws Exception;

	Map<String, Object> getCreateDingView(List<SysMsgCreateDingViewEntity> sysMsgCreateDingViewEntityList, String baseUserUid)throws Exception;

	Map<String, Object> getPushView(List<SysMsgPushViewEntity> sysMsgPushViewEntityList, String baseUserUid)throws Exception;

	List<SysMsgCreateGroupViewEntity> getCreateGroupViewEntity(String id)throws Exception;

	List<SysMsgCreateDingViewEntity> getCreateDingViewEntity(String id)throws Exception;

	List<SysMsgPushViewEntity> getPushViewEntity(String id)throws Exception;

	/**
	 * The isBaseUserEnable checks return int rather than boolean and declare no checked exception;
	 * the chat variant also takes the setting entity and an Integer level.
	 */
	int isBaseUserEnableCreateGroup(String baseUserUid);

	int isBaseUserEnableCreateDing(String baseUserUid);

	int isBaseUserEnableCreateChat(String baseUserUid,SysMsgSettingEntity settingEntity,Integer level);

	R groupNumberLimitList(String configUid)throws Exception;

	/**
	 * Create takes a config uid while update takes the record uid, and delete takes both.
	 */
	R groupNumberLimitCreate(SysGroupNumberLimitVo sysGroupNumberLimitVo, HttpServletRequest request,SysBaseUserEntity curryBaseUser, String configUid)throws Exception;

	R groupNumberLimitUpdate(SysGroupNumberLimitVo sysGroupNumberLimitVo, HttpServletRequest request,SysBaseUserEntity curryBaseUser, String uid)throws Exception;

	R groupNumberLimitDelete(String uid, String configUid)throws Exception;

	/**
	 * Returns a boxed Integer; unboxing a null result into an int throws NullPointerException.
	 */
	Integer getGroupNumberLimit(String type, String configUid)throws Exception;

	SysGroupNumberLimitEntity getGroupNumberLimitEntity(String id,String mode)throws Exception;

	R chatFileLimitCreate(SysChatFileLimitVo sysChatFileLimitVo, HttpServletRequest request,SysBaseUserEntity curryBaseUser, String uid)throws Exception;

	/**
	 * Unlike create and update, delete takes a mode string and no acting user.
	 */
	R chatFileLimitDelete(String uid, HttpServletRequest request, String mode)throws Exception;

	R chatFileLimitUpdate(SysChatFileLimitVo sysChatFileLimitVo, HttpServletRequest request,SysBaseUserEntity curryBaseUser, String uid)throws Exception;

	R chatFileLimitList(String uid)throws Exception;

	SysChatFileLimitEntity getChatFileLimit(String type, String uid)throws Exception;

	R fileuploadLimitList(String userUid)throws Exception;

	R fileuploadLimitCreate(SysFileUploadLimitVo sysFileUploadLimitVo, HttpServletRequest request,SysBaseUserEntity curryBaseUser, String uid)throws Exception;

	R fileuploadLimitUpdate(SysFileUploadLimitVo sysFileUploadLimitVo, HttpServletRequest request,SysBaseUserEntity curryBaseUser, String uid)throws Exception;

	R fileuploadLimitDelete(String uid, HttpServletRequest request, String mode)throws Exception;

	/**
	 * Returns an int for a user, a type string and an int upload type.
	 */
	int getFileuploadLimitForClient(SysBaseUserEntity sysBaseUserEntity, String type, int uploadType)throws Exception;

	/**
	 * These permission checks return boolean and take the user; the download check also takes the
	 * file entity and an int source.
	 */
	boolean getIsAllowChatFileSendForClient(int filetype, SysBaseUserEntity sysBaseUserEntity)throws Exception;

	boolean getIsAllowChatImageSendForClient(int clientType, SysBaseUserEntity sysBaseUserEntity)throws Exception;

	boolean getIsAllowFileDownloadForClient(SysBaseFileEntity sysBaseFileEntity,SysBaseUserEntity sysBaseUserEntity, int source)throws Exception;

	/**
	 * updateExt takes a SysMsgSettingExtVo while queryExt returns a SysMsgSettingExtEntity, so
	 * input and output use different types.
	 */
	void updateExt(SysMsgSettingExtVo vo) throws Exception;

	SysMsgSettingExtEntity queryExt() throws Exception;
	
	
}
