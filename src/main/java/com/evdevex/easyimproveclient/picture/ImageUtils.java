/*
 * Bitmap helpers for photo handling. readPictureDegree turns a file's EXIF orientation into a
 * clockwise angle, and rotaingImageView applies that angle to a decoded bitmap. saveBitmap2file
 * then writes the result, so a typical caller passes the path to the first method, the bitmap and
 * angle to the second, and the returned bitmap to the third. All three are static, keep no state,
 * and report failure through their return value instead of throwing.
 */
package com.evdevex.easyimproveclient.picture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import org.quatetix.library.log.Log;
import org.quatetix.library.util.FileUtil;

/**
 * Bitmap helpers for picked and cropped photos: EXIF rotation and writing to a file.
 */
public class ImageUtils {
	private static final String TAG = "ImageUtils";

	private ImageUtils() {
	}

	/**
	 * Returns the clockwise rotation (0, 90, 180 or 270) that the file's EXIF orientation asks for;
	 * 0 when the file has none or cannot be read.
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 unless the switch below matches, so a missing tag, a normal orientation and a
		// read failure all give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// ORIENTATION_NORMAL is the fallback when the tag is absent, which maps to 0 through
			// the default branch.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; mirrored or transposed orientations fall
			// to default and give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// The failure is only logged; the caller still gets a usable 0.
			Log.w(TAG, "readPictureDegree " + path + ": " + e);
		}
		return degree;
	}

	/**
	 * Returns bitmap rotated by angle degrees. A null bitmap or a zero angle returns the bitmap as is;
	 * otherwise the source is recycled when a new bitmap is made.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// The modulo also catches 360, -360 and so on, which would rotate back to the same image.
		// Negative angles reach postRotate and turn counterclockwise.
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			// Filtering is on, so the rotated pixels are smoothed. Android may return the source
			// itself when no new bitmap is needed, hence the identity check below.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// Recycling the source only when a new bitmap came back keeps the returned object
			// valid. Callers must stop using their old reference once a different bitmap is
			// returned.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "rotaingImageView: out of memory");
			// On memory failure the original is returned unrotated and not recycled, so the caller
			// still holds a valid bitmap.
			return bitmap;
		}
	}

	/**
	 * Writes bitmap to path, creating parent folders. A path ending in ".png" is written as PNG,
	 * anything else as JPEG (quality 90). Returns false when the bitmap is null or the write fails.
	 */
	public static boolean saveBitmap2file(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// The result of mkdirs is not checked; a folder that cannot be made shows up as a failed
		// write below.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The 90 is passed straight to FileUtil.saveBitmap together with the file and bitmap, and
		// its boolean result is returned as is.
		return FileUtil.saveBitmap(file, bitmap, 90);
	}
}
