/*
 * Strategy that turns a cell string into a constant of the given enum class.
 */
package com.vellalio.smafdz.csv;

public interface EnumParser {
  <T extends Enum<T>> T parseEnum(Class<T> cls, String str);
}
