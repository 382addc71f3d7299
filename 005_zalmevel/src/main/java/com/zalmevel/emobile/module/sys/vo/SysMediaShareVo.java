/*
 * Carries a share request: the media, their group, and the users and groups to share with. The
 * three id lists arrive as single comma-separated strings. This class does no splitting, trimming
 * or removal of duplicate or empty entries, so a value such as "a,,b" is stored unchanged.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 共享素材入参
 */
public class SysMediaShareVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 素材id，逗号分隔 */
	private String media_ids;

	/** 文件所属群组id */
	private String groupid;

	/** 共享到的用户id，逗号分隔 */
	private String touserids;

	/** 共享到的群组id，逗号分隔 */
	private String togroupids;

	public String getMedia_ids() {
		return media_ids;
	}

	public void setMedia_ids(String media_ids) {
		this.media_ids = media_ids;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getTouserids() {
		return touserids;
	}

	public void setTouserids(String touserids) {
		this.touserids = touserids;
	}

	public String getTogroupids() {
		return togroupids;
	}

	public void setTogroupids(String togroupids) {
		this.togroupids = togroupids;
	}

}
