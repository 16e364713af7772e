/*
 * Turns a picture Uri into a readable file path by trying three routes in order: the path of a
 * file or scheme-less Uri, the DATA column from a content query, then a copy of the stream into
 * the cache directory. The cursor is closed before the copy starts, and every failure ends in a
 * logged warning and null rather than an exception.
 */
package org.quatetix.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.quatetix.library.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves the file path of a picture chosen from the gallery.
 */
public class MediaStoreUtils {
	private static final String TAG = "MediaStoreUtils";

	/**
	 * 取图片Uri对应的文件路径：file://直接取路径；content://先查MediaStore的DATA列，
	 * 查不到时把内容复制到缓存目录再返回该文件路径。失败返回null。
	 */
	public static String getCapturePathFromPicture(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is taken as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					String path = cursor.getString(index);
					// The DATA path is used only when it is readable; otherwise the content is
					// copied.
					if (path != null && new File(path).canRead()) {
						return path;
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "query " + uri + " failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the query failed, returned no row or gave no readable path.
		return copyToCache(context, uri);
	}

	private static String copyToCache(Context context, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The name uses the current time in milliseconds and always ends in .jpg, whatever the
			// picture format.
			File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies 8 KB at a time until read returns -1 at end of stream.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.w(TAG, "copy " + uri + " failed: " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
