/*
 * Logs a message as consecutive 3000-character debug lines, under a switch separate from Log's.
 */
package org.quatetix.library.log;

/**
 * Logs long text in chunks (android.util.Log cuts a line at about 4000 characters).
 */
public class LongLog {

	private static final int CHUNK = 3000;

	private static boolean sLogAllowed = true;

	public static void setLogAllowed(boolean allowed) {
		sLogAllowed = allowed;
	}

	public static void d(String tag, String msg) {
		if (!sLogAllowed || msg == null) {
			return;
		}
		// A 7000-character message logs pieces starting at 0, 3000 and 6000; an empty one logs
		// nothing.
		for (int i = 0; i < msg.length(); i += CHUNK) {
			android.util.Log.d(tag, msg.substring(i, Math.min(msg.length(), i + CHUNK)));
		}
	}
}
