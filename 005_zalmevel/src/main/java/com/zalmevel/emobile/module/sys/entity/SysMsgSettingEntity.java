/*
 * Collects a tenant's whole messaging configuration in one mutable bean. It holds server and
 * client connection fields, file sending, preview, saving and deletion options, group limits and
 * notices, DING, read-state and revoke options, and three target lists. Fields mix Integer and
 * String types for similar on/off settings, and every field starts as null, so a reader must know
 * each field's type and handle null. The three lists use distinct SysCreateViewEntity subclasses,
 * so a DING target list cannot be assigned to the group or push list at compile time. Nothing here
 * validates values or keeps related fields consistent.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 消息设置（表em_sys_msg_setting）
 */
public class SysMsgSettingEntity implements Serializable {

	/**
	 * Explicit so that serialized copies remain readable when more settings are added to this wide
	 * bean.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	/**
	 * Integer with no link to any other field; it does not switch the other settings off by
	 * itself.
	 */
	private Integer status;

	/**
	 * The address fields apiIp, appApiIp and pcApiIp are independent Strings; none falls back to
	 * another when null.
	 */
	private String apiIp;

	private String appApiIp;

	private String appEncrypt;

	/**
	 * Ports are Strings, not numbers, so code that needs an int must parse them; Integer.parseInt
	 * throws NumberFormatException on empty or non-numeric text.
	 */
	private String appPort;

	/**
	 * Integer switches like this one must be compared with equals or unboxed after a null check;
	 * == on two Integer objects compares identity.
	 */
	private Integer chatFile;

	private Integer chatFileReceive;

	/**
	 * Type limits are single Strings with separate mobile and PC variants; any list format inside
	 * them is decoded elsewhere.
	 */
	private String chatFileReceiveTypelimit;

	private String chatFileReceiveTypelimitPc;

	private Integer chatPhoto;

	private Integer checkbill;

	private String commPhrase;

	private Integer createChat;

	/**
	 * A String next to the Integer createChat; the two are set independently.
	 */
	private String createChatClienttypes;

	/**
	 * A list typed to the DING subclass; the setter stores the caller's list reference without
	 * copying.
	 */
	private List<SysMsgCreateDingViewEntity> createDingView;

	private Integer createGroup;

	/**
	 * A String companion to the Integer createGroup; no check ties the two.
	 */
	private String createGroupCaptcha;

	private List<SysMsgCreateGroupViewEntity> createGroupView;

	/**
	 * Several settings here, such as delMsg, are Strings rather than Integers, so comparing one to
	 * an Integer through equals always returns false.
	 */
	private String delMsg;

	private Integer dingChat;

	private String dingChatCaptcha;

	/**
	 * Like the other DING fields, a separately set String, with no link enforced to dingChat.
	 */
	private String dingFunc;

	private String dingSmsId;

	private Integer enableGetPhrase;

	private Integer enablePush;

	/**
	 * Paired in meaning with fileDelDays, but each has its own setter; a days value can exist
	 * while automatic deletion is off.
	 */
	private Integer fileAutoDel;

	/**
	 * Integer with no range check; zero, negative and null all pass through.
	 */
	private Integer fileDelDays;

	private Integer filePreview;

	/**
	 * The ...Outsysid fields are String ids for outside systems; nothing here resolves or checks
	 * them.
	 */
	private String filePreviewOutsysid;

	/**
	 * PC preview has its own switch and type list, separate from the mobile pair filePreview and
	 * filePreviewTypes.
	 */
	private Integer filePreviewPc;

	private String filePreviewTypes;

	private String filePreviewTypesPc;

	private String fileSaveOutsysid;

	/**
	 * Integer selector kept apart from fileSaveOutsysid; either can be set without the other.
	 */
	private Integer fileSaveType;

	/**
	 * One tenant-wide Integer. It is not linked in this class to the per-rule limits in
	 * SysFileuploadLimitEntity.
	 */
	private Integer fileSizeLimit;

	private String getPhraseOutsysid;

	/**
	 * groupCreateLimit and groupLimit are separate Integers with no relation enforced here.
	 */
	private Integer groupCreateLimit;

	/**
	 * Integer with no stated unit and no range check.
	 */
	private Integer groupJudgeActiveDay;

