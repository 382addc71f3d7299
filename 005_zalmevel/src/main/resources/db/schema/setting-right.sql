-- 人员权限（权限基数据、权限数据、权限对象）表：启动时执行，表已存在时跳过
CREATE TABLE IF NOT EXISTS em_setting_hrm_right_base (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  right_base_name VARCHAR(200) NULL,
  right_base_type INT NULL,
  priority INT NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_setting_hrm_right_data (
  id VARCHAR(64) NOT NULL,
  right_base_id VARCHAR(64) NOT NULL,
  hrm_data_id VARCHAR(64) NULL,
  hrm_data_type INT NULL,
  right_type INT NULL,
  right_field_id VARCHAR(64) NULL,
  permit_type INT NULL,
  status INT NULL DEFAULT 1,
  tenant_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_right_data_base (right_base_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_setting_hrm_right_target (
  id VARCHAR(64) NOT NULL,
  right_base_id VARCHAR(64) NOT NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  hrm_data_type INT NOT NULL,
  status INT NULL DEFAULT 1,
  tenant_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_right_target_base (right_base_id)
) DEFAULT CHARSET=utf8mb4;
