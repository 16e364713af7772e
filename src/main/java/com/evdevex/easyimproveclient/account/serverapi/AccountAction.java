/*
 * Binds each account server operation to the request path it is posted to and the Protocol
 * encryption mode sent with it, and looks an operation up again from its path.
 */
package com.evdevex.easyimproveclient.account.serverapi;

import org.quatetix.derive.web.Protocol;

public enum AccountAction {
	
	REGISTER("/ygs/inf/register", Protocol.ENCRY_MODE_0),
	CHECKAUTH("/ygs/inf/checkAuth", Protocol.ENCRY_MODE_0),
	LOGIN("/ygs/inf/login", Protocol.ENCRY_MODE_0),
	CHANGE_PASSWD("/ygs/inf/changePasswd", Protocol.ENCRY_MODE_0),
	GEN_VERIFY_CODE("/ygs/inf/genVerifyCode", Protocol.ENCRY_MODE_0),
	RESET_PASSWD("/ygs/inf/resetPasswd", Protocol.ENCRY_MODE_0),
        //刷新基础数据
        GETMETADATA("/ygs/inf/getMetaData", Protocol.ENCRY_MODE_0),

	//未知异常
	UNKOWN("未知异常", Protocol.ENCRY_MODE_0);
	;

	public String actionId;
	
	public byte encryptMode;

	private AccountAction(String actionId, byte encryptMode) {
		this.actionId = actionId;
		this.encryptMode = encryptMode;
	}
	
	/**
	 * Scans values() in declaration order, comparing each actionId with equals; a code that
	 * matches none, including null, returns UNKOWN.
	 */
	public static AccountAction getEnum(String code) {
		for (AccountAction pt : AccountAction.values()) {
			if (pt.actionId.equals(code)) {
				return pt;
			}
		}
		return AccountAction.UNKOWN;
	}


}
