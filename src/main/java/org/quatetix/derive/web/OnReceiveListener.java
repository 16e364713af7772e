/*
 * Callback base for a server request. At construction it records, through JsonUtil, the type
 * argument that the concrete subclass gives for T, so the response can be parsed into that type.
 * It also carries an optional ServerCallback and a cancel flag that request code can poll.
 */
package org.quatetix.derive.web;

import java.lang.reflect.Type;

import org.quatetix.library.json.JsonUtil;
import org.quatetix.library.web.HttpResponse;

/**
 * 接收服务器结果回调
 *
 * @param <T>
 *            注意 ：类型最好使用实体类
 */
public abstract class OnReceiveListener<T> {

	public OnReceiveListener() {
		// This runs in the base constructor, so the type is resolved from the concrete subclass,
		// usually an anonymous one with a concrete T.
		this.type = JsonUtil.TypeToken.getSuperclassTypeParameter(getClass());
	}

	public Type type;

	public abstract void onSucceed(T resultEntity,HttpResponse response);



	public void onError(T resultEntity,String errorString) {

	}

	public void onFinish(T resultEntity, String errorString) {

	}

	public void onCancel() {

	}

	/**
	 * 是否取消
	 */
	private boolean isCancel;

	/**
	 * 服务器回调
	 */
	private ServerCallback<T> callback;

	/**
	 * 设置服务器回调
	 * @param callback
	 */
	public void setServerCallbak(ServerCallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * 获取服务器回调
	 */
	public ServerCallback<T> getServerCallback() {
		return this.callback;
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		// Only sets the flag, which is read back through isCancel; nothing here calls onCancel.
		isCancel = true;
	}

	/**
	 * 是否已取消
	 */
	public boolean isCancel() {
		return isCancel;
	}

}
