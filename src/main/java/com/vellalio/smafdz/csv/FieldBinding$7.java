package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell as a constant of the field's own enum class.
 */
final class FieldBinding$7 extends FieldBinding {
  FieldBinding$7(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readEnum(r, (Class) this.field.getType());
  }
}
