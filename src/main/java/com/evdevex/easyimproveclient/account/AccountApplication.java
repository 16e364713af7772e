/*
 * Process-wide singleton, created eagerly. Its destroy call passes a Context to
 * AccountController.clear, which drops in-memory account state and status listeners.
 */
package com.evdevex.easyimproveclient.account;

import android.content.Context;

import com.evdevex.easyimproveclient.account.controller.AccountController;

public class AccountApplication {
    private static AccountApplication sInstance = new AccountApplication();

    private AccountApplication() {
    }

    public static AccountApplication getInstance() {
        return sInstance;
    }

    public void destroy(Context context) {
        AccountController.getInstance().clear(context);
    }
}