	/**
	 * Each group notice option is its own Integer, so null has to be handled before unboxing.
	 */
	private Integer groupKickOutNotice;

	private Integer groupLeaveOutNotice;

	private Integer groupLimit;

	private Integer groupRuleChangeNotice;

	private Integer groupSignOutNotice;

	private String msgDomain;

	/**
	 * Kept as a String, like readState, so a numeric-looking value such as "1" does not equal
	 * Integer 1.
	 */
	private String onlineState;

	private String pcApiIp;

	private String pcEncrypt;

	private String pcPort;

	/**
	 * Another String-typed PC option, set independently of pcApiIp, pcEncrypt and pcPort.
	 */
	private String pcShake;

	/**
	 * Typed to the push subclass; the getter returns the stored list itself, so callers editing it
	 * change this setting.
	 */
	private List<SysMsgPushViewEntity> pushView;

	private String readState;

	/**
	 * String, although its name ends like the Integer revokeLimit; the two need different
	 * comparisons.
	 */
	private String readStateLimit;

	/**
	 * Integer with no unit given and no bounds applied.
	 */
	private Integer revokeLimit;

	private String secretChat;

	/**
	 * serverEncrypt, serverKey, serverPort and serverSecrect are independent Strings; nothing here
	 * requires them to be set together.
	 */
	private String serverEncrypt;

	/**
	 * Not transient, so it is written along with the rest of the object whenever the object is
	 * serialized.
	 */
	private String serverKey;

	private String serverPort;

	/**
	 * Not transient either, so it is included in any Java serialization of this bean.
	 */
	private String serverSecrect;

	/**
	 * uniteCount and uniteForward are free Strings, stored and returned unchanged.
	 */
	private String uniteCount;

	private String uniteForward;

	/**
	 * A single String; any structure inside it is interpreted by the reader.
	 */
	private String watermark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getApiIp() {
		return apiIp;
	}

	public void setApiIp(String apiIp) {
		this.apiIp = apiIp;
	}

	public String getAppApiIp() {
		return appApiIp;
	}

	public void setAppApiIp(String appApiIp) {
		this.appApiIp = appApiIp;
	}

	public String getAppEncrypt() {
		return appEncrypt;
	}

	public void setAppEncrypt(String appEncrypt) {
		this.appEncrypt = appEncrypt;
	}

	public String getAppPort() {
		return appPort;
	}

	public void setAppPort(String appPort) {
		this.appPort = appPort;
	}

	public Integer getChatFile() {
		return chatFile;
	}

	public void setChatFile(Integer chatFile) {
		this.chatFile = chatFile;
	}

	public Integer getChatFileReceive() {
		return chatFileReceive;
	}

	public void setChatFileReceive(Integer chatFileReceive) {
		this.chatFileReceive = chatFileReceive;
	}

	public String getChatFileReceiveTypelimit() {
		return chatFileReceiveTypelimit;
	}

	public void setChatFileReceiveTypelimit(String chatFileReceiveTypelimit) {
		this.chatFileReceiveTypelimit = chatFileReceiveTypelimit;
	}

	public String getChatFileReceiveTypelimitPc() {
		return chatFileReceiveTypelimitPc;
	}

	public void setChatFileReceiveTypelimitPc(String chatFileReceiveTypelimitPc) {
		this.chatFileReceiveTypelimitPc = chatFileReceiveTypelimitPc;
	}

	public Integer getChatPhoto() {
		return chatPhoto;
	}

	public void setChatPhoto(Integer chatPhoto) {
		this.chatPhoto = chatPhoto;
	}

	public Integer getCheckbill() {
		return checkbill;
	}

	public void setCheckbill(Integer checkbill) {
		this.checkbill = checkbill;
	}

	public String getCommPhrase() {
		return commPhrase;
	}

	public void setCommPhrase(String commPhrase) {
		this.commPhrase = commPhrase;
	}

	public Integer getCreateChat() {
		return createChat;
	}

	public void setCreateChat(Integer createChat) {
		this.createChat = createChat;
	}

	public String getCreateChatClienttypes() {
		return createChatClienttypes;
	}

	public void setCreateChatClienttypes(String createChatClienttypes) {
		this.createChatClienttypes = createChatClienttypes;
	}

	/**
	 * Returns the stored list, not a copy, so changes through it show up in this object.
	 */
	public List<SysMsgCreateDingViewEntity> getCreateDingView() {
		return createDingView;
	}

