/*
 * Constants for the request layer: encryption-mode bytes stored in RequestModel.encryptMode, the
 * protocol version, the app and platform ids, and the Mode values ServerAPI switches on.
 * PROTOCOL_VERSION and APPID are not final and can be reassigned at run time.
 */
package org.quatetix.derive.web;

public final class Protocol {
	public final static byte ENCRY_MODE_0 = 0;
	public final static byte ENCRY_MODE_1 = 1;
	public final static byte ENCRY_MODE_2 = 2;
	public final static byte ENCRY_MODE_3 = 3;
	public final static byte ENCRY_MODE_4 = 4;

	public static short PROTOCOL_VERSION = 1;

	public static Integer APPID = 10001;

	public final static Integer PLATFORM = 1; // 平台id

	public enum Mode {
		NORMAL, // 普通模式
		NORMAL_WITHSESSION, // 普通模式，带session
		ENCRYPT, // 加密模式
	}

}
