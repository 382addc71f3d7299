/*
 * Collects a message-settings save request. It holds server connection fields, chat feature
 * fields, and nested scope and extension objects. toEntity sets only one of the two field groups
 * on a new SysMsgSettingEntity, chosen by its int argument. Validation is split by group: AddGroup
 * covers the server address and port, and the nested ChatFileAutoDel group covers the auto-delete
 * settings. The password, loginUUID, the URL mapping lists and the nested objects are never copied
 * by toEntity.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.urlmapping.vo.AddSysUrlMappingVo;
import java.io.Serializable;
import java.util.List;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 消息设置保存参数：saveType 1 为消息服务器基础设置，2 为聊天功能设置
 */
public class SysMsgSettingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 聊天文件自动删除设置的校验分组
	 */
	public interface ChatFileAutoDel {
	}

	/**
	 * Nothing in this class reads this field. toEntity takes its own int argument, which shadows
	 * the field, so only the argument picks the branch. If a caller passes getSaveType(), unboxing
	 * a null saveType throws NullPointerException.
	 */
	private Integer saveType;

	/**
	 * Part of the connection set that toEntity copies only for argument 1.
	 */
	private Integer enablePush;

	/**
	 * Checked only when validated with AddGroup. A save validated under another group may leave it
	 * blank.
	 */
	@NotBlank(message = "消息服务地址不能为空", groups = AddGroup.class)
	private String apiIp;

	@NotBlank(message = "消息服务端口不能为空", groups = AddGroup.class)
	private String serverPort;

	/**
	 * serverEncrypt and the app and pc connection strings carry no constraint, so they may be null
	 * even when apiIp and serverPort pass AddGroup. Ports are strings, so non-numeric text is not
	 * rejected here.
	 */
	private String serverEncrypt;

	/**
	 * Held and exposed through getPassword, but toEntity does not copy it, and the same goes for
	 * loginUUID.
	 */
	private String password;

	private String loginUUID;

	/**
	 * The appApiIp/appPort/appEncrypt and pcApiIp/pcPort/pcEncrypt triples mirror the server
	 * triple, and toEntity copies all six for argument 1.
	 */
	private String appApiIp;

	private String appPort;

	private String appEncrypt;

	private String pcApiIp;

	private String pcPort;

	private String pcEncrypt;

	/**
	 * Both lists of AddSysUrlMappingVo are held by reference. toEntity ignores them, so they are
	 * never part of the returned entity.
	 */
	private List<AddSysUrlMappingVo> listAppSysUrlMappingVo;

	private List<AddSysUrlMappingVo> listPCSysUrlMappingVo;

	/**
	 * Required only under ChatFileAutoDel, while other groups let it be null. No allowed values
	 * are listed.
	 */
	@NotNull(message = "文件自动删除开关不能为空", groups = ChatFileAutoDel.class)
	private Integer fileAutoDel;

	@Min(message = "文件保留天数不正确", value = 1, groups = ChatFileAutoDel.class)
	@Max(message = "文件保留天数不正确", value = 3650, groups = ChatFileAutoDel.class)
	private Integer fileDelDays;

	/**
	 * From here down to chatFileReceiveTypelimitPc, the fields form the set that toEntity copies
	 * for argument 2. They have no annotations beyond those above.
	 */
	private Integer filePreview;

	/**
	 * Type lists are single strings and are not split or normalised here.
	 */
	private String filePreviewTypes;

	private Integer filePreviewPc;

	private String filePreviewTypesPc;

	private Integer checkbill;

	/**
	 * Limit values are boxed Integers with no range check, so null, zero or negative values reach
	 * the entity as given.
	 */
	private Integer revokeLimit;

	private Integer groupLimit;

	private Integer groupCreateLimit;

	/**
	 * These state fields are Strings, not Integers, and toEntity hands them to the entity
	 * unchanged.
	 */
	private String readState;

	private String readStateLimit;

	private String onlineState;

	/**
	 * The four group notice switches are separate Integers copied one by one, and none implies
	 * another.
	 */
	private Integer groupLeaveOutNotice;

	private Integer groupSignOutNotice;

	private Integer groupKickOutNotice;

	private Integer groupRuleChangeNotice;

	/**
	 * A boxed count with no lower bound checked here.
	 */
	private Integer groupJudgeActiveDay;

	private String delMsg;

	private String secretChat;

	private String watermark;

	/**
	 * dingChat is an Integer while dingFunc and dingSmsId are Strings. All three are copied in the
	 * argument-2 branch without conversion.
	 */
	private Integer dingChat;

	private String dingFunc;

	private String dingSmsId;

	private String commPhrase;

	private String pcShake;

	private String uniteForward;

	/**
	 * Held as a String, so a numeric count is neither parsed nor bounded here.
	 */
	private String uniteCount;

	/**
	 * Its accessors are getCreate_chat and setCreate_chat, while toEntity copies it through
	 * setCreateChat. Renaming one side means updating that mapping too.
	 */
	private Integer create_chat;

	private Integer createGroup;

	private Integer chatPhoto;

	private Integer chatFile;

	/**
	 * No unit or upper bound is fixed here; the value is copied as given.
	 */
	private Integer fileSizeLimit;

	private Integer chatFileReceive;

	/**
	 * The default and Pc variants are separate type limits, so setting one leaves the other null.
	 */
	private String chatFileReceiveTypelimit;

	private String chatFileReceiveTypelimitPc;

	/**
	 * The scope objects and ext are held by reference and are not copied by toEntity. A null here
	 * is kept.
	 */
	private SysMsgCreateGroupViewVo createGroupViewVo;

	private SysMsgCreateDingViewVo createDingViewVo;

	private SysMsgPushViewVo pushViewVo;

	private SysMsgSettingExtVo ext;

	public Integer getSaveType() {
		return saveType;
	}

	public void setSaveType(Integer saveType) {
		this.saveType = saveType;
	}

	public Integer getEnablePush() {
		return enablePush;
	}

	public void setEnablePush(Integer enablePush) {
		this.enablePush = enablePush;
	}

	public String getApiIp() {
		return apiIp;
	}

	public void setApiIp(String apiIp) {
		this.apiIp = apiIp;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerEncrypt() {
		return serverEncrypt;
	}

	public void setServerEncrypt(String serverEncrypt) {
		this.serverEncrypt = serverEncrypt;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLoginUUID() {
		return loginUUID;
	}

	public void setLoginUUID(String loginUUID) {
		this.loginUUID = loginUUID;
	}

	public String getAppApiIp() {
		return appApiIp;
	}

	public void setAppApiIp(String appApiIp) {
		this.appApiIp = appApiIp;
	}

	public String getAppPort() {
		return appPort;
	}

	public void setAppPort(String appPort) {
		this.appPort = appPort;
	}

	public String getAppEncrypt() {
		return appEncrypt;
	}

	public void setAppEncrypt(String appEncrypt) {
		this.appEncrypt = appEncrypt;
	}

	public String getPcApiIp() {
		return pcApiIp;
	}

	public void setPcApiIp(String pcApiIp) {
		this.pcApiIp = pcApiIp;
	}

	public String getPcPort() {
		return pcPort;
	}

	public void setPcPort(String pcPort) {
		this.pcPort = pcPort;
	}

	public String getPcEncrypt() {
		return pcEncrypt;
	}

	public void setPcEncrypt(String pcEncrypt) {
		this.pcEncrypt = pcEncrypt;
	}

	public List<AddSysUrlMappingVo> getListAppSysUrlMappingVo() {
		return listAppSysUrlMappingVo;
	}

	public void setListAppSysUrlMappingVo(List<AddSysUrlMappingVo> listAppSysUrlMappingVo) {
		this.listAppSysUrlMappingVo = listAppSysUrlMappingVo;
	}

	public List<AddSysUrlMappingVo> getListPCSysUrlMappingVo() {
		return listPCSysUrlMappingVo;
	}

	public void setListPCSysUrlMappingVo(List<AddSysUrlMappingVo> listPCSysUrlMappingVo) {
		this.listPCSysUrlMappingVo = listPCSysUrlMappingVo;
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

	public String getFilePreviewTypes() {
		return filePreviewTypes;
	}

	public void setFilePreviewTypes(String filePreviewTypes) {
		this.filePreviewTypes = filePreviewTypes;
	}

	public Integer getFilePreviewPc() {
		return filePreviewPc;
	}

	public void setFilePreviewPc(Integer filePreviewPc) {
		this.filePreviewPc = filePreviewPc;
	}

	public String getFilePreviewTypesPc() {
		return filePreviewTypesPc;
	}

	public void setFilePreviewTypesPc(String filePreviewTypesPc) {
		this.filePreviewTypesPc = filePreviewTypesPc;
	}

	public Integer getCheckbill() {
		return checkbill;
	}

	public void setCheckbill(Integer checkbill) {
		this.checkbill = checkbill;
	}

	public Integer getRevokeLimit() {
		return revokeLimit;
	}

	public void setRevokeLimit(Integer revokeLimit) {
		this.revokeLimit = revokeLimit;
	}

	public Integer getGroupLimit() {
		return groupLimit;
	}

	public void setGroupLimit(Integer groupLimit) {
		this.groupLimit = groupLimit;
	}

	public Integer getGroupCreateLimit() {
		return groupCreateLimit;
	}

	public void setGroupCreateLimit(Integer groupCreateLimit) {
		this.groupCreateLimit = groupCreateLimit;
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

	public String getOnlineState() {
		return onlineState;
	}

	public void setOnlineState(String onlineState) {
		this.onlineState = onlineState;
	}

	public Integer getGroupLeaveOutNotice() {
		return groupLeaveOutNotice;
	}

	public void setGroupLeaveOutNotice(Integer groupLeaveOutNotice) {
		this.groupLeaveOutNotice = groupLeaveOutNotice;
	}

	public Integer getGroupSignOutNotice() {
		return groupSignOutNotice;
	}

	public void setGroupSignOutNotice(Integer groupSignOutNotice) {
		this.groupSignOutNotice = groupSignOutNotice;
	}

	public Integer getGroupKickOutNotice() {
		return groupKickOutNotice;
	}

	public void setGroupKickOutNotice(Integer groupKickOutNotice) {
		this.groupKickOutNotice = groupKickOutNotice;
	}

	public Integer getGroupRuleChangeNotice() {
		return groupRuleChangeNotice;
	}

	public void setGroupRuleChangeNotice(Integer groupRuleChangeNotice) {
		this.groupRuleChangeNotice = groupRuleChangeNotice;
	}

	public Integer getGroupJudgeActiveDay() {
		return groupJudgeActiveDay;
	}

	public void setGroupJudgeActiveDay(Integer groupJudgeActiveDay) {
		this.groupJudgeActiveDay = groupJudgeActiveDay;
	}

	public String getDelMsg() {
		return delMsg;
	}

	public void setDelMsg(String delMsg) {
		this.delMsg = delMsg;
	}

	public String getSecretChat() {
		return secretChat;
	}

	public void setSecretChat(String secretChat) {
		this.secretChat = secretChat;
	}

	public String getWatermark() {
		return watermark;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	public Integer getDingChat() {
		return dingChat;
	}

	public void setDingChat(Integer dingChat) {
		this.dingChat = dingChat;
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

	public String getCommPhrase() {
		return commPhrase;
	}

	public void setCommPhrase(String commPhrase) {
		this.commPhrase = commPhrase;
	}

	public String getPcShake() {
		return pcShake;
	}

	public void setPcShake(String pcShake) {
		this.pcShake = pcShake;
	}

	public String getUniteForward() {
		return uniteForward;
	}

	public void setUniteForward(String uniteForward) {
		this.uniteForward = uniteForward;
	}

	public String getUniteCount() {
		return uniteCount;
	}

	public void setUniteCount(String uniteCount) {
		this.uniteCount = uniteCount;
	}

	public Integer getCreate_chat() {
		return create_chat;
	}

	public void setCreate_chat(Integer create_chat) {
		this.create_chat = create_chat;
	}

	public Integer getCreateGroup() {
		return createGroup;
	}

	public void setCreateGroup(Integer createGroup) {
		this.createGroup = createGroup;
	}

	public Integer getChatPhoto() {
		return chatPhoto;
	}

	public void setChatPhoto(Integer chatPhoto) {
		this.chatPhoto = chatPhoto;
	}

	public Integer getChatFile() {
		return chatFile;
	}

	public void setChatFile(Integer chatFile) {
		this.chatFile = chatFile;
	}

	public Integer getFileSizeLimit() {
		return fileSizeLimit;
	}

	public void setFileSizeLimit(Integer fileSizeLimit) {
		this.fileSizeLimit = fileSizeLimit;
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

	public SysMsgCreateGroupViewVo getCreateGroupViewVo() {
		return createGroupViewVo;
	}

	public void setCreateGroupViewVo(SysMsgCreateGroupViewVo createGroupViewVo) {
		this.createGroupViewVo = createGroupViewVo;
	}

	public SysMsgCreateDingViewVo getCreateDingViewVo() {
		return createDingViewVo;
	}

	public void setCreateDingViewVo(SysMsgCreateDingViewVo createDingViewVo) {
		this.createDingViewVo = createDingViewVo;
	}

	public SysMsgPushViewVo getPushViewVo() {
		return pushViewVo;
	}

	public void setPushViewVo(SysMsgPushViewVo pushViewVo) {
		this.pushViewVo = pushViewVo;
	}

	public SysMsgSettingExtVo getExt() {
		return ext;
	}

	public void setExt(SysMsgSettingExtVo ext) {
		this.ext = ext;
	}


	/**
	 * 按保存类型生成设置实体：1 只含消息服务器连接信息，2 只含聊天功能设置，未含的字段为空（更新时不修改）
	 */
	public SysMsgSettingEntity toEntity(int saveType) {
		// Creates a fresh entity on each call, and only the setters in the chosen branch run, so
		// any argument other than 1 or 2 returns it with no setter called. For example,
		// toEntity(1) sets apiIp and pcPort but does not set fileDelDays, even when this object
		// holds 30.
		SysMsgSettingEntity entity = new SysMsgSettingEntity();
		// With the field saveType at 2 but an argument of 1, this branch is still the one taken.
		if (saveType == 1) {
			// enablePush goes with the connection set, so toEntity(2) never sets it.
			entity.setEnablePush(enablePush);
			entity.setApiIp(apiIp);
			entity.setServerPort(serverPort);
			entity.setServerEncrypt(serverEncrypt);
			entity.setAppApiIp(appApiIp);
			entity.setAppPort(appPort);
			entity.setAppEncrypt(appEncrypt);
			entity.setPcApiIp(pcApiIp);
			entity.setPcPort(pcPort);
			entity.setPcEncrypt(pcEncrypt);
		} else if (saveType == 2) {
			// Copies each chat-feature field, including fileAutoDel and fileDelDays validated
			// under ChatFileAutoDel, and skips the connection fields.
			entity.setFilePreview(filePreview);
			entity.setFilePreviewTypes(filePreviewTypes);
			entity.setFilePreviewPc(filePreviewPc);
			entity.setFilePreviewTypesPc(filePreviewTypesPc);
			entity.setFileAutoDel(fileAutoDel);
			entity.setFileDelDays(fileDelDays);
			entity.setCheckbill(checkbill);
			entity.setRevokeLimit(revokeLimit);
			entity.setGroupLimit(groupLimit);
			entity.setGroupCreateLimit(groupCreateLimit);
			entity.setReadState(readState);
			entity.setReadStateLimit(readStateLimit);
			entity.setOnlineState(onlineState);
			entity.setGroupLeaveOutNotice(groupLeaveOutNotice);
			entity.setGroupSignOutNotice(groupSignOutNotice);
			entity.setGroupKickOutNotice(groupKickOutNotice);
			entity.setGroupRuleChangeNotice(groupRuleChangeNotice);
			entity.setGroupJudgeActiveDay(groupJudgeActiveDay);
			entity.setDelMsg(delMsg);
			entity.setSecretChat(secretChat);
			entity.setWatermark(watermark);
			entity.setDingChat(dingChat);
			entity.setDingFunc(dingFunc);
			entity.setDingSmsId(dingSmsId);
			entity.setCommPhrase(commPhrase);
			entity.setPcShake(pcShake);
			entity.setUniteForward(uniteForward);
			entity.setUniteCount(uniteCount);
			// The only renamed mapping here: create_chat goes to setCreateChat.
			entity.setCreateChat(create_chat);
			entity.setCreateGroup(createGroup);
			entity.setChatPhoto(chatPhoto);
			entity.setChatFile(chatFile);
			entity.setFileSizeLimit(fileSizeLimit);
			entity.setChatFileReceive(chatFileReceive);
			entity.setChatFileReceiveTypelimit(chatFileReceiveTypelimit);
			entity.setChatFileReceiveTypelimitPc(chatFileReceiveTypelimitPc);
		}
		// Returned without validation. The constraints above act only if a validator ran on this
		// object beforehand.
		return entity;
	}
}
