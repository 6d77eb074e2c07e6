package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell as a list with no element type given.
 */
final class FieldBinding$2 extends FieldBinding {
  FieldBinding$2(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readList(r);
  }
}
