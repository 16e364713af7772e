/*
 * Converts between entity objects and org.json values by reflection. toJson walks the object
 * through toJsonValue: scalars pass through, collections become arrays and anything else becomes
 * an object of its JsonColunm fields. fromJson tokenizes the text, and fromJsonValue chooses a
 * conversion from the raw class of the target Type, recursing into list items with the generic
 * argument and into bean fields with each field's generic type. jsonFields supplies the annotated
 * fields for both directions, subclass first.
 */
package org.quatetix.library.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json与实体类互转，键名取自字段的JsonColunm注解（包括父类的字段）。
 * <p>
 * 缺少的键和json null都让字段保持null；以字符串发来的数字也能解析；toJson不输出为null的字段。
 * </p>
 */
public class JsonUtil {

	/**
	 * 实体转json文本
	 */
	public static String toJson(Object object) {
		Object value = toJsonValue(object);
		if (value instanceof String) {
			// A bare string must be quoted here: the text hi comes out as "hi", while a number 5
			// comes out as 5 and a JSONObject or JSONArray already prints as JSON.
			return JSONObject.quote((String) value);
		}
		return String.valueOf(value);
	}

	/**
	 * 实体转json文本，type仅作说明，按object的实际类型输出
	 */
	public static String toJson(Object object, Type type) {
		return toJson(object);
	}

