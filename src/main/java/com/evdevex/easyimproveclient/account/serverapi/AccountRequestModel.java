/*
 * Request body for the account endpoints: the JsonColunm fields hold the per-call parameters and
 * stay null unless a caller sets them, while the constructor hands the chosen AccountAction's path
 * and encryption mode to RequestModel.
 */
package com.evdevex.easyimproveclient.account.serverapi;

import org.quatetix.derive.web.RequestModel;
import org.quatetix.library.json.JsonColunm;

public class AccountRequestModel extends RequestModel {
	
	@JsonColunm(name = "authCode")
	public String authCode;

	@JsonColunm(name = "userName")
	public String userName;
	
	@JsonColunm(name = "passwd")
	public String passwd;
	
	@JsonColunm(name = "newPasswd")
	public String newPasswd;

	@JsonColunm(name = "email")
	public String email;

	@JsonColunm(name = "verifyCode")
	public String verifyCode;

	public AccountRequestModel(AccountAction elem) {
		super(elem.actionId, elem.encryptMode);
	}
	
}
