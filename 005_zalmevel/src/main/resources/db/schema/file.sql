-- 文件与云存储：基础文件表（按年分表em_sys_base_file_yyyy在运行时按此表建立）、外部文档关联、云存储模板
CREATE TABLE IF NOT EXISTS em_sys_base_file (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  parent_id VARCHAR(64) NULL,
  name VARCHAR(500) NULL,
  path VARCHAR(1000) NULL,
  size BIGINT NULL,
  extension VARCHAR(100) NULL,
  content_type VARCHAR(255) NULL,
  media_type VARCHAR(20) NULL,
  file_from INT NULL DEFAULT 0,
  isdir INT NULL DEFAULT 0,
  `open` INT NULL DEFAULT 0,
  thumbnail INT NULL DEFAULT 0,
  status INT NULL DEFAULT 1,
  file_delete INT NULL DEFAULT 0,
  storage_status INT NULL DEFAULT 0,
  storage_path VARCHAR(1000) NULL,
  storage_template_id VARCHAR(64) NULL,
  support_oss_url INT NULL DEFAULT 0,
  backup_status INT NULL DEFAULT 0,
  backup_path VARCHAR(1000) NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_base_file_parent (parent_id),
  KEY idx_file_clean (file_from, status, create_time)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_file_ec_relate (
  id VARCHAR(64) NOT NULL,
  media_id VARCHAR(64) NOT NULL,
  ec_id VARCHAR(64) NOT NULL,
  status INT NULL DEFAULT 1,
  create_user_id VARCHAR(64) NULL,
  create_time DATETIME NULL,
  PRIMARY KEY (id),
  KEY idx_file_ec_relate_media (media_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_oss_template (
  id VARCHAR(64) NOT NULL,
  name VARCHAR(200) NULL,
  service_name VARCHAR(200) NOT NULL,
  setting TEXT NULL,
  keepfile INT NULL DEFAULT 0,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

