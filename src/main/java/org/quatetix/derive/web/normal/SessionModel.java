/*
 * Serves both as the session request body, carrying app and device identifiers under the JSON
 * names set by JsonColunm, and as the parsed reply, whose "session" member fills sessionId.
 */
package org.quatetix.derive.web.normal;

import org.quatetix.derive.web.Protocol;
import org.quatetix.derive.web.RequestModel;
import org.quatetix.library.json.JsonColunm;

/**
 * 申请session的请求、响应模型
 * 
 * 请求：version_code、package_name、imei、android_id、imsi、mac、device_serial<br>
 * 返回：session
 */
public class SessionModel extends RequestModel {

	/** 版本 */
	@JsonColunm(name = "version_code")
	Integer versionCode;
	@JsonColunm(name = "package_name")
	String packageName;

	/** 手机的IMEI识别码 */
	@JsonColunm(name = "imei")
	String imei;

	@JsonColunm(name = "android_id")
	String androidId;

	@JsonColunm(name = "imsi")
	String imsi;

	/** MAC地址（wifi）的 */
	@JsonColunm(name = "mac")
	String mac;
	/** 手机序列号 */
	@JsonColunm(name = "device_serial")
	String deviceSerial;

	/** session */
	@JsonColunm(name = "session")
	String sessionId;

	/**
	 * Fixes the action id "100" and ENCRY_MODE_0; the package-private constructor limits creation
	 * to this package.
	 */
	SessionModel() {
		super("100", Protocol.ENCRY_MODE_0);
	}

}
