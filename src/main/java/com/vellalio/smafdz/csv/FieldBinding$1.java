package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell through readValue without passing a type.
 */
final class FieldBinding$1 extends FieldBinding {
  FieldBinding$1(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readValue(r);
  }
}
