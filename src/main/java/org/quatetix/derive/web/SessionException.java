/*
 * Checked exception that carries a string error code, readable through getErrorCode, and can
 * optionally wrap a cause.
 */
package org.quatetix.derive.web;

public class SessionException extends Exception{
	
	private static final long serialVersionUID = 1L;
	
	private String mCode;

	public SessionException(String errorCode) {
		this.mCode = errorCode;
	}
	
	public SessionException(String errorCode,Throwable e) {
		super(e);
		this.mCode = errorCode;
	}
	
	public String getErrorCode() {
		return mCode;
	}
	
}
