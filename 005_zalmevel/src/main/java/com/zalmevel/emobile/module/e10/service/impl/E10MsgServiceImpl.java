package com.zalmevel.emobile.module.e10.service.impl;

import com.zalmevel.emobile.module.e10.service.E10MsgService;

import org.springframework.stereotype.Service;

/**
 * E10消息服务
 */
@Service
public class E10MsgServiceImpl implements E10MsgService {
}
