/*
 * Callback pair for an asynchronous request: the request with its response, or the exception.
 */
package org.quatetix.library.web;

/**
 * 异步请求的结果监听（主线程回调）
 */
public interface IHttpReceiveListener {

	void onReceive(HttpRequest request, HttpResponse response);

	void onError(Exception error);
}
