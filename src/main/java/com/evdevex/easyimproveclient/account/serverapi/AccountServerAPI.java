/*
 * Static entry points, one per account operation, each building a request, filling only the fields
 * that operation sends and passing it to ServerAPI.postAsync, which reports back later through the
 * caller's OnReceiveListener typed to the expected reply. getMetaData is the exception: it builds
 * a BaseRequestModel from the Context plus GETMETADATA's path and mode, so it carries none of the
 * account fields.
 */
package com.evdevex.easyimproveclient.account.serverapi;

import android.content.Context;

import com.evdevex.easyimproveclient.account.entity.AccountBean;
import com.evdevex.easyimproveclient.common.enyity.MeteDataBean;
import com.evdevex.easyimproveclient.common.serverapi.BaseRequestModel;
import com.evdevex.easyimproveclient.usercenter.entity.UserInfo;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.ServerAPI;

public class AccountServerAPI {

	/**
	 * 注册接口
	 */
	public static void register(Context context, String authCode, OnReceiveListener<AccountBean> listener) {
		AccountRequestModel model = new AccountRequestModel(AccountAction.REGISTER);
		model.authCode = authCode;
		// Returns at once; the result reaches the listener later, so callers must act on it only
		// inside their callbacks.
		ServerAPI.postAsync(context, model, listener);
	}

	/**
	 * 校验授权码
	 */
	public static void checkAuth(Context context, String authCode, OnReceiveListener<AccountBean> listener){
		AccountRequestModel model = new AccountRequestModel(AccountAction.CHECKAUTH);
		model.authCode = authCode;
		ServerAPI.postAsync(context, model, listener);
	}

	/**
	 * 登陆接口
	 */
	public static void login(Context context, String authCode, String userName,
							 String passwd, OnReceiveListener<UserInfo> listener){
		AccountRequestModel model = new AccountRequestModel(AccountAction.LOGIN);
		model.authCode = authCode;
		model.userName = userName;
		model.passwd = passwd;
		ServerAPI.postAsync(context, model, listener);
	}

	/**
	 * 修改密码
	 */
	public static void changePwd(Context context, String authCode, String userName,
							 	 String oldPasswd, String newPasswd, OnReceiveListener<Object> listener) {
		AccountRequestModel model = new AccountRequestModel(AccountAction.CHANGE_PASSWD);
		model.authCode = authCode;
		model.userName = userName;
		// The current password travels in passwd, the same field login uses, and the replacement
		// goes in newPasswd.
		model.passwd = oldPasswd;
		model.newPasswd = newPasswd;
		ServerAPI.postAsync(context, model, listener);
	}

	/**
	 * 获取验证码
	 */
	public static void genVerifyCode(Context context, String authCode, String userName,
									 String email, OnReceiveListener<Object> listener){
		AccountRequestModel model = new AccountRequestModel(AccountAction.GEN_VERIFY_CODE);
		model.authCode = authCode;
		model.userName = userName;
		model.email = email;
		// Only authCode, userName and email are set; passwd, newPasswd and verifyCode stay null in
		// this request.
		ServerAPI.postAsync(context, model, listener);
	}

	/**
	 * 刷新基础数据
	 */
	public static void getMetaData(Context context, OnReceiveListener<MeteDataBean> listener) {
		BaseRequestModel model = new BaseRequestModel(context, AccountAction.GETMETADATA.actionId,
				AccountAction.GETMETADATA.encryptMode);
		ServerAPI.postAsync(context, model, listener);
	}

}
