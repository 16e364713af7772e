/*
 * Blank detection by trimming, and an email pattern matched against the trimmed input.
 */
package org.quatetix.library.util;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public class StringUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** null、空串或全空白都算空 */
	public static boolean isNULL(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 是否是邮箱地址 */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}
}
