/*
 * Maps each server action to its path and encryption mode; getEnum finds an action by its path.
 */
package com.evdevex.easyimproveclient.usercenter.serverapi;

import org.quatetix.derive.web.Protocol;

public enum UserCenterAction {
	
	uploadUsrPhoto("/ygs/inf/saveObject",Protocol.ENCRY_MODE_0),


	// 未知返回消息
	UNKOWN("未知异常",Protocol.ENCRY_MODE_0);

	public String actionId;
	public byte encryptMode;

	private UserCenterAction(String actionId, byte encryptMode) {
		this.actionId = actionId;
		this.encryptMode = encryptMode;
	}

	/**
	 * Linear scan by exact match. An unknown code, or a null one since equals(null) is false,
	 * yields UNKOWN, never null.
	 */
	public static UserCenterAction getEnum(String code) {
		for (UserCenterAction action : values()) {
			if (action.actionId.equals(code)) {
				return action;
			}
		}
		return UNKOWN;
	}
}
