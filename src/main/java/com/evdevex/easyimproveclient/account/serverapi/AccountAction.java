package com.evdevex.easyimproveclient.account.serverapi;

public enum AccountAction {
	
	REGISTER("/ygs/inf/register", (byte) 0),
	CHECKAUTH("/ygs/inf/checkAuth", (byte) 0),
	LOGIN("/ygs/inf/login", (byte) 0),
	CHANGE_PASSWD("/ygs/inf/changePasswd", (byte) 0),
	GEN_VERIFY_CODE("/ygs/inf/genVerifyCode", (byte) 0),
	RESET_PASSWD("/ygs/inf/resetPasswd", (byte) 0),
        //刷新基础数据
        GETMETADATA("/ygs/inf/getMetaData", (byte) 0),

	//未知异常
	UNKOWN("未知异常", (byte) 0);
	;

	public String actionId;
	
	public byte encryptMode;

	private AccountAction(String actionId, byte encryptMode) {
		this.actionId = actionId;
		this.encryptMode = encryptMode;
	}
	
	public static AccountAction getEnum(String code) {
		for (AccountAction pt : AccountAction.values()) {
			if (pt.actionId.equals(code)) {
				return pt;
			}
		}
		return AccountAction.UNKOWN;
	}


}
