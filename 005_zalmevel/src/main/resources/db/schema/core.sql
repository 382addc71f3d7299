-- 系统基础表：启动时执行，表已存在时跳过
CREATE TABLE IF NOT EXISTS em_sys_errcode (
  errcode INT NOT NULL,
  lang_type VARCHAR(20) NOT NULL,
  errmsg VARCHAR(500) NOT NULL,
  PRIMARY KEY (errcode, lang_type)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_config_data (
  data_tag VARCHAR(200) NOT NULL,
  data_value VARCHAR(2000) NULL,
  remark VARCHAR(500) NULL,
  PRIMARY KEY (data_tag)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_quartz_task (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  task_name VARCHAR(200) NOT NULL,
  task_group VARCHAR(100) NULL,
  job_class VARCHAR(300) NOT NULL,
  cron_expression VARCHAR(100) NOT NULL,
  status INT NOT NULL DEFAULT 1,
  remark VARCHAR(500) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_tenant (
  id VARCHAR(64) NOT NULL,
  tenant_name VARCHAR(200) NULL,
  corp_id VARCHAR(100) NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_tenant_admin (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NOT NULL,
  base_user_id VARCHAR(64) NOT NULL,
  admin_type INT NOT NULL,
  status INT NOT NULL DEFAULT 1,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  KEY idx_tenant_admin_user (base_user_id, tenant_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_base_user (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  main_tenant_id VARCHAR(64) NULL,
  login_id VARCHAR(200) NULL,
  user_name VARCHAR(200) NULL,
  nick_name VARCHAR(200) NULL,
  password VARCHAR(200) NULL,
  salt VARCHAR(100) NULL,
  mobile VARCHAR(50) NULL,
  email VARCHAR(200) NULL,
  avatar VARCHAR(500) NULL,
  gender INT NULL,
  hrm_user_id VARCHAR(64) NULL,
  hrm_user_name VARCHAR(200) NULL,
  user_type INT NULL,
  issysadmin INT NULL,
  status INT NULL DEFAULT 1,
  client_type INT NULL,
  device_type INT NULL,
  login_type INT NULL,
  lang_type VARCHAR(20) NULL,
  app_theme_id VARCHAR(64) NULL,
  pc_theme_id VARCHAR(64) NULL,
  web_theme_id VARCHAR(64) NULL,
  work_cond_icon VARCHAR(500) NULL,
  work_cond_txt VARCHAR(500) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  KEY idx_base_user_login (login_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_base_user_token (
  id VARCHAR(64) NOT NULL,
  token VARCHAR(200) NOT NULL,
  base_user_id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  client_type INT NULL,
  login_type INT NULL,
  lang_type VARCHAR(20) NULL,
  status INT NOT NULL DEFAULT 1,
  expire_time DATETIME NULL,
  cdata VARCHAR(1000) NULL,
  pdata VARCHAR(1000) NULL,
  extra VARCHAR(4000) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_base_user_token (token),
  KEY idx_token_base_user (base_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_base_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  sys_inner_url VARCHAR(500) NULL,
  sys_outer_url VARCHAR(500) NULL,
  upload_path VARCHAR(500) NULL,
  enable_file_storage INT NULL DEFAULT 0,
  enable_file_backup INT NULL DEFAULT 0,
  file_backup_path VARCHAR(500) NULL,
  get_ecuser_outsysid VARCHAR(64) NULL,
  oss_template_id VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_msg_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL,
  api_ip VARCHAR(255) NULL,
  app_api_ip VARCHAR(255) NULL,
  app_encrypt VARCHAR(255) NULL,
  app_port VARCHAR(255) NULL,
  chat_file INT NULL,
  chat_file_receive INT NULL,
  chat_file_receive_typelimit VARCHAR(255) NULL,
  chat_file_receive_typelimit_pc VARCHAR(255) NULL,
  chat_photo INT NULL,
  checkbill INT NULL,
  comm_phrase VARCHAR(255) NULL,
  create_chat INT NULL,
  create_chat_clienttypes VARCHAR(255) NULL,
  create_ding_view VARCHAR(255) NULL,
  create_group VARCHAR(255) NULL,
  create_group_captcha VARCHAR(255) NULL,
  create_group_view VARCHAR(255) NULL,
  del_msg VARCHAR(255) NULL,
  ding_chat INT NULL,
  ding_chat_captcha VARCHAR(255) NULL,
  ding_func VARCHAR(255) NULL,
  ding_sms_id VARCHAR(255) NULL,
  enable_get_phrase INT NULL,
  enable_push INT NULL,
  file_auto_del INT NULL,
  file_del_days INT NULL,
  file_preview INT NULL,
  file_preview_outsysid VARCHAR(255) NULL,
  file_preview_pc INT NULL,
  file_preview_types VARCHAR(255) NULL,
  file_preview_types_pc VARCHAR(255) NULL,
  file_save_outsysid VARCHAR(255) NULL,
  file_save_type INT NULL,
  file_size_limit VARCHAR(255) NULL,
  get_phrase_outsysid VARCHAR(255) NULL,
  group_create_limit INT NULL,
  group_judge_active_day INT NULL,
  group_kick_out_notice INT NULL,
  group_leave_out_notice INT NULL,
  group_limit VARCHAR(255) NULL,
  group_rule_change_notice INT NULL,
  group_sign_out_notice INT NULL,
  msg_domain VARCHAR(255) NULL,
  online_state VARCHAR(255) NULL,
  pc_api_ip VARCHAR(255) NULL,
  pc_encrypt VARCHAR(255) NULL,
  pc_port VARCHAR(255) NULL,
  pc_shake VARCHAR(255) NULL,
  push_view VARCHAR(255) NULL,
  read_state VARCHAR(255) NULL,
  read_state_limit VARCHAR(255) NULL,
  revoke_limit VARCHAR(255) NULL,
  secret_chat VARCHAR(255) NULL,
  server_encrypt VARCHAR(255) NULL,
  server_key VARCHAR(255) NULL,
  server_port VARCHAR(255) NULL,
  server_secrect VARCHAR(255) NULL,
  unite_count VARCHAR(255) NULL,
  unite_forward VARCHAR(255) NULL,
  watermark VARCHAR(255) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_lang_base (
  id VARCHAR(64) NOT NULL,
  lang_tag VARCHAR(20) NOT NULL,
  lang_name VARCHAR(100) NULL,
  showorder INT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_lang_data (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  data_id VARCHAR(200) NOT NULL,
  data_tag VARCHAR(100) NOT NULL,
  lang_tag VARCHAR(20) NOT NULL,
  set_value VARCHAR(2000) NULL,
  PRIMARY KEY (id),
  KEY idx_lang_data_tag (data_tag, lang_tag)
) DEFAULT CHARSET=utf8mb4;