	public void setCreateDingView(List<SysMsgCreateDingViewEntity> createDingView) {
		this.createDingView = createDingView;
	}

	public Integer getCreateGroup() {
		return createGroup;
	}

	public void setCreateGroup(Integer createGroup) {
		this.createGroup = createGroup;
	}

	public String getCreateGroupCaptcha() {
		return createGroupCaptcha;
	}

	public void setCreateGroupCaptcha(String createGroupCaptcha) {
		this.createGroupCaptcha = createGroupCaptcha;
	}

	public List<SysMsgCreateGroupViewEntity> getCreateGroupView() {
		return createGroupView;
	}

	public void setCreateGroupView(List<SysMsgCreateGroupViewEntity> createGroupView) {
		this.createGroupView = createGroupView;
	}

	public String getDelMsg() {
		return delMsg;
	}

	public void setDelMsg(String delMsg) {
		this.delMsg = delMsg;
	}

	public Integer getDingChat() {
		return dingChat;
	}

	public void setDingChat(Integer dingChat) {
		this.dingChat = dingChat;
	}

	public String getDingChatCaptcha() {
		return dingChatCaptcha;
	}

	public void setDingChatCaptcha(String dingChatCaptcha) {
		this.dingChatCaptcha = dingChatCaptcha;
	}

	public String getDingFunc() {
		return dingFunc;
	}

	public void setDingFunc(String dingFunc) {
		this.dingFunc = dingFunc;
	}

	public String getDingSmsId() {
		return dingSmsId;
	}

	public void setDingSmsId(String dingSmsId) {
		this.dingSmsId = dingSmsId;
	}

	public Integer getEnableGetPhrase() {
		return enableGetPhrase;
	}

	public void setEnableGetPhrase(Integer enableGetPhrase) {
		this.enableGetPhrase = enableGetPhrase;
	}

	public Integer getEnablePush() {
		return enablePush;
	}

	public void setEnablePush(Integer enablePush) {
		this.enablePush = enablePush;
	}

	public Integer getFileAutoDel() {
		return fileAutoDel;
	}

	public void setFileAutoDel(Integer fileAutoDel) {
		this.fileAutoDel = fileAutoDel;
	}

	public Integer getFileDelDays() {
		return fileDelDays;
	}

	public void setFileDelDays(Integer fileDelDays) {
		this.fileDelDays = fileDelDays;
	}

	public Integer getFilePreview() {
		return filePreview;
	}

	public void setFilePreview(Integer filePreview) {
		this.filePreview = filePreview;
	}

	public String getFilePreviewOutsysid() {
		return filePreviewOutsysid;
	}

	public void setFilePreviewOutsysid(String filePreviewOutsysid) {
		this.filePreviewOutsysid = filePreviewOutsysid;
	}

	public Integer getFilePreviewPc() {
		return filePreviewPc;
	}

	public void setFilePreviewPc(Integer filePreviewPc) {
		this.filePreviewPc = filePreviewPc;
	}

	public String getFilePreviewTypes() {
		return filePreviewTypes;
	}

	public void setFilePreviewTypes(String filePreviewTypes) {
		this.filePreviewTypes = filePreviewTypes;
	}

	public String getFilePreviewTypesPc() {
		return filePreviewTypesPc;
	}

	public void setFilePreviewTypesPc(String filePreviewTypesPc) {
		this.filePreviewTypesPc = filePreviewTypesPc;
	}

	public String getFileSaveOutsysid() {
		return fileSaveOutsysid;
	}

	public void setFileSaveOutsysid(String fileSaveOutsysid) {
		this.fileSaveOutsysid = fileSaveOutsysid;
	}

	public Integer getFileSaveType() {
		return fileSaveType;
	}

	public void setFileSaveType(Integer fileSaveType) {
		this.fileSaveType = fileSaveType;
	}

	public Integer getFileSizeLimit() {
		return fileSizeLimit;
	}

	public void setFileSizeLimit(Integer fileSizeLimit) {
		this.fileSizeLimit = fileSizeLimit;
	}

	public String getGetPhraseOutsysid() {
		return getPhraseOutsysid;
	}

