-- 短信验证码提示
INSERT IGNORE INTO em_sys_errcode (errcode, lang_type, errmsg) VALUES
 (735, 'zh_CN', '分钟内不能重复发送验证码'),
 (735, 'en', ' minute must pass before a new code is sent'),
 (736, 'zh_CN', '您的验证码是：'),
 (736, 'en', 'Your verification code is '),
 (737, 'zh_CN', '，请勿泄露。'),
 (737, 'en', '. Do not share it.'),
 (738, 'zh_CN', '验证码已发送，'),
 (738, 'en', 'Code sent, valid for '),
 (739, 'zh_CN', '分钟内有效'),
 (739, 'en', ' minutes'),
 (740, 'zh_CN', '验证码发送失败'),
 (740, 'en', 'Failed to send the code');
