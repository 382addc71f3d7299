-- 按域名限制下载的客户包（zxbxyh3890308）在文件记录中存上传时的域名；放在data脚本中，在所有建表脚本之后执行
ALTER TABLE em_sys_base_file ADD COLUMN IF NOT EXISTS domain VARCHAR(255) NULL;
