package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell as a map with no type argument.
 */
final class FieldBinding$6 extends FieldBinding {
  FieldBinding$6(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readMap(r);
  }
}
