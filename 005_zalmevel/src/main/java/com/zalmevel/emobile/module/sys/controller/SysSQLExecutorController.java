package com.zalmevel.emobile.module.sys.controller;

/**
 * sql执行器
 */
public class SysSQLExecutorController {

}
