/*
 * Process-wide singleton; init must be given a Context before getImagesBucketList returns
 * anything. The query first loads a map from image id to thumbnail path. It then walks the images
 * table newest-modified first, grouping rows by bucket id into ImageBuckets held in a
 * LinkedHashMap. Because a bucket is created by its first row, albums come out in the order of
 * their newest image. Failures are logged and give an empty or partial list instead of an
 * exception.
 */
package com.evdevex.easyimproveclient.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.library.log.Log;

/**
 * Reads the device's image albums from the MediaStore: one ImageBucket per bucket (folder), newest
 * images first, each image with its file path and, when the MediaStore has one, its thumbnail path.
 */
public class AlbumHelper {
	private static final String TAG = "AlbumHelper";

	private static AlbumHelper sInstance;

	private ContentResolver mContentResolver;

	private AlbumHelper() {
	}

	/**
	 * synchronized, so two threads calling at once cannot each create an instance.
	 */
	public static synchronized AlbumHelper getHelper() {
		if (sInstance == null) {
			sInstance = new AlbumHelper();
		}
		return sInstance;
	}

	public void init(Context context) {
		// Keeps the application context's resolver, so the singleton does not hold on to the
		// caller's Context.
		mContentResolver = context.getApplicationContext().getContentResolver();
	}

	/**
	 * Queries the MediaStore anew. Albums come in the order of their newest image; each imageList is
	 * an ArrayList (Serializable) and count is its size. Empty when nothing can be read.
	 */
	public List<ImageBucket> getImagesBucketList() {
		List<ImageBucket> result = new ArrayList<ImageBucket>();
		// Before init, nothing is queried.
		if (mContentResolver == null) {
			return result;
		}
		Map<String, String> thumbnails = getThumbnails();
		// Insertion order is kept, so buckets come out in the order their first image was seen.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor == null) {
				return result;
			}
			int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				// Rows without a file path are skipped and not counted.
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				String id = cursor.getString(idIndex);
				String bucketId = cursor.getString(bucketIdIndex);
				String bucketName = cursor.getString(bucketNameIndex);

				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.path = path;
				// Keyed by the image id as a string; null when the MediaStore has no thumbnail for
				// that image.
				item.thumbnailPath = thumbnails.get(id);
				bucket.imageList.add(item);
				bucket.count++;
			}
		} catch (RuntimeException e) {
			// No storage permission, or no media provider.
			Log.w(TAG, "getImagesBucketList: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached after a caught failure too, so buckets filled before it are still returned.
		result.addAll(buckets.values());
		return result;
	}

	/** Image id to thumbnail file path, for the images the MediaStore has thumbnails of. */
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null,
					null);
			if (cursor == null) {
				return thumbnails;
			}
			int imageIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				if (!TextUtils.isEmpty(path)) {
					// If several thumbnails share an image id, the last one read wins.
					thumbnails.put(cursor.getString(imageIdIndex), path);
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "getThumbnails: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
