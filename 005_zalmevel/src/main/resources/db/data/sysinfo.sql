-- 人脸比对错误码
INSERT IGNORE INTO em_sys_errcode (errcode, lang_type, errmsg) VALUES
 (11009, 'zh_CN', '人脸比对未通过'),
 (11010, 'zh_CN', '人脸识别密钥未配置');
