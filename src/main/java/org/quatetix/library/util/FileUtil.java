/*
 * Writes a Bitmap to a file: saveFile makes the directory and calls saveBitmap at quality 100, and
 * saveBitmap picks PNG or JPEG from the file name's extension.
 */
package org.quatetix.library.util;

import android.graphics.Bitmap;

import org.quatetix.library.log.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * File helpers.
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * 把图片保存到dirPath/fileName（目录不存在时创建），名字以.png结尾时存PNG，否则存JPEG。
	 * 成功返回文件，失败返回null。
	 */
	public static File saveFile(String dirPath, String fileName, Bitmap bitmap) {
		if (dirPath == null || fileName == null || bitmap == null) {
			return null;
		}
		File dir = new File(dirPath);
		// mkdirs also creates missing parents; if that fails, null is returned before any write.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, fileName);
		return saveBitmap(file, bitmap, 100) ? file : null;
	}

	/**
	 * 把图片写入file（目录须已存在），名字以.png结尾时存PNG，否则按quality存JPEG。返回是否成功。
	 */
	public static boolean saveBitmap(File file, Bitmap bitmap, int quality) {
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// A false return from compress counts as failure without logging.
			if (!bitmap.compress(format, quality, fos)) {
				return false;
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			Log.w(TAG, "saveBitmap " + file + " failed: " + e);
			return false;
		} finally {
			// The stream is closed on every path, including the early false return and exceptions.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
