/*
 * Looks up this app's own PackageInfo and exposes its version name and code, giving an empty
 * string and 0 when the lookup fails.
 */
package org.quatetix.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version information of the installed application.
 */
public class AppUtil {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 request only the basic fields, which include versionName and versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 版本名，取不到时返回"" */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	/** 版本号，取不到时返回0 */
	public static int getAppVersioncode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}
}
