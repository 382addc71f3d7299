-- 客户端设置初始数据：系统内置主题（id 1移动APP、2PC客户端、3web，无租户）及其导航；已存在的行不重复插入
INSERT IGNORE INTO em_setting_clientset_theme_base (id, tenant_id, client_type, theme_name, showorder, nav_bgcolor, nav_textcolor_default, nav_textcolor_selected, nav_showtext, show_type, isdefault, status) VALUES
 ('1', '', 1, '默认主题', 0, '#ffffff', '#999999', '#2c8ef8', 1, 1, 1, 1),
 ('2', '', 2, '默认主题', 0, '#2c3e50', '#cccccc', '#ffffff', 1, 1, 1, 1),
 ('3', '', 3, '默认主题', 0, '#2c3e50', '#cccccc', '#ffffff', 1, 2, 1, 1);

INSERT IGNORE INTO em_setting_clientset_theme_nav (id, tenant_id, theme_base_id, nav_name, nav_func, icon_default, icon_selected, icon_more, isdefault, isshow, showorder, top_bgcolor, top_title, top_txtcolor, status) VALUES
 ('101', '', '1', '消息', -1, '/common/images/app/nav_comm_default.png', '/common/images/app/nav_comm_selected.png', '/common/images/app/btn_more.png', 1, 1, 1, '#ffffff', '消息', '#000000', 1),
 ('102', '', '1', '通讯录', -2, '/common/images/app/nav_comm_default.png', '/common/images/app/nav_comm_selected.png', '/common/images/app/btn_more.png', 0, 1, 2, '#ffffff', '通讯录', '#000000', 1),
 ('201', '', '2', '消息', -1, '/common/images/pcclient/nav_comm_default.png', '/common/images/pcclient/nav_comm_selected.png', '/common/images/pcclient/btn_more.png', 1, 1, 1, '#ffffff', '消息', '#000000', 1),
 ('202', '', '2', '通讯录', -2, '/common/images/pcclient/nav_comm_default.png', '/common/images/pcclient/nav_comm_selected.png', '/common/images/pcclient/btn_more.png', 0, 1, 2, '#ffffff', '通讯录', '#000000', 1),
 ('301', '', '3', '消息', -1, '/common/images/pcclient/nav_comm_default.png', '/common/images/pcclient/nav_comm_selected.png', '/common/images/pcclient/btn_more.png', 1, 1, 1, '#ffffff', '消息', '#000000', 1),
 ('302', '', '3', '通讯录', -2, '/common/images/pcclient/nav_comm_default.png', '/common/images/pcclient/nav_comm_selected.png', '/common/images/pcclient/btn_more.png', 0, 1, 2, '#ffffff', '通讯录', '#000000', 1);

INSERT IGNORE INTO em_sys_errcode (errcode, lang_type, errmsg) VALUES
 (141, 'zh_CN', '系统默认主题不存在'),
 (142, 'zh_CN', '该客户端类型只剩一个主题，不能删除'),
 (1600, 'zh_CN', '主题导航不能为空'),
 (1601, 'zh_CN', '主题不存在'),
 (1602, 'zh_CN', '主题不属于当前租户'),
 (1603, 'zh_CN', '不合法的客户端类型'),
 (1604, 'zh_CN', '当前用户不在该主题所属租户中'),
 (1605, 'zh_CN', '主题名称含有特殊字符'),
 (1606, 'zh_CN', '不合法的导航文字显示设置'),
 (1607, 'zh_CN', '导航名称含有特殊字符'),
 (1608, 'zh_CN', '导航功能不能为空'),
 (1609, 'zh_CN', '不合法的导航显示设置'),
 (1610, 'zh_CN', '不合法的默认导航设置'),
 (1612, 'zh_CN', '不合法的按钮类型'),
 (1620, 'zh_CN', '扫码规则不存在'),
 (1621, 'zh_CN', '匹配规则不是合法的正则表达式'),
 (1724, 'zh_CN', '锁定的主题不能设为默认主题'),
 (51000, 'zh_CN', '参数错误');
