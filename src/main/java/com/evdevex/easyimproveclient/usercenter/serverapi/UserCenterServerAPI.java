/*
 * Builds one UserCenterRequestModel per call and posts it asynchronously through
 * ServerAPI.postAsync, with the caller's listener getting the reply. Both methods use the
 * uploadUsrPhoto action path and differ only in payload. The upload carries files with their part
 * names; the update carries email and watchword.
 */
package com.evdevex.easyimproveclient.usercenter.serverapi;

import android.content.Context;
import android.text.TextUtils;

import com.evdevex.easyimproveclient.usercenter.entity.UserCenterBean;

import java.io.File;
import java.util.List;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.RequestModel;
import org.quatetix.derive.web.ServerAPI;

public class UserCenterServerAPI {
	/**
	 * @Description 上传头像
	 * @param context
	 * @param files
	 */
	public static void uploadUsrPhoto(Context context, String objType, Long userID, List<File> files, List<String> filenames
			, OnReceiveListener<UserCenterBean> onReceiveListener) {
		UserCenterRequestModel requestModel = new UserCenterRequestModel(context, UserCenterAction.uploadUsrPhoto);
		requestModel.objType = objType;
		requestModel.id = userID;
		// Files and names are paired by index; MyAccountFragment sends one file under the name
		// userPhoto.
		requestModel.uploadFiles = files;
		requestModel.uploadFileNames = filenames;
		requestModel.requestType = RequestModel.RequestType.POST;

		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}
	
      public static void updateUesrInfo(Context context, String objType, Long userID, String email ,String watchword
		, OnReceiveListener<UserCenterBean> onReceiveListener) {
		UserCenterRequestModel requestModel = new UserCenterRequestModel(context, UserCenterAction.uploadUsrPhoto);
		requestModel.objType = objType;
		requestModel.id = userID;
		// Null or empty values stay unset, so only given fields are sent. For example, an email of
		// "" with a watchword of "go" sends only the watchword.
		if(!TextUtils.isEmpty(email))
		  requestModel.email=email;
		if(!TextUtils.isEmpty(watchword))
		  requestModel.watchword=watchword;
		requestModel.requestType = RequestModel.RequestType.POST;

		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}
}
