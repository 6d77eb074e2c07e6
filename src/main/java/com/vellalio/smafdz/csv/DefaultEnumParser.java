/*
 * Resolves an enum constant by its exact constant name through Enum.valueOf, which throws
 * IllegalArgumentException when no constant matches.
 */
package com.vellalio.smafdz.csv;

public final class DefaultEnumParser implements EnumParser {
  public static final DefaultEnumParser INSTANCE = new DefaultEnumParser();

  @Override
  public final <T extends Enum<T>> T parseEnum(Class<T> enumClass, String val) {
    return Enum.valueOf(enumClass, val);
  }
}
