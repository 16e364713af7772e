/*
 * Checked exception carrying only a message, so callers can catch it apart from other failures.
 */
package org.quatetix.library.web.exception;

/**
 * 网络未连接
 */
public class NetworkDisconnectedExecption extends Exception {

	public NetworkDisconnectedExecption(String message) {
		super(message);
	}
}
