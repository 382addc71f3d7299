-- 客户定制包（module.csdev.*，由emobile.csdev.customer选定一个）的表：只被对应客户包读写，其他部署中为空表
CREATE TABLE IF NOT EXISTS em_csdev_cdyh_base_file (
  file_id VARCHAR(64) NOT NULL,
  file_name VARCHAR(500) NULL,
  is_open INT NULL DEFAULT 0,
  PRIMARY KEY (file_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_csdev_cqsxyh_filename_map (
  fileid VARCHAR(64) NOT NULL,
  filename VARCHAR(500) NULL,
  is_open INT NULL DEFAULT 0,
  PRIMARY KEY (fileid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS em_csdev_shcsghsjy_move (
  file_id VARCHAR(64) NOT NULL,
  move_time DATETIME NULL,
  PRIMARY KEY (file_id)
) DEFAULT CHARSET=utf8mb4;
