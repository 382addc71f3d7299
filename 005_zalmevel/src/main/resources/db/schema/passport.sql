-- 登录模块：启动时执行，表已存在时跳过
CREATE TABLE IF NOT EXISTS em_sys_verify_token (
  verify_token VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  status INT NOT NULL DEFAULT 1,
  create_time DATETIME NULL,
  expire_time DATETIME NULL,
  PRIMARY KEY (verify_token)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_update_password_record (
  id VARCHAR(64) NOT NULL,
  base_user_id VARCHAR(64) NULL,
  create_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sms_template (
  id VARCHAR(64) NOT NULL,
  tenant_id VARCHAR(64) NULL,
  template_name VARCHAR(200) NULL,
  strategy VARCHAR(20) NULL,
  api_url VARCHAR(500) NULL,
  api_key VARCHAR(200) NULL,
  status INT NOT NULL DEFAULT 1,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;
