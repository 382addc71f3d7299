-- 客户端设置（应用主题：主题、导航、导航按钮、可见范围；扫码规则）表：启动时执行，表已存在时跳过
CREATE TABLE IF NOT EXISTS em_setting_clientset_theme_base (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  client_type INT NOT NULL DEFAULT 0,
  theme_name VARCHAR(200) NULL,
  other_tag VARCHAR(500) NULL,
  device_type INT NULL,
  showorder DOUBLE NULL DEFAULT 0,
  nav_bgcolor VARCHAR(50) NULL,
  nav_textcolor_default VARCHAR(50) NULL,
  nav_textcolor_selected VARCHAR(50) NULL,
  nav_showtext INT NOT NULL DEFAULT 1,
  show_type INT NULL,
  isdefault INT NOT NULL DEFAULT 0,
  lock_theme INT NULL,
  lock_theme_start_time DATETIME NULL,
  lock_theme_end_time DATETIME NULL,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_theme_base_tenant (tenant_id, client_type)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_setting_clientset_theme_nav (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  theme_base_id VARCHAR(64) NOT NULL,
  nav_name VARCHAR(200) NULL,
  nav_func INT NULL,
  nav_func_set1 VARCHAR(500) NULL,
  nav_func_set2 VARCHAR(500) NULL,
  nav_func_set3 VARCHAR(500) NULL,
  nav_func_set4 VARCHAR(500) NULL,
  icon_default VARCHAR(500) NULL,
  icon_selected VARCHAR(500) NULL,
  icon_more VARCHAR(500) NULL,
  isdefault INT NULL DEFAULT 0,
  isshow INT NULL DEFAULT 1,
  showorder DOUBLE NULL DEFAULT 0,
  top_bgcolor VARCHAR(50) NULL,
  top_title VARCHAR(200) NULL,
  top_txtcolor VARCHAR(50) NULL,
  nav_btn_color VARCHAR(50) NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id),
  KEY idx_theme_nav_base (theme_base_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_setting_clientset_theme_nav_btn (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  theme_base_id VARCHAR(64) NOT NULL,
  theme_nav_id VARCHAR(64) NULL,
  btn_name VARCHAR(200) NULL,
  btn_type INT NULL,
  btn_func INT NULL,
  btn_func_set1 VARCHAR(500) NULL,
  btn_func_set2 VARCHAR(500) NULL,
  btn_func_set3 VARCHAR(500) NULL,
  btn_func_set4 VARCHAR(500) NULL,
  icon_default VARCHAR(500) NULL,
  isshow INT NULL DEFAULT 1,
  showorder DOUBLE NULL DEFAULT 0,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id),
  KEY idx_theme_btn_base (theme_base_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_setting_clientset_theme_view (
  id BIGINT NOT NULL AUTO_INCREMENT,
  tenant_id VARCHAR(64) NULL,
  theme_base_id VARCHAR(64) NOT NULL,
  hrm_data_id VARCHAR(64) NULL,
  hrm_data_type INT NULL,
  status INT NULL DEFAULT 1,
  PRIMARY KEY (id),
  KEY idx_theme_view_base (theme_base_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_setting_clientset_scan_rule (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  rule_name VARCHAR(200) NULL,
  match_rule VARCHAR(1000) NULL,
  convert_url VARCHAR(2000) NULL,
  showorder DOUBLE NULL DEFAULT 0,
  status INT NULL DEFAULT 1,
  create_time DATETIME NULL,
  create_user_id VARCHAR(64) NULL,
  update_time DATETIME NULL,
  update_user_id VARCHAR(64) NULL,
  PRIMARY KEY (id),
  KEY idx_scan_rule_tenant (tenant_id)
) DEFAULT CHARSET=utf8mb4;
