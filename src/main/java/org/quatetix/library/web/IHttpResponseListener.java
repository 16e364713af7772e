package org.quatetix.library.web;

/**
 * 请求过程的阶段监听
 */
public interface IHttpResponseListener {

	/** 服务器已响应 */
	void onReceiveResponseSucceed();

	/** 响应数据已解析 */
	void onParseResponseSucceed();
}
