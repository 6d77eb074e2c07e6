package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell as a list, passing the field's declared type.
 */
final class FieldBinding$3 extends FieldBinding {
  FieldBinding$3(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readList(r, this.fieldType);
  }
}