	/**
	 * json文本转实体
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return fromJson(json, (Type) clazz);
	}

	/**
	 * json文本转实体，type可以是带泛型参数的类型，如List&lt;Bean&gt;
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Type type) {
		if (json == null) {
			return null;
		}
		// A String target gets the raw text unparsed, so fromJson("abc", String.class) returns abc
		// even though abc is not valid JSON.
		if (rawClass(type) == String.class) {
			return (T) json;
		}
		try {
			return (T) fromJsonValue(new JSONTokener(json).nextValue(), type);
		} catch (JSONException e) {
			// Malformed text surfaces as an unchecked IllegalArgumentException, so callers need
			// not declare JSONException.
			throw new IllegalArgumentException(e);
		}
	}

	private static Object toJsonValue(Object object) {
		if (object == null) {
			return JSONObject.NULL;
		}
		// Any other type, Map included, falls through to the bean branch and is written only
		// through its JsonColunm fields.
		if (object instanceof String || object instanceof Number || object instanceof Boolean) {
			return object;
		}
		if (object instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) object) {
				// Null items become JSONObject.NULL, so list positions are kept.
				array.put(toJsonValue(item));
			}
			return array;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			for (Field field : jsonFields(object.getClass())) {
				String name = field.getAnnotation(JsonColunm.class).name();
				Object fieldValue = field.get(object);
				// 子类的同名字段优先，null字段不输出
				if (fieldValue != null && !jsonObject.has(name)) {
					// Nulls are skipped before the has check, so a null subclass field lets a
					// same-named superclass value through.
					jsonObject.put(name, toJsonValue(fieldValue));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return jsonObject;
	}

	private static Object fromJsonValue(Object value, Type type) throws JSONException {
		// A missing key (opt returns null) and JSON null both give null, which toBean reads as
		// keep the field's initial value.
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		Class<?> clazz = rawClass(type);
		if (clazz == Void.class || clazz == void.class) {
			return null;
		}
		// Object, or a type rawClass cannot resolve, keeps the raw org.json value such as a
		// JSONObject or JSONArray.
		if (clazz == Object.class) {
			return value;
		}
		if (clazz == String.class) {
			return value.toString();
		}
		if (clazz == Boolean.class || clazz == boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			// Numbers map by non-zero: 0 gives false, 2 or 0.5 gives true.
			if (value instanceof Number) {
				return ((Number) value).doubleValue() != 0;
			}
			String text = value.toString().trim();
			// Text "1" or any case of "true" gives true, other text false, and blank text null.
			return text.length() == 0 ? null : ("1".equals(text) || Boolean.parseBoolean(text));
		}
		if (Number.class.isAssignableFrom(clazz) || clazz.isPrimitive()) {
			return toNumber(value, clazz);
		}
		// True for any type an ArrayList can be assigned to, such as List, Collection or ArrayList
		// itself, so the result is always an ArrayList.
		if (clazz.isAssignableFrom(ArrayList.class)) {
			JSONArray array = (JSONArray) value;
			// A raw List gives Object items, which stay as raw org.json values.
			Type itemType = itemType(type);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJsonValue(array.opt(i), itemType));
			}
			return list;
		}
		// Everything else is read as a bean; the value must be a JSONObject, or the cast throws
		// ClassCastException.
		return toBean((JSONObject) value, clazz);
	}

	private static Object toBean(JSONObject jsonObject, Class<?> clazz) throws JSONException {
		Object bean;
		try {
			// setAccessible lets a private no-arg constructor be used; a class without one, such
			// as a non-static inner class, fails with IllegalArgumentException.
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			bean = constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("can not create " + clazz.getName(), e);
		}
		try {
			for (Field field : jsonFields(clazz)) {
				String name = field.getAnnotation(JsonColunm.class).name();
				// The field's generic type is passed on, so a List<Bean> field gets its items
				// converted to Bean.
				Object fieldValue = fromJsonValue(jsonObject.opt(name), field.getGenericType());
				// 缺少的键与json null都保持字段的初始值
				if (fieldValue != null) {
					field.set(bean, fieldValue);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return bean;
	}

	private static Object toNumber(Object value, Class<?> clazz) {
		BigDecimal number;
		if (value instanceof Number) {
			if (clazz == Double.class || clazz == double.class) {
				return ((Number) value).doubleValue();
			}
			if (clazz == Float.class || clazz == float.class) {
				return ((Number) value).floatValue();
			}
			// Going through toString keeps a long such as 9007199254740993 exact instead of
			// rounding it through double.
			number = new BigDecimal(value.toString());
		} else {
			// Numbers sent as strings, such as " 42 ", are trimmed and parsed; non-numeric text
			// throws NumberFormatException.
			String text = value.toString().trim();
			if (text.length() == 0) {
				return null;
			}
			number = new BigDecimal(text);
		}
		// Narrowing truncates and wraps: 3.9 gives 3, and 3000000000 as int gives -1294967296.
		if (clazz == Integer.class || clazz == int.class) {
			return number.intValue();
		}
		if (clazz == Long.class || clazz == long.class) {
			return number.longValue();
		}
		if (clazz == Double.class || clazz == double.class) {
			return number.doubleValue();
		}
		if (clazz == Float.class || clazz == float.class) {
			return number.floatValue();
		}
		if (clazz == Short.class || clazz == short.class) {
			return number.shortValue();
		}
		if (clazz == Byte.class || clazz == byte.class) {
			return number.byteValue();
		}
		return number;
	}

	/**
	 * clazz及其父类中带JsonColunm注解的非静态字段，子类的在前
	 */
	private static List<Field> jsonFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Stops at Object, so its fields are never scanned.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(JsonColunm.class)
						&& !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Type itemType(Type collectionType) {
		if (collectionType instanceof ParameterizedType) {
			return ((ParameterizedType) collectionType).getActualTypeArguments()[0];
		}
		return Object.class;
	}

	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return rawClass(((ParameterizedType) type).getRawType());
		}
		if (type instanceof WildcardType) {
			// A wildcard such as ? extends Bean resolves to its first upper bound, Bean; an
			// unbounded ? resolves to Object.
			return rawClass(((WildcardType) type).getUpperBounds()[0]);
		}
		// 类型变量等无法确定的类型按Object处理
		return Object.class;
	}

	/**
	 * 读取泛型参数
	 */
	public static class TypeToken {

		/**
		 * 取subclass所继承的泛型父类的第一个类型参数，如new OnReceiveListener&lt;List&lt;Bean&gt;&gt;(){}
		 * 得到List&lt;Bean&gt;；找不到时返回Object.class
		 */
		public static Type getSuperclassTypeParameter(Class<?> subclass) {
			// Walks up the hierarchy, so a subclass of an anonymous listener still finds the
			// argument on an ancestor; the nearest parameterized superclass wins.
			for (Class<?> c = subclass; c != null && c != Object.class; c = c.getSuperclass()) {
				Type superclass = c.getGenericSuperclass();
				if (superclass instanceof ParameterizedType) {
					return ((ParameterizedType) superclass).getActualTypeArguments()[0];
				}
			}
			return Object.class;
		}
	}
}
