package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

/**
 * Reads one column's cell from the reader and holds the reflected field the value is meant for.
 */
abstract class FieldBinding<T> {
    CsvParser<T> parser;
    final Field field;
    final Class<?> fieldType;

    abstract Object read(Reader r) throws IOException;

    FieldBinding(CsvParser<T> csvParser, Field field) {
        this.parser = csvParser;
        this.field = field;
        this.fieldType = field.getType();
    }
}
