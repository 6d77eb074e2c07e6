package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell as a set, passing the field's declared type.
 */
final class FieldBinding$8 extends FieldBinding {
  FieldBinding$8(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readSet(r, this.fieldType);
  }
}
