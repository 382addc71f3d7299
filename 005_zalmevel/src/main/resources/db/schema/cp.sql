-- 企业应用（企业号）：企业、人员、人员与集成系统账号关联、消息发送失败重试记录
CREATE TABLE IF NOT EXISTS em_cp_corp (
  id VARCHAR(64) NOT NULL,
  corp_name VARCHAR(200) NULL,
  cp_type INT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_cp_corp_tenant (tenant_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_cp_user (
  id VARCHAR(64) NOT NULL,
  cp_corp_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  open_user_id VARCHAR(200) NULL,
  user_name VARCHAR(200) NULL,
  mobile VARCHAR(50) NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_cp_user_base (base_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_cp_user_account (
  id VARCHAR(64) NOT NULL,
  cp_user_id VARCHAR(64) NOT NULL,
  outsys_id VARCHAR(64) NOT NULL,
  outsys_user_id VARCHAR(200) NULL,
  outsys_user_name VARCHAR(200) NULL,
  outsys_subaccount VARCHAR(200) NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_cp_user_account (cp_user_id, outsys_id),
  KEY idx_cp_user_account_out (outsys_id, outsys_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_cp_msg_send_retry (
  id VARCHAR(64) NOT NULL,
  cp_corp_id VARCHAR(200) NULL,
  cp_agent_id VARCHAR(200) NULL,
  params MEDIUMTEXT NULL,
  retry_count INT NULL,
  retry_result TEXT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_cp_msg_send_retry (create_time, retry_count)
) DEFAULT CHARSET=utf8mb4;
