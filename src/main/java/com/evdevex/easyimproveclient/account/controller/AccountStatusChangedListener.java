/*
 * Receives the new status and a user id; the controller always passes null.
 */
package com.evdevex.easyimproveclient.account.controller;

/**
 * 系统状态变更事件侦听，只对账户登录，登出事件进行侦听
 */

public interface AccountStatusChangedListener {
    public void onStatusChanged(AccountStatus status, String userId);
}
