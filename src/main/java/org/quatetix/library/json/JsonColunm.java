/*
 * Kept at runtime so JsonUtil can read name() through reflection; only fields can carry it.
 */
package org.quatetix.library.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段在json中的键名，JsonUtil只读写带此注解的字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonColunm {

	String name();
}
