/*
 * Turns a request object into HTTP name/value parameters. toNameValue walks the class chain from
 * the object's own class up to, but not including, Object. It reads every non-static field that
 * carries a JsonColunm annotation, taking the annotation's name as the key and the value's
 * toString as the value.
 */
package org.quatetix.derive.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.quatetix.library.json.JsonColunm;

/**
 * 把请求模型转为GET请求的参数
 */
public class BasicNameValueUtil {

	/**
	 * 取object及其父类中带JsonColunm注解且不为null的字段，键为注解名，值为toString()；子类的同名字段优先
	 */
	public static List<BasicNameValuePair> toNameValue(Object object) throws IllegalAccessException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Records names already used, so a subclass field, read first, hides a parent field with
		// the same annotation name.
		Set<String> names = new HashSet<String>();
		// A null object fails here with NullPointerException.
		for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				JsonColunm colunm = field.getAnnotation(JsonColunm.class);
				if (colunm == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				// setAccessible lets private fields be read too.
				field.setAccessible(true);
				Object value = field.get(object);
				// A null value is skipped without taking the name, so a parent field with the same
				// name can still fill it. For example, a null subclass "id" lets the parent's "id"
				// through.
				if (value != null && names.add(colunm.name())) {
					params.add(new BasicNameValuePair(colunm.name(), value.toString()));
				}
			}
		}
		return params;
	}
}
