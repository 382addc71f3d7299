-- 企业应用、群组、群成员、群公告
CREATE TABLE IF NOT EXISTS em_agent_base (
  id VARCHAR(64) NOT NULL,
  agentid INT NOT NULL,
  name VARCHAR(200) NULL,
  description VARCHAR(1000) NULL,
  logo VARCHAR(500) NULL,
  agent_type INT NULL,
  agent_cate INT NULL,
  is_dialog INT NULL,
  client_type VARCHAR(50) NULL,
  is_show_in_store INT NULL,
  show_order INT NULL,
  home_url VARCHAR(1000) NULL,
  redirect_domain VARCHAR(500) NULL,
  manage_url VARCHAR(1000) NULL,
  count_url VARCHAR(1000) NULL,
  msg_url VARCHAR(1000) NULL,
  extend_url VARCHAR(1000) NULL,
  share_url VARCHAR(1000) NULL,
  secret VARCHAR(100) NULL,
  app_scheme VARCHAR(500) NULL,
  app_android_url VARCHAR(1000) NULL,
  app_ios_url VARCHAR(1000) NULL,
  app_param VARCHAR(1000) NULL,
  view_users TEXT NULL,
  relevance_integrate_sys_id VARCHAR(64) NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_agent_base_tenant (tenant_id, agentid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_msg_group (
  id VARCHAR(64) NOT NULL,
  group_name VARCHAR(200) NULL,
  group_desc VARCHAR(1000) NULL,
  leader_user_id VARCHAR(64) NULL,
  del_status INT NULL,
  is_top INT NULL,
  dissolution_time DATETIME NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_msg_group_member (
  id VARCHAR(64) NOT NULL,
  group_id VARCHAR(64) NOT NULL,
  base_user_id VARCHAR(64) NOT NULL,
  member_type INT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_msg_group_member (group_id, base_user_id),
  KEY idx_msg_group_member_user (base_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_msg_group_notice (
  id VARCHAR(64) NOT NULL,
  group_id VARCHAR(64) NOT NULL,
  title VARCHAR(200) NULL,
  content TEXT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_msg_group_notice_group (group_id)
) DEFAULT CHARSET=utf8mb4;
