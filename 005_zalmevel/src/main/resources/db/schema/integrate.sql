-- 集成的外部系统（OA / 文档系统）
CREATE TABLE IF NOT EXISTS em_integrate_outsys_info (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  sys_name VARCHAR(200) NULL,
  sys_type VARCHAR(20) NULL,
  sys_uuid VARCHAR(64) NULL,
  sys_url VARCHAR(500) NULL,
  sys_url_pc VARCHAR(500) NULL,
  sys_url_open VARCHAR(500) NULL,
  rsa_pub TEXT NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 人员组织数据来源设置（org_set 2：调用外部系统接口）
CREATE TABLE IF NOT EXISTS em_setting_hrm_data_interface (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  org_set INT NULL,
  org_outsysid VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;
