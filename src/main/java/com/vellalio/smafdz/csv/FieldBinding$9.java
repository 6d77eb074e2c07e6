package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell as a map, passing the field's declared type.
 */
final class FieldBinding$9 extends FieldBinding {
  FieldBinding$9(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readMap(r, this.fieldType);
  }
}
