/*
 * Account lifecycle states; the controller sets LOGINED, LOGOUTED and NOT_LOGIN.
 */
package com.evdevex.easyimproveclient.account.controller;

/**
 * 系统状态
 */
public enum AccountStatus {
    LOGINED,        // 已登录
    NOT_LOGIN,      // 未登录
    LOGIN_ING,      // 登录中
    LOGOUT_ING,     // 登出中
    LOGOUTED        // 已登出
}
