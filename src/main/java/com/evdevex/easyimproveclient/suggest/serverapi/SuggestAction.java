package com.evdevex.easyimproveclient.suggest.serverapi;

/**
 * Several actions share one server path, so the path alone does not identify an action.
 */
public enum SuggestAction {

	GetDepartmentKaizenRank("/ygs/inf/listObjects", (byte) 0),
	GetUserKaizenRank("/ygs/inf/listObjects", (byte) 0),
	CreateKaizen("/ygs/inf/saveObject", (byte) 0),
	GetKaizenList("/ygs/inf/listObjects", (byte) 0),
	AddKaizenComment("/ygs/inf/saveObject", (byte) 0),
	GetSuggestDetail("/ygs/inf/getObject", (byte) 0),
	EditKaizen("/ygs/inf/saveObject", (byte) 0),
	DeleteComments("/ygs/inf/delObject", (byte) 0),
	UNKOWN("未知异常", (byte) 0);

	public String actionId;
	public byte encryptMode;

	private SuggestAction(String actionId, byte encryptMode) {
		this.actionId = actionId;
		this.encryptMode = encryptMode;
	}

	/**
	 * Returns the first constant in declaration order whose path matches, so "/ygs/inf/saveObject"
	 * yields CreateKaizen. A null or unmatched code yields UNKOWN.
	 */
	public static SuggestAction getEnum(String code) {

		for (SuggestAction action : SuggestAction.values()) {
			if (action.actionId.equals(code)) {
				return action;
			}
		}
		return SuggestAction.UNKOWN;
	}
}
