-- 系统设置初始数据：已存在的行不重复插入
INSERT IGNORE INTO em_sys_msg_setting (id, tenant_id, status, enable_push, file_save_type) VALUES ('1', '1', 1, 0, 1);
INSERT IGNORE INTO em_sys_msg_setting_ext (id, tenant_id) VALUES ('1', '1');
-- 安全设置：表中没有记录时放一条（不要图片验证码、不要短信验证码）
INSERT INTO em_sys_security_setting (id, tenant_id, enable_login_captcha, enable_register_captcha, enable_login_sms) SELECT '1', '1', 0, 0, 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM em_sys_security_setting);

INSERT IGNORE INTO em_sys_errcode (errcode, lang_type, errmsg) VALUES
 (132, 'zh_CN', '短信模板不存在'),
 (133, 'zh_CN', '请选择短信模板'),
 (134, 'zh_CN', '文件类型不允许上传'),
 (136, 'zh_CN', '文件扩展名不允许上传'),
 (712, 'zh_CN', '密码解密失败'),
 (1017, 'zh_CN', '名称不能为空'),
 (1019, 'zh_CN', '优先级不能为空'),
 (1020, 'zh_CN', '限制值不能为空'),
 (1021, 'zh_CN', '参数不能为空'),
 (1030, 'zh_CN', 'id不能为空'),
 (1061, 'zh_CN', '菜单不存在'),
 (1062, 'zh_CN', '企业不存在'),
 (1715, 'zh_CN', '规则不存在'),
 (10086, 'zh_CN', '地址不合法'),
 (40031, 'zh_CN', '不合法的人员id'),
 (40066, 'zh_CN', '不合法的部门id'),
 (40069, 'zh_CN', '不合法的标签id');