	public void setGetPhraseOutsysid(String getPhraseOutsysid) {
		this.getPhraseOutsysid = getPhraseOutsysid;
	}

	public Integer getGroupCreateLimit() {
		return groupCreateLimit;
	}

	public void setGroupCreateLimit(Integer groupCreateLimit) {
		this.groupCreateLimit = groupCreateLimit;
	}

	public Integer getGroupJudgeActiveDay() {
		return groupJudgeActiveDay;
	}

	public void setGroupJudgeActiveDay(Integer groupJudgeActiveDay) {
		this.groupJudgeActiveDay = groupJudgeActiveDay;
	}

	public Integer getGroupKickOutNotice() {
		return groupKickOutNotice;
	}

	public void setGroupKickOutNotice(Integer groupKickOutNotice) {
		this.groupKickOutNotice = groupKickOutNotice;
	}

	public Integer getGroupLeaveOutNotice() {
		return groupLeaveOutNotice;
	}

	public void setGroupLeaveOutNotice(Integer groupLeaveOutNotice) {
		this.groupLeaveOutNotice = groupLeaveOutNotice;
	}

	public Integer getGroupLimit() {
		return groupLimit;
	}

	public void setGroupLimit(Integer groupLimit) {
		this.groupLimit = groupLimit;
	}

	public Integer getGroupRuleChangeNotice() {
		return groupRuleChangeNotice;
	}

	public void setGroupRuleChangeNotice(Integer groupRuleChangeNotice) {
		this.groupRuleChangeNotice = groupRuleChangeNotice;
	}

	public Integer getGroupSignOutNotice() {
		return groupSignOutNotice;
	}

	public void setGroupSignOutNotice(Integer groupSignOutNotice) {
		this.groupSignOutNotice = groupSignOutNotice;
	}

	public String getMsgDomain() {
		return msgDomain;
	}

	public void setMsgDomain(String msgDomain) {
		this.msgDomain = msgDomain;
	}

	public String getOnlineState() {
		return onlineState;
	}

	public void setOnlineState(String onlineState) {
		this.onlineState = onlineState;
	}

	public String getPcApiIp() {
		return pcApiIp;
	}

	public void setPcApiIp(String pcApiIp) {
		this.pcApiIp = pcApiIp;
	}

	public String getPcEncrypt() {
		return pcEncrypt;
	}

	public void setPcEncrypt(String pcEncrypt) {
		this.pcEncrypt = pcEncrypt;
	}

	public String getPcPort() {
		return pcPort;
	}

	public void setPcPort(String pcPort) {
		this.pcPort = pcPort;
	}

	public String getPcShake() {
		return pcShake;
	}

	public void setPcShake(String pcShake) {
		this.pcShake = pcShake;
	}

	public List<SysMsgPushViewEntity> getPushView() {
		return pushView;
	}

	/**
	 * Replaces the list reference; the previous list is left unchanged and no longer attached.
	 */
	public void setPushView(List<SysMsgPushViewEntity> pushView) {
		this.pushView = pushView;
	}

	public String getReadState() {
		return readState;
	}

	public void setReadState(String readState) {
		this.readState = readState;
	}

	public String getReadStateLimit() {
		return readStateLimit;
	}

	public void setReadStateLimit(String readStateLimit) {
		this.readStateLimit = readStateLimit;
	}

	public Integer getRevokeLimit() {
		return revokeLimit;
	}

	public void setRevokeLimit(Integer revokeLimit) {
		this.revokeLimit = revokeLimit;
	}

	public String getSecretChat() {
		return secretChat;
	}

	public void setSecretChat(String secretChat) {
		this.secretChat = secretChat;
	}

	public String getServerEncrypt() {
		return serverEncrypt;
	}

	public void setServerEncrypt(String serverEncrypt) {
		this.serverEncrypt = serverEncrypt;
	}

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerSecrect() {
		return serverSecrect;
	}

	public void setServerSecrect(String serverSecrect) {
		this.serverSecrect = serverSecrect;
	}

	public String getUniteCount() {
		return uniteCount;
	}

	public void setUniteCount(String uniteCount) {
		this.uniteCount = uniteCount;
	}

	public String getUniteForward() {
		return uniteForward;
	}

	public void setUniteForward(String uniteForward) {
		this.uniteForward = uniteForward;
	}

	public String getWatermark() {
		return watermark;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

}
