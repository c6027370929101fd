/*
 * Source-only marker annotation for fields and types; it is discarded before reaching class files.
 */
package ru.tinkoff.mt.processor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface InjectFromConfig {}
