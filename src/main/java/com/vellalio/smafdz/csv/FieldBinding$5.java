package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads the cell through the parser's readValue, with no type.
 */
final class FieldBinding$5 extends FieldBinding {
  FieldBinding$5(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readValue(r);
  }
}
