/*
 * Checked exception for a failed HTTP exchange, carrying a message.
 */
package org.quatetix.library.web.exception;

/**
 * http通讯异常（如服务器返回的状态码不是200）
 */
public class HttpException extends Exception {

	public HttpException(int code, String message) {
		super(message);
	}
}
