/*
 * Stores values in SharedPreferences, using each name both as the preference file and as the key
 * inside it. Beans and lists become JSON text through JsonUtil.toJson and go through write;
 * readers fetch the string with readString and parse it, returning null or an empty list instead
 * of throwing. Lists are parsed element by element in restoreList.
 */
package org.quatetix.library.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.quatetix.library.json.JsonUtil;
import org.quatetix.library.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps strings, beans and lists in SharedPreferences. Every name is its own preference file and
 * the value is stored in it under the same name: plain strings as they are, beans as JSON
 * (JsonUtil), string lists and bean lists as JSON arrays.
 */
public class SharePreferencePersistance {
	private static final String TAG = "SharePreferencePersistance";

	private SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 写入字符串，value为null时删除 */
	public void write(Context context, String name, String value) {
		SharedPreferences.Editor editor = getPreferences(context, name).edit();
		if (value == null) {
			editor.remove(name);
		} else {
			editor.putString(name, value);
		}
		// commit writes synchronously, so the calling thread waits for the disk write.
		editor.commit();
	}

	/** 读取字符串，没有时返回defaultValue */
	public String readString(Context context, String name, String defaultValue) {
		return getPreferences(context, name).getString(name, defaultValue);
	}

	/** 以JSON保存对象，bean为null时删除 */
	public void saveBean(Context context, String name, Object bean) {
		if (bean == null) {
			write(context, name, null);
			return;
		}
		try {
			// A failure in toJson is only logged and leaves any earlier stored value in place.
			write(context, name, JsonUtil.toJson(bean));
		} catch (Exception e) {
			Log.w(TAG, "saveBean " + name + " failed: " + e);
		}
	}

	/** 读取对象，没有或解析失败时返回null */
	public <T> T restoreBean(Context context, String name, Class<T> clazz) {
		String json = readString(context, name, null);
		// An empty stored string counts as missing.
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return JsonUtil.fromJson(json, clazz);
		} catch (Exception e) {
			Log.w(TAG, "restoreBean " + name + " failed: " + e);
			return null;
		}
	}

	/** 保存字符串列表，list为null时删除 */
	public void saveStringArray(Context context, String name, List<String> list) {
		// A list goes through toJsonValue's Collection branch, so it is stored as a JSON array.
		saveBean(context, name, list);
	}

	/** 读取字符串列表，没有时返回空列表 */
	public List<String> restoreStringArray(Context context, String name) {
		return restoreList(context, name, String.class);
	}

	/** 以JSON数组保存对象列表，list为null时删除 */
	public <T> void saveList(Context context, String name, List<T> list) {
		saveBean(context, name, list);
	}

	/** 读取对象列表，没有时返回空列表 */
	public <T> List<T> restoreList(Context context, String name, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		String json = readString(context, name, null);
		if (json == null || json.length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				if (array.isNull(i)) {
					list.add(null);
				} else {
					// Each element is re-serialised and parsed alone: a string element comes back
					// as its raw text, an object element as a bean of clazz.
					list.add(JsonUtil.fromJson(array.get(i).toString(), clazz));
				}
			}
		} catch (Exception e) {
			// A failure partway keeps the elements already read, so the result can be shorter than
			// the stored array.
			Log.w(TAG, "restoreList " + name + " failed: " + e);
		}
		return list;
	}
}
