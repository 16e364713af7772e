/*
 * Static helpers that read device identifiers, screen size and storage state, and that hide the
 * soft keyboard. The id getters catch failures such as missing permissions, log them and return ""
 * instead, so callers never get null from them.
 */
package org.quatetix.derive.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import org.quatetix.library.log.Log;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device information (ids, screen size, storage) and the soft keyboard. Ids that the system
 * withholds are returned as "".
 */
public class DeviceUtil {
	private static final String TAG = "DeviceUtil";

	/** wlan0的MAC地址，取不到时返回"" */
	public static String getMac() {
		try {
			// Only the interface named wlan0 is considered; without one, the loop ends and "" is
			// returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(ni.getName())) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Each byte becomes two upper-case hex digits, a negative byte included, for
					// example -1 becomes FF, joined with colons.
					sb.append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// Any failure, including a SecurityException or a null interface list, ends in "".
			Log.w(TAG, "getMac: " + e);
		}
		return "";
	}

	/** 手机IMEI，无权限或取不到时返回"" */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service and a null id both become "".
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			Log.w(TAG, "getIMEI: " + e);
			return "";
		}
	}

	/** SIM卡IMSI，无权限或取不到时返回"" */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			Log.w(TAG, "getImsi: " + e);
			return "";
		}
	}

	/** 设备序列号，取不到时返回"" */
	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		String serial = Build.SERIAL;
		// Build.UNKNOWN is treated the same as no serial.
		return (serial == null || Build.UNKNOWN.equals(serial)) ? "" : serial;
	}

	/** ANDROID_ID，取不到时返回"" */
	public static String getAndroidId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			Log.w(TAG, "getAndroidId: " + e);
			return "";
		}
	}

	/** 屏幕宽高（像素）：{宽, 高} */
	public static Integer[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel sizes from the resources' display metrics, returned boxed as {width, height}.
		return new Integer[] { dm.widthPixels, dm.heightPixels };
	}

	/** 外部存储是否可写 */
	public static boolean SDEnable() {
		// Only MEDIA_MOUNTED counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 隐藏输入法 */
	public static void hideSoftInput(Context context, IBinder windowToken) {
		// With no context or no window token there is nothing to hide from, so the call does
		// nothing.
		if (context == null || windowToken == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flag 0 hides the keyboard no matter how it was shown.
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}
}
