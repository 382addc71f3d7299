-- 系统设置、设备绑定、企业、后台菜单等表：启动时执行，表已存在时跳过
CREATE TABLE IF NOT EXISTS em_sys_login_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  login_type INT NULL,
  custom_login_page VARCHAR(1000) NULL,
  custom_login_setting TEXT NULL,
  login_bg_color VARCHAR(50) NULL,
  login_bg_img VARCHAR(500) NULL,
  login_btn_bg_color VARCHAR(50) NULL,
  login_btn_txt_color VARCHAR(50) NULL,
  login_func_txt_color VARCHAR(50) NULL,
  login_foot_color VARCHAR(50) NULL,
  login_foot_txt VARCHAR(500) NULL,
  login_logo VARCHAR(500) NULL,
  login_input_color VARCHAR(50) NULL,
  welcome_bg_img VARCHAR(1000) NULL,
  welcome_time INT NULL,
  welcome_speech_color VARCHAR(50) NULL,
  welcome_speech_txt VARCHAR(500) NULL,
  welcome_cycle_time INT NULL,
  current_welcome_img VARCHAR(500) NULL,
  current_welcome_img_save_time DATETIME NULL,
  login_default_right INT NULL,
  enable_auto_bind INT NULL,
  enable_device_bind INT NULL,
  enable_bind_verify INT NULL,
  enable_bind_cover INT NULL,
  device_bind_sms_id VARCHAR(64) NULL,
  device_bind_limit INT NULL,
  bind_verify_type INT NULL,
  device_bind_email_sys_id VARCHAR(64) NULL,
  send_email_type INT NULL,
  is_device_bind INT NULL,
  right_type INT NULL,
  privacy_about_link VARCHAR(1000) NULL,
  privacy_about_txt VARCHAR(500) NULL,
  privacy_enable_about INT NULL,
  privacy_enable_login INT NULL,
  privacy_login_check INT NULL,
  privacy_login_color VARCHAR(50) NULL,
  privacy_login_default INT NULL,
  privacy_login_link VARCHAR(1000) NULL,
  privacy_login_tips VARCHAR(1000) NULL,
  privacy_login_txt VARCHAR(500) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_baseuser_device (
  id VARCHAR(64) NOT NULL,
  base_user_id VARCHAR(64) NOT NULL,
  device_id VARCHAR(200) NOT NULL,
  device_name VARCHAR(200) NULL,
  client_type INT NULL,
  os_version VARCHAR(100) NULL,
  client_version VARCHAR(100) NULL,
  bind_type INT NOT NULL DEFAULT 0,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  KEY idx_baseuser_device_user (base_user_id),
  KEY idx_baseuser_device_device (device_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_base_user_device_right (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  hrm_data_type INT NOT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_click_login_setting (
  id VARCHAR(64) NOT NULL,
  enable INT NULL,
  android_appid VARCHAR(200) NULL,
  android_secert VARCHAR(500) NULL,
  ios_appid VARCHAR(200) NULL,
  ios_secert VARCHAR(500) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_msg_setting_ext (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  create_chat_enable INT NULL,
  create_chat_fretime INT NULL,
  create_chat_frecount INT NULL,
  send_content_enable INT NULL,
  send_content_fretime INT NULL,
  send_content_frecount INT NULL,
  send_content_warn_msgid VARCHAR(200) NULL,
  send_content_warn_mobile VARCHAR(500) NULL,
  send_content_warn_template VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_msg_create_group_view (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  hrm_data_type INT NOT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_msg_create_ding_view (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  hrm_data_type INT NOT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_msg_push_view (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  hrm_data_type INT NOT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_group_number_limit (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL DEFAULT 1,
  priority INT NULL,
  right_group_number_name VARCHAR(200) NULL,
  right_group_number_limit INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_chat_file_limit (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL DEFAULT 1,
  priority INT NULL,
  right_chat_file_name VARCHAR(200) NULL,
  chat_photo INT NULL,
  chat_file INT NULL,
  chat_file_receive INT NULL,
  chat_file_send_sizelimit INT NULL,
  chat_file_receive_typelimit VARCHAR(1000) NULL,
  chat_file_receive_typelimit_pc VARCHAR(1000) NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_fileupload_limit (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NULL DEFAULT 1,
  priority INT NULL,
  right_fileupload_name VARCHAR(200) NULL,
  right_fileupload_limit INT NULL,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_url_mapping (
  id VARCHAR(64) NOT NULL,
  url_type INT NOT NULL,
  outsys_id VARCHAR(64) NULL,
  request_type INT NULL,
  request_param VARCHAR(500) NULL,
  mapping_url VARCHAR(500) NULL,
  mapping_host VARCHAR(500) NULL,
  mapping_port VARCHAR(20) NULL,
  mapping_encrypt VARCHAR(20) NULL,
  priority INT NULL,
  PRIMARY KEY (id),
  KEY idx_url_mapping_type (url_type, outsys_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_remote_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  enabled INT NULL,
  sever_type INT NULL,
  app_id VARCHAR(200) NULL,
  app_key VARCHAR(500) NULL,
  phsrc VARCHAR(500) NULL,
  sha1 VARCHAR(200) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_remote_right (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  hrm_data_type INT NOT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_security_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  enable_login_captcha INT NULL,
  enable_register_captcha INT NULL,
  maximum_login_attempts INT NULL,
  minimum_password_length INT NULL,
  enable_special_password INT NULL,
  enable_access_restrictions INT NULL,
  ip_whitelists VARCHAR(2000) NULL,
  record_information TEXT NULL,
  enable_login_sms INT NULL,
  login_sms_mobile VARCHAR(500) NULL,
  login_sms_template_id VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_ca_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  enabled INT NULL,
  api_url VARCHAR(500) NULL,
  app_id VARCHAR(200) NULL,
  auth_key_id VARCHAR(500) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_ca_right (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  hrm_data_type INT NOT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_face_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  enabled INT NULL,
  client_types VARCHAR(100) NULL,
  auth_key_id VARCHAR(500) NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_face_user (
  id VARCHAR(64) NOT NULL,
  base_user_id VARCHAR(64) NOT NULL,
  avatar_mediaid VARCHAR(64) NULL,
  create_time DATETIME NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_face_user (base_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_mine_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  name VARCHAR(200) NOT NULL,
  icon VARCHAR(500) NULL,
  link_url VARCHAR(1000) NULL,
  showorder INT NULL,
  isshow INT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_complaint (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NULL,
  user_name VARCHAR(200) NULL,
  complaint_type VARCHAR(100) NULL,
  problem_description TEXT NULL,
  media_ids VARCHAR(2000) NULL,
  client_type INT NULL,
  ip VARCHAR(100) NULL,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_msg_filter (
  id VARCHAR(64) NOT NULL,
  enabled INT NULL,
  filter_words TEXT NULL,
  replace_char VARCHAR(20) NULL,
  filter_type INT NULL,
  update_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_sign_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NOT NULL,
  enabled INT NULL,
  pen_color VARCHAR(50) NULL,
  pen_width INT NULL,
  sign_mediaid VARCHAR(64) NULL,
  update_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_sign_setting_tenant (tenant_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_browser (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  bversion VARCHAR(100) NULL,
  bfile VARCHAR(64) NULL,
  bsystem VARCHAR(100) NULL,
  pctype INT NULL,
  remark VARCHAR(500) NULL,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_menu (
  id INT NOT NULL,
  parent_id INT NULL,
  name VARCHAR(200) NULL,
  menu_key VARCHAR(200) NULL,
  identify VARCHAR(200) NULL,
  descript VARCHAR(500) NULL,
  status INT NULL DEFAULT 1,
  showorder INT NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_menu_right (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  base_user_id VARCHAR(64) NOT NULL,
  menu_id INT NOT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id),
  KEY idx_menu_right_user (base_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sign_record (
  id VARCHAR(64) NOT NULL,
  data_id VARCHAR(200) NOT NULL,
  data_type VARCHAR(100) NULL,
  sign VARCHAR(1000) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_sign_record_data (data_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_localization (
  id VARCHAR(64) NOT NULL,
  funtype INT NOT NULL,
  targetid VARCHAR(200) NOT NULL,
  content TEXT NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_localization (funtype, targetid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_watermark_setting (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  client_types VARCHAR(200) NULL,
  content VARCHAR(1000) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;
