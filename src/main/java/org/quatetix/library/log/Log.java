/*
 * Static logging facade: every method checks the shared sLogAllowed flag before forwarding to
 * android.util.Log, so setLogAllowed(false) silences all of them at once. LOG_W and LOG_E also
 * accept any object as tag and join several message parts.
 */
package org.quatetix.library.log;

/**
 * Thin wrapper over android.util.Log that can be switched off as a whole.
 */
public class Log {

	private static boolean sLogAllowed = true;

	public static void setLogAllowed(boolean allowed) {
		sLogAllowed = allowed;
	}

	public static void d(String tag, String msg) {
		if (sLogAllowed) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sLogAllowed) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (sLogAllowed) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (sLogAllowed) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void LOG_W(Object tag, Object... msgs) {
		if (sLogAllowed) {
			android.util.Log.w(tagOf(tag), join(msgs));
		}
	}

	public static void LOG_E(Object tag, Object... msgs) {
		if (sLogAllowed) {
			android.util.Log.e(tagOf(tag), join(msgs));
		}
	}

	/**
	 * A String tag is used as is; any other object gives its class's simple name, so LOG_W(this,
	 * ...) tags with the caller's class, and null gives an empty tag.
	 */
	private static String tagOf(Object tag) {
		if (tag == null) {
			return "";
		}
		if (tag instanceof String) {
			return (String) tag;
		}
		return tag.getClass().getSimpleName();
	}

	private static String join(Object... msgs) {
		StringBuilder sb = new StringBuilder();
		if (msgs != null) {
			for (Object msg : msgs) {
				// Parts are appended with no separator and null parts print as null: join("a",
				// null, 1) gives anull1.
				sb.append(msg);
			}
		}
		return sb.toString();
	}
}
