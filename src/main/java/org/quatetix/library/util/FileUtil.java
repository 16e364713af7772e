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
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, fileName);
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (!bitmap.compress(format, 100, fos)) {
				return null;
			}
			fos.flush();
			return file;
		} catch (Exception e) {
			Log.w(TAG, "saveFile " + file + " failed: " + e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
