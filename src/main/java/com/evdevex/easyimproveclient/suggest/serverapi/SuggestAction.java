/*
 * Maps each kaizen operation the client can ask for to the server path it posts to and the
 * encryption mode sent with it. Several actions share one path, so the path alone does not
 * identify an action.
 */
package com.evdevex.easyimproveclient.suggest.serverapi;

import org.quatetix.derive.web.Protocol;

public enum SuggestAction {

	GetDepartmentKaizenRank("/ygs/inf/listObjects", Protocol.ENCRY_MODE_0),
	GetUserKaizenRank("/ygs/inf/listObjects", Protocol.ENCRY_MODE_0),
	CreateKaizen("/ygs/inf/saveObject", Protocol.ENCRY_MODE_0),
	GetKaizenList("/ygs/inf/listObjects", Protocol.ENCRY_MODE_0),
	AddKaizenComment("/ygs/inf/saveObject", Protocol.ENCRY_MODE_0),
	GetSuggestDetail("/ygs/inf/getObject", Protocol.ENCRY_MODE_0),
	EditKaizen("/ygs/inf/saveObject", Protocol.ENCRY_MODE_0),
	DeleteComments("/ygs/inf/delObject", Protocol.ENCRY_MODE_0),
	UNKOWN("未知异常", Protocol.ENCRY_MODE_0);

	public String actionId;
	public byte encryptMode;

	private SuggestAction(String actionId, byte encryptMode) {
		this.actionId = actionId;
		this.encryptMode = encryptMode;
	}

	/**
	 * Scans constants in declaration order and returns the first whose path equals code, so
	 * "/ygs/inf/listObjects" yields GetDepartmentKaizenRank; any unmatched code, null included,
	 * yields UNKOWN.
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
