-- 日志表
CREATE TABLE IF NOT EXISTS em_log_operation (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  base_user_name VARCHAR(200) NULL,
  hrm_user_id VARCHAR(64) NULL,
  hrm_user_name VARCHAR(200) NULL,
  operation VARCHAR(500) NULL,
  module VARCHAR(100) NULL,
  data_name VARCHAR(1000) NULL,
  method VARCHAR(500) NULL,
  params LONGTEXT NULL,
  cost_time BIGINT NULL,
  error_code INT NULL,
  error_msg TEXT NULL,
  return_json_data LONGTEXT NULL,
  headers TEXT NULL,
  ip VARCHAR(100) NULL,
  sign VARCHAR(128) NULL,
  create_time DATETIME(3) NULL,
  PRIMARY KEY (id),
  KEY idx_log_operation_time (create_time)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_log_manage (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  base_user_name VARCHAR(200) NULL,
  hrm_user_id VARCHAR(64) NULL,
  hrm_user_name VARCHAR(200) NULL,
  log_module INT NULL,
  log_function INT NULL,
  log_operation INT NULL,
  data TEXT NULL,
  method VARCHAR(16) NULL,
  params LONGTEXT NULL,
  ip VARCHAR(100) NULL,
  corp_id VARCHAR(64) NULL,
  corp_name VARCHAR(200) NULL,
  sign VARCHAR(128) NULL,
  create_time DATETIME(3) NULL,
  PRIMARY KEY (id),
  KEY idx_log_manage_time (create_time)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_log_access (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  base_user_name VARCHAR(200) NULL,
  hrm_user_id VARCHAR(64) NULL,
  hrm_user_name VARCHAR(200) NULL,
  user_status INT NULL,
  action VARCHAR(50) NULL,
  access_token VARCHAR(200) NULL,
  login_type INT NULL,
  login_mode INT NULL,
  client_type INT NULL,
  client_version VARCHAR(100) NULL,
  device_id VARCHAR(200) NULL,
  lang_type VARCHAR(20) NULL,
  os_version VARCHAR(100) NULL,
  client_model VARCHAR(200) NULL,
  user_agent TEXT NULL,
  error_code INT NULL,
  error_msg TEXT NULL,
  ip VARCHAR(100) NULL,
  sign VARCHAR(128) NULL,
  create_time DATETIME(3) NULL,
  PRIMARY KEY (id),
  KEY idx_log_access_time (create_time),
  KEY idx_log_access_token (access_token)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_log_error (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  base_user_name VARCHAR(200) NULL,
  hrm_user_id VARCHAR(64) NULL,
  hrm_user_name VARCHAR(200) NULL,
  method VARCHAR(500) NULL,
  params LONGTEXT NULL,
  error_msg TEXT NULL,
  ip VARCHAR(100) NULL,
  sign VARCHAR(128) NULL,
  create_time DATETIME(3) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_log_file_download (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  base_user_name VARCHAR(200) NULL,
  hrm_user_id VARCHAR(64) NULL,
  hrm_user_name VARCHAR(200) NULL,
  file_id VARCHAR(64) NULL,
  file_name VARCHAR(500) NULL,
  file_path VARCHAR(1000) NULL,
  ip VARCHAR(100) NULL,
  sign VARCHAR(128) NULL,
  create_time DATETIME(3) NULL,
  PRIMARY KEY (id),
  KEY idx_log_file_download_file (file_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_log_onlineuser_access (
  id VARCHAR(64) NOT NULL,
  onlineuser_module VARCHAR(100) NULL,
  onlineuser_number INT NULL,
  onlineuser_access_time DATETIME(3) NULL,
  create_time DATETIME(3) NULL,
  PRIMARY KEY (id),
  KEY idx_log_onlineuser_time (onlineuser_access_time)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_log_online_record (
  id VARCHAR(64) NOT NULL,
  data_id VARCHAR(200) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  base_user_name VARCHAR(200) NULL,
  hrm_user_id VARCHAR(64) NULL,
  hrm_user_name VARCHAR(200) NULL,
  loginid VARCHAR(200) NULL,
  dept_id INT NULL,
  client_type INT NULL,
  client_version VARCHAR(100) NULL,
  login_mode INT NULL,
  device_id VARCHAR(200) NULL,
  client_model VARCHAR(200) NULL,
  ip VARCHAR(100) NULL,
  start_time DATETIME(3) NULL,
  end_time DATETIME(3) NULL,
  create_time DATETIME(3) NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_log_online_record_data (data_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_log_audit_sign (
  id VARCHAR(64) NOT NULL,
  dataid VARCHAR(200) NULL,
  datatype VARCHAR(300) NULL,
  sign VARCHAR(128) NULL,
  PRIMARY KEY (id),
  KEY idx_log_audit_sign_data (dataid)
) DEFAULT CHARSET=utf8mb4;
