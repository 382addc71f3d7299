-- 系统信息、授权登记及在线统计任务
CREATE TABLE IF NOT EXISTS em_sys_cluster_node (
  node_id VARCHAR(100) NOT NULL,
  host_name VARCHAR(200) NULL,
  ip VARCHAR(100) NULL,
  port INT NULL,
  context_path VARCHAR(200) NULL,
  start_time DATETIME NULL,
  PRIMARY KEY (node_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_license_user (
  id VARCHAR(64) NOT NULL,
  cptype INT NOT NULL,
  base_user_id VARCHAR(64) NOT NULL,
  data_user_id VARCHAR(64) NOT NULL,
  create_time DATETIME NULL,
  PRIMARY KEY (id),
  KEY idx_license_user_cptype (cptype),
  KEY idx_license_user_data (data_user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_sys_license_target (
  id VARCHAR(64) NOT NULL,
  cptype INT NOT NULL,
  hrm_data_type INT NOT NULL,
  hrm_data_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (id),
  KEY idx_license_target_cptype (cptype)
) DEFAULT CHARSET=utf8mb4;
