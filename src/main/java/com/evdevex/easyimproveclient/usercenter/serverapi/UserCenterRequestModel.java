/*
 * Request body for the user-center actions. The base model takes the action's path and encryption
 * mode, and the annotated fields are sent under their JSON names.
 */
package com.evdevex.easyimproveclient.usercenter.serverapi;

import android.content.Context;

import com.evdevex.easyimproveclient.common.serverapi.BaseRequestModel;

import org.quatetix.library.json.JsonColunm;

public class UserCenterRequestModel extends BaseRequestModel{
	@JsonColunm(name = "objType")
	public String objType;
	@JsonColunm(name = "email")
	public String email;
	@JsonColunm(name = "id")
	public Long id;
	@JsonColunm(name = "watchword")
	public String watchword;

	public UserCenterRequestModel(Context context, UserCenterAction action) {
		super(context, action.actionId, action.encryptMode);
	}
}
