-- 系统基础数据：已存在的行不重复插入
INSERT IGNORE INTO em_sys_tenant (id, tenant_name, corp_id, status, create_time) VALUES ('1', '默认租户', 'corp1', 1, NOW());
INSERT IGNORE INTO em_sys_tenant_admin (id, tenant_id, base_user_id, admin_type, status, create_time) VALUES ('1', '1', '1', 1, 1, NOW());
INSERT IGNORE INTO em_sys_base_setting (id, tenant_id, enable_file_storage, enable_file_backup) VALUES ('1', '1', 0, 0);
INSERT IGNORE INTO em_sys_lang_base (id, lang_tag, lang_name, showorder, status) VALUES ('1', 'zh_CN', '简体中文', 1, 1), ('2', 'en', 'English', 2, 1);
INSERT IGNORE INTO em_sys_lang_data (id, tenant_id, data_id, data_tag, lang_tag, set_value) VALUES
 ('clientset_5_server_title_zh', '1', 'server_title', 'clientset_5', 'zh', '移动办公管理平台'),
 ('clientset_5_platform_zh', '1', 'common_platformName', 'clientset_5', 'zh', '移动办公');

-- 定时任务（module/sys/scheduling）
INSERT IGNORE INTO em_sys_quartz_task (id, tenant_id, task_name, task_group, job_class, cron_expression, status, remark) VALUES
 ('online_user_access', '1', '在线用户统计', 'sys', 'com.zalmevel.emobile.module.sys.scheduling.OnlineUserAccessTask', '0 0/10 * * * ?', 1, '每10分钟统计各授权模块的在线用户数'),
 ('sys_register_user', '1', '注册用户清理', 'sys', 'com.zalmevel.emobile.module.sys.scheduling.SysRegisterUserTask', '0 0 3 * * ?', 1, '每天3点清理无效的授权注册用户'),
 ('base_file_backup', '1', '文件备份', 'sys', 'com.zalmevel.emobile.module.sys.scheduling.SysBaseFileBackupJob', '0 0 1 * * ?', 1, '每天1点备份需要备份的文件'),
 ('base_file_clean', '1', '聊天文件清理', 'sys', 'com.zalmevel.emobile.module.sys.scheduling.SysBaseFileCleanJob', '0 0 2 * * ?', 1, '每天2点清理过期的聊天文件'),
 ('base_file_upload_oss', '1', '文件上传对象存储', 'sys', 'com.zalmevel.emobile.module.sys.scheduling.SysBaseFileUploadToOSSJob', '0 0/5 * * * ?', 1, '每5分钟上传待上传的文件');

-- 错误码（各模块在自己的数据文件中补充）
INSERT IGNORE INTO em_sys_errcode (errcode, lang_type, errmsg) VALUES
 (22, 'zh_CN', '共影响{0}条记录'),
 (30, 'zh_CN', '连接数'),
 (31, 'zh_CN', '未限制'),
 (32, 'zh_CN', '已用内存'),
 (33, 'zh_CN', '系统内存'),
 (34, 'zh_CN', '可用'),
 (103, 'zh_CN', '验证码错误'),
 (601, 'zh_CN', '文件不存在'),
 (704, 'zh_CN', '设备绑定数量超限'),
 (705, 'zh_CN', '设备绑定账号数量超限'),
 (709, 'zh_CN', '协同平台服务调用异常'),
 (5001, 'zh_CN', '消息推送未开启'),
 (5029, 'zh_CN', '消息服务连接失败'),
 (9001, 'zh_CN', '远程协助未开启'),
 (40001, 'zh_CN', '不合法的access_token'),
 (41041, 'zh_CN', 'agentid不存在'),
 (45202, 'zh_CN', '集成系统中未找到此人员，请检查关联关系'),
 (50001, 'zh_CN', 'redirect_uri未授权'),
 (50002, 'zh_CN', '无权限访问该接口'),
 (50002, 'en', 'No permission to access this interface'),
 (60017, 'zh_CN', '租户id不能为空'),
 (400001, 'zh_CN', 'response_type参数错误'),
 (400002, 'zh_CN', 'scope参数错误');
