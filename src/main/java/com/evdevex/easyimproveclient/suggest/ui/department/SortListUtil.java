/*
 * Sorts a list in place by comparing one public field of its elements, found by name through
 * reflection. sort builds a comparator that reads the field with valueOf and compares the values
 * as Comparable. valueOf turns a missing or unreadable field into IllegalArgumentException, which
 * propagates out of the sort.
 */
package com.evdevex.easyimproveclient.suggest.ui.department;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by one public field, named as a string.
 */
public class SortListUtil {

	/**
	 * @param field name of a public field holding a Comparable (boxed numbers, String) or a primitive
	 * @param order "desc" for descending, anything else ascending; null values go last either way
	 */
	public static <T> void sort(List<T> list, final String field, String order) {
		// Null, empty and single-element lists are left untouched, so no field lookup happens and
		// a bad field name goes unnoticed.
		if (list == null || list.size() < 2) {
			return;
		}
		// The comparison is case-insensitive, so "DESC" also sorts descending.
		final boolean desc = "desc".equalsIgnoreCase(order);
		Collections.sort(list, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(T a, T b) {
				// Field.get boxes primitive fields, for example an int becomes an Integer, so
				// primitives compare through Comparable too. A field whose type is not Comparable
				// fails here with ClassCastException.
				Comparable va = (Comparable) valueOf(a, field);
				Comparable vb = (Comparable) valueOf(b, field);
				if (va == null || vb == null) {
					// Null is ranked after any value, and this branch returns before desc is
					// applied. For example, values 3, null, 1 sort to 1, 3, null ascending and 3,
					// 1, null descending.
					return va == vb ? 0 : (va == null ? 1 : -1);
				}
				int result = va.compareTo(vb);
				return desc ? -result : result;
			}
		});
	}

	private static Object valueOf(Object object, String field) {
		if (object == null) {
			return null;
		}
		try {
			// getField finds only public fields, including inherited ones; private or protected
			// fields raise NoSuchFieldException.
			Field f = object.getClass().getField(field);
			return f.get(object);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("no public field " + field, e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("field " + field + " not readable", e);
		}
	}
}
