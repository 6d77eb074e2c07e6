/*
 * Runtime-retained annotation for fields that holds a column index and a column name; the index
 * defaults to -1.
 */
package com.vellalio.smafdz.csv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD}) @Retention(RetentionPolicy.RUNTIME)
public @interface CsvColumn {
  int index() default -1;

  String name() default "";
}
