package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads one value, passing the field's declared type to the parser.
 */
final class FieldBinding$10 extends FieldBinding {
  FieldBinding$10(CsvParser csvParser, Field field) {
    super(csvParser, field);
  }

  @Override
  final Object read(Reader r) throws IOException {
    return this.parser.readValue(r, this.fieldType);
  }
}
