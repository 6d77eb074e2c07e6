package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell as a set with no type argument.
 */
final class FieldBinding$4 extends FieldBinding {
  FieldBinding$4(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readSet(r);
  }
}
