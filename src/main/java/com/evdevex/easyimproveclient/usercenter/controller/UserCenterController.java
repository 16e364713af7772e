/*
 * Singleton front for the user-center requests. Each method first attaches a ServerCallback to the
 * caller's listener. That callback's onError compares the error message with the R.string.tokened
 * text and, on a match, signs the user out through AccountController.userExit. The method then
 * hands the same listener to UserCenterServerAPI, which builds the request and posts it
 * asynchronously.
 */
package com.evdevex.easyimproveclient.usercenter.controller;

import android.content.Context;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.usercenter.entity.UserCenterBean;
import com.evdevex.easyimproveclient.usercenter.serverapi.UserCenterServerAPI;

import java.io.File;
import java.util.List;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.ServerCallback;
import org.quatetix.library.web.HttpResponse;

public class UserCenterController {
	/**
	 * Created eagerly when the class loads; getInstance returns this one instance.
	 */
	private static UserCenterController sInstance = new UserCenterController();

	public static UserCenterController getInstance() {
		return sInstance;
	}

	public void uploadUsrPhoto(final Context context, String objType, Long userID, List<File> files, List<String> filenames,
			final OnReceiveListener<UserCenterBean> onReceiveListener) {
		onReceiveListener.setServerCallbak(new ServerCallback<UserCenterBean>() {

			@Override
			public void onError(UserCenterBean entity, HttpResponse response, String errorMsg) {
				// Only that exact resource text triggers sign-out; any other error message does
				// nothing in this callback.
				if(errorMsg.equals(context.getResources().getString(R.string.tokened))){
					AccountController.getInstance().userExit(context);
				}
			}
		});
		
		UserCenterServerAPI.uploadUsrPhoto(context,objType, userID, files, filenames,onReceiveListener);
	}
	
	public void updateUsrInfo(final Context context, String objType, Long userID, String email, String watchword,
			final OnReceiveListener<UserCenterBean> onReceiveListener) {
		onReceiveListener.setServerCallbak(new ServerCallback<UserCenterBean>() {

			@Override
			public void onError(UserCenterBean entity, HttpResponse response, String errorMsg) {
				if(errorMsg.equals(context.getResources().getString(R.string.tokened))){
					AccountController.getInstance().userExit(context);
				}
			}
		});
		
		// The server API leaves an empty email or watchword out of the request, so callers may
		// pass empty strings for fields they do not change.
		UserCenterServerAPI.updateUesrInfo(context,objType, userID, email, watchword,onReceiveListener);
	}
}
