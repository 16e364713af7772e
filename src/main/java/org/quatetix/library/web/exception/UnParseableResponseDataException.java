/*
 * Checked exception carrying only a message, declared by HttpResponse.parse.
 */
package org.quatetix.library.web.exception;

/**
 * 响应数据无法解析
 */
public class UnParseableResponseDataException extends Exception {

	public UnParseableResponseDataException(String message) {
		super(message);
	}
}
