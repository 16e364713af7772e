/*
 * Result codes, each with a message. getEnum looks a value up by its message text rather than by
 * its numeric code.
 */
package org.quatetix.derive.web;

//返回码
public enum ResultCode {
	OK(0, "OK"),
	INVALID_ACTION(11, "无效的接口"), // 返回错误的接口
	SESSION_EXPREE(22, "停用的接口"), // 服务器的某个接口停用了
	INVALID_SDK(33, "无效的SDK版本"), // 无效的sdk，服务器所不支持的sdk版本
	INVALID_SDK_LOW(44, "SDK版本号过低"), // sdk版本过低
	INVALID_POST_PARAM(55, "POST参数错误，参数缺少或不合法"), // post参数错误
	UNKNOW(-1, "未知异常"),
	NET_DISCONNECTED(-2, "网络未打开，请检查网络连接。"),
	SERVER_ERROR(-3, "获取不到数据，请稍后重试。"),
	DATA_PARSE_ERROR(-4, "数据解析异常。"),
	REQUEST_EXCEPTION(-5, "请求未知异常。"),
	NET_IO_ERROR(-6, "通讯异常。");

	public int code;
	public String errorMsg;

	ResultCode(int code, String errorMsg) {
		this.code = code;
		this.errorMsg = errorMsg;
	}

	/**
	 * Exact string match on errorMsg. "OK" gives OK; any other text, including null, gives UNKNOW.
	 */
	public static ResultCode getEnum(String msg) {
		for (ResultCode v : values())
			if (v.errorMsg.equals(msg)) {
				return v;
			}
		return UNKNOW;

	}
}
