/*
 * Carries one attendance clock record, with fields named exactly as in the API response. FsRecords
 * holds one of these for the check-in side and one for the check-out side. Values are stored as
 * received and never parsed: the check time stays a string and the generation type stays a bare
 * code.
 */
package com.zalmevel.sdk.feishu.bean;

import java.io.Serializable;

/**
 * 打卡流水（字段与接口同名）
 */
public class FsCheckInRecord implements Serializable {
  private static final long serialVersionUID = 6233312451650216405L;

  private String user_id;
  private String creator_id;
  private String record_id;
  private String location_name;
  /**
   * 打卡时间，秒级时间戳
   */
  private String check_time;
  private String comment;
  /**
   * 是否为外勤打卡
   */
  private Boolean is_field;
  /**
   * A Boolean wrapper like is_field, so it stays null until set instead of defaulting to false,
   * and unboxing it without a check throws on null.
   */
  private Boolean is_wifi;
  /**
   * 记录生成方式：0用户打卡 1管理员修改 2用户补卡 3系统自动生成 4下班免打卡 5考勤机 6极速打卡 7考勤开放平台导入
   */
  private Integer type;
  private String device_id;

  public String getUser_id() {
      return user_id;
  }

  public void setUser_id(String user_id) {
      this.user_id = user_id;
  }

  public String getCreator_id() {
      return creator_id;
  }

  public void setCreator_id(String creator_id) {
      this.creator_id = creator_id;
  }

  public String getRecord_id() {
      return record_id;
  }

  public void setRecord_id(String record_id) {
      this.record_id = record_id;
  }

  public String getLocation_name() {
      return location_name;
  }

  public void setLocation_name(String location_name) {
      this.location_name = location_name;
  }

  /**
   * Returns the raw string, so callers parse it as a count of seconds and multiply by 1000
   * wherever milliseconds are needed.
   */
  public String getCheck_time() {
      return check_time;
  }

  public void setCheck_time(String check_time) {
      this.check_time = check_time;
  }

  public String getComment() {
      return comment;
  }

  public void setComment(String comment) {
      this.comment = comment;
  }

  public Boolean getIs_field() {
      return is_field;
  }

  public void setIs_field(Boolean is_field) {
      this.is_field = is_field;
  }

  public Boolean getIs_wifi() {
      return is_wifi;
  }

  public void setIs_wifi(Boolean is_wifi) {
      this.is_wifi = is_wifi;
  }

  public Integer getType() {
      return type;
  }

  public void setType(Integer type) {
      this.type = type;
  }

  public String getDevice_id() {
      return device_id;
  }

  public void setDevice_id(String device_id) {
      this.device_id = device_id;
  }
}
