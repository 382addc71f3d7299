/*
 * Describes one shift inside a clock-in result, with a check-in side and a check-out side. Each
 * side pairs a record id with the full FsCheckInRecord and adds a result string and a shift time,
 * all kept as received.
 */
package com.zalmevel.sdk.feishu.bean;

import java.io.Serializable;

/**
 * 打卡结果中的一个班次记录（字段与接口同名）
 */
public class FsRecords implements Serializable {
  private static final long serialVersionUID = 2786806627417106133L;

  /**
   * Set independently of check_in_record, so nothing here keeps this id and the nested record's
   * record_id in agreement.
   */
  private String check_in_record_id;
  private FsCheckInRecord check_in_record;
  /**
   * Pairs with check_out_record the same way as on the check-in side, and no setter checks the
   * other, so the record can be null while the id is set.
   */
  private String check_out_record_id;
  private FsCheckInRecord check_out_record;
  /**
   * NoNeedCheck Normal Early Late Lack
   */
  private String check_in_result;
  /**
   * A plain String like check_in_result, so values are compared as text and an unexpected value is
   * stored without error.
   */
  private String check_out_result;
  private String check_in_shift_time;
  private String check_out_shift_time;

  public String getCheck_in_record_id() {
      return check_in_record_id;
  }

  public void setCheck_in_record_id(String check_in_record_id) {
      this.check_in_record_id = check_in_record_id;
  }

  public FsCheckInRecord getCheck_in_record() {
      return check_in_record;
  }

  public void setCheck_in_record(FsCheckInRecord check_in_record) {
      this.check_in_record = check_in_record;
  }

  public String getCheck_out_record_id() {
      return check_out_record_id;
  }

  public void setCheck_out_record_id(String check_out_record_id) {
      this.check_out_record_id = check_out_record_id;
  }

  public FsCheckInRecord getCheck_out_record() {
      return check_out_record;
  }

  public void setCheck_out_record(FsCheckInRecord check_out_record) {
      this.check_out_record = check_out_record;
  }

  public String getCheck_in_result() {
      return check_in_result;
  }

  public void setCheck_in_result(String check_in_result) {
      this.check_in_result = check_in_result;
  }

  public String getCheck_out_result() {
      return check_out_result;
  }

  public void setCheck_out_result(String check_out_result) {
      this.check_out_result = check_out_result;
  }

  public String getCheck_in_shift_time() {
      return check_in_shift_time;
  }

  public void setCheck_in_shift_time(String check_in_shift_time) {
      this.check_in_shift_time = check_in_shift_time;
  }

  public String getCheck_out_shift_time() {
      return check_out_shift_time;
  }

  public void setCheck_out_shift_time(String check_out_shift_time) {
      this.check_out_shift_time = check_out_shift_time;
  }
}
