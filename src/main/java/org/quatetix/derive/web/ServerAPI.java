/*
 * Static entry point for sending requests: it holds the protocol mode, the default server URL and
 * the current RequestTask, and forwards postAsync to that task. The static block registers
 * NormalRequest and NormalResponse with HttpConnectionHelper when the class loads, so the default
 * NORMAL mode works without calling setProtocolMode. Call setServerUrl before the shorter
 * postAsync, which uses the stored URL, empty by default.
 */
package org.quatetix.derive.web;

import android.content.Context;

import org.quatetix.derive.web.normal.NormalRequest;
import org.quatetix.derive.web.normal.NormalRequestTask;
import org.quatetix.derive.web.normal.NormalResponse;
import org.quatetix.library.web.HttpConnectionHelper;

/**
 * 服务端API
 *
 */
public class ServerAPI {
	
	static {
		HttpConnectionHelper.getInstance().setClass(NormalRequest.class, NormalResponse.class);
	}
	
	private static Protocol.Mode sMode = Protocol.Mode.NORMAL;
	private static String sSeverUrl = "";
	/**
	 * One shared task instance handles every postAsync call.
	 */
	private static RequestTask<?> sRequestTask = new NormalRequestTask<Object>();
	
	/**
	 * 设置协议模式
	 *
	 * @param mode
	 */
	public static void setProtocolMode(Protocol.Mode mode) {
		sMode = mode;
		// ENCRYPT updates only the stored mode; the task and the registered classes stay as they
		// were.
		if(sMode == Protocol.Mode.NORMAL || sMode == Protocol.Mode.NORMAL_WITHSESSION) {
			sRequestTask = new NormalRequestTask<Object>();
			HttpConnectionHelper.getInstance().setClass(NormalRequest.class, NormalResponse.class);
		}
	}

	/**
	 * 获取协议模式
	 */
	public static Protocol.Mode getProtocolMode() {
		return sMode;
	}

	/**
	 * 设置服务器地址
	 *
	 * @param url
	 */
	public static void setServerUrl(String url) {
		sSeverUrl = url;
	}

	/**
	 * 获取服务器地址
	 *
	 * @return
	 */
	public static String getServerUrl() {
		return sSeverUrl;
	}



	/**
	 * 发送异步Post请求
	 *
	 * @param context
	 *            为null时不发送
	 * @param url
	 *            链接
	 * @param requestModel
	 *            请求
	 * @param listener
	 *            回调
	 */
	public static <T> void postAsync(Context context, String url, RequestModel requestModel,
			OnReceiveListener<T> listener) {
		// With a null context the request is dropped and the listener gets no callback at all.
		if(context != null) {
			sRequestTask.start(context,url,requestModel, listener);
		}
	}
	/**
	 * 发送异步Post请求
	 *
	 * @param context
	 *            为null时不发送
	 * @param requestModel
	 *            请求
	 * @param listener
	 *            回调
	 */
	public static <T> void postAsync(Context context,RequestModel requestModel,OnReceiveListener<T> listener) {
		// The stored URL is read at call time, so a later setServerUrl affects only calls made
		// after it.
		postAsync(context,sSeverUrl,requestModel,listener);
	}


}
