-- 人员组织及同步表
CREATE TABLE IF NOT EXISTS em_hrm_user (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  user_name VARCHAR(200) NULL,
  open_id VARCHAR(64) NULL,
  dept_id VARCHAR(64) NULL,
  mobile VARCHAR(50) NULL,
  email VARCHAR(200) NULL,
  outsys_user_id VARCHAR(200) NULL,
  main_id VARCHAR(64) NULL,
  company_id VARCHAR(64) NULL,
  manager_id VARCHAR(64) NULL,
  seclevel INT NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  KEY idx_hrm_user_base (base_user_id),
  KEY idx_hrm_user_outsys (tenant_id, outsys_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_hrm_dept (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  open_id BIGINT NULL,
  dept_name VARCHAR(200) NULL,
  parent_id VARCHAR(64) NULL,
  all_parent_ids VARCHAR(2000) NULL,
  outsys_dept_id VARCHAR(200) NULL,
  showorder BIGINT NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  KEY idx_hrm_dept_outsys (tenant_id, outsys_dept_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_hrm_tag (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  open_id INT NULL,
  tag_name VARCHAR(200) NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_hrm_tag_user (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  tag_id VARCHAR(64) NOT NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  hrm_data_type INT NOT NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  PRIMARY KEY (id),
  KEY idx_hrm_tag_user_tag (tag_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_hrm_sync_set (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  outsys_id VARCHAR(64) NOT NULL,
  sync_url VARCHAR(1000) NULL,
  sync_secret VARCHAR(500) NULL,
  last_sync_time DATETIME NULL,
  last_sync_result VARCHAR(1000) NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_hrm_sync_set (tenant_id, outsys_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_hrm_user_account (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  outsys_id VARCHAR(64) NOT NULL,
  outsys_user_id VARCHAR(200) NOT NULL,
  outsys_user_name VARCHAR(200) NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_hrm_user_account (outsys_id, outsys_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_hrm_user_attr (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  attr_key VARCHAR(100) NULL,
  attr_name VARCHAR(200) NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;
