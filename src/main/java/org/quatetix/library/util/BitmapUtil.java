/*
 * Decodes image files at a bounded size in two passes: a bounds-only decode picks a power-of-two
 * sample size, then a full decode is scaled to fit. decodeBitmapFiles runs each file through
 * decodeBitmap at 1280 by 1280 and writes PNG or JPEG under the temp directory, falling back to
 * the original file when a step fails.
 */
package org.quatetix.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.quatetix.library.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decoding of image files scaled down to a size limit.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	/** decodeBitmapFiles缩放上限 */
	private static final int UPLOAD_MAX_SIZE = 1280;

	/**
	 * 按最大宽高解码图片：先按2的幂采样（采样后宽高仍不小于maxWidth x maxHeight），再按比例缩到界内。
	 * 文件不存在或无法解码时返回null。
	 */
	public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			// Example: 4000x3000 with a 1280x1280 limit doubles to 2 (2000x1500) but not to 4
			// (1000x750 is under 1280), so sample is 2.
			while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
		}
		// A fresh Options object drops inJustDecodeBounds, so this decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
			return bitmap;
		}
		// Continuing the example, 2000x1500 gives scale min(0.64, 0.853) = 0.64 and a 1280x960
		// bitmap.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale < 1f) {
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// The source is freed only when createScaledBitmap returned a different instance.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 上传前压缩：每个图片按UPLOAD_MAX_SIZE缩小后写到临时目录下的同名文件，返回新文件列表。
	 * 无法解码或写入的文件原样保留。
	 */
	public static List<File> decodeBitmapFiles(List<File> files) {
		if (files == null) {
			return null;
		}
		List<File> result = new ArrayList<File>();
		File dir = new File(System.getProperty("java.io.tmpdir"), "bitmap_upload");
		dir.mkdirs();
		for (File file : files) {
			// Null entries and undecodable files pass through unchanged, so the result keeps one
			// entry per input in input order.
			Bitmap bitmap = file == null ? null : decodeBitmap(file.getAbsolutePath(), UPLOAD_MAX_SIZE, UPLOAD_MAX_SIZE);
			if (bitmap == null) {
				result.add(file);
				continue;
			}
			File out = new File(dir, file.getName());
			Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(out);
				bitmap.compress(format, 85, fos);
				result.add(out);
			} catch (Exception e) {
				Log.w(TAG, "decodeBitmapFiles " + file + " failed: " + e);
				result.add(file);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
				// The bitmap is recycled whether or not writing succeeded.
				bitmap.recycle();
			}
		}
		return result;
	}
}
