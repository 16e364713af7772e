/*
 * Base for server request models: passes the action id and encrypt mode to RequestModel and
 * attaches the current user's token to every request.
 */
package com.evdevex.easyimproveclient.common.serverapi;

import android.content.Context;

import com.evdevex.easyimproveclient.account.controller.AccountController;

import org.quatetix.derive.web.RequestModel;
import org.quatetix.library.json.JsonColunm;

public class BaseRequestModel extends RequestModel {

    public BaseRequestModel(Context context, String actionId, byte encryptMode) {
        super(actionId, encryptMode);
        // The token is read once here, so a later change of user does not reach this request
        // unless the public field is set again.
        token = AccountController.getInstance().getCurrentUser(context).token;
    }

    @JsonColunm(name = "token")
    public String token;
}
