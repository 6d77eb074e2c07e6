/*
 * Binds one reflected field of a row class to the parser method that reads its cell. Each subclass
 * overrides read to call a single CsvParser method: plain value, list, set, map or enum. The Typed
 * variants also pass the field's declared type. CsvMapper calls read once per cell and then stores
 * any non-null result into field on the current row object.
 */
package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

abstract class FieldBinding<T> {
    /**
     * Parser whose read methods every subclass calls; it is the CsvMapper that created the
     * RowBuilder.
     */
    CsvParser<T> parser;
    final Field field;
    /**
     * Captured once from field.getType() so the typed reads do not repeat the reflection call.
     */
    final Class<?> fieldType;

    /**
     * Consumes one cell from the reader; CsvMapper treats a null return as nothing to store.
     */
    abstract Object read(Reader r) throws IOException;

    FieldBinding(CsvParser<T> csvParser, Field field) {
        this.parser = csvParser;
        this.field = field;
        this.fieldType = field.getType();
    }

    /**
     * Reads the cell with readValue and passes no target type.
     */
    static final class ValueBinding extends FieldBinding {
        ValueBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readValue(r);
        }
    }

    /**
     * Reads the cell as a list with readList and passes no element type.
     */
    static final class ListBinding extends FieldBinding {
        ListBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readList(r);
        }
    }

    /**
     * Reads a list with readList, passing the field's declared type.
     */
    static final class TypedListBinding extends FieldBinding {
        TypedListBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readList(r, this.fieldType);
        }
    }

    /**
     * Reads the cell as a set with readSet and passes no type.
     */
    static final class SetBinding extends FieldBinding {
        SetBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readSet(r);
        }
    }

    /**
     * Reads the cell through the parser's readValue, with no type.
     */
    static final class PlainValueBinding extends FieldBinding {
        PlainValueBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readValue(r);
        }
    }

    /**
     * Reads the cell as a map with readMap and passes no type.
     */
    static final class MapBinding extends FieldBinding {
        MapBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readMap(r);
        }
    }

    /**
     * Reads an enum with readEnum, passing the field's own class as the enum class; CsvMapper
     * resolves these through its EnumParser.
     */
    static final class EnumBinding extends FieldBinding {
        EnumBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readEnum(r, (Class) this.field.getType());
        }
    }

    /**
     * Reads a set with readSet, passing the field's declared type.
     */
    static final class TypedSetBinding extends FieldBinding {
        TypedSetBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readSet(r, this.fieldType);
        }
    }

    /**
     * Reads a map with readMap, passing the field's declared type.
     */
    static final class TypedMapBinding extends FieldBinding {
        TypedMapBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readMap(r, this.fieldType);
        }
    }

    /**
     * Reads a single value with readValue, passing the field's declared type.
     */
    static final class TypedValueBinding extends FieldBinding {
        TypedValueBinding(CsvParser csvParser, Field field) {
            super(csvParser, field);
        }

        @Override
        final Object read(Reader r) throws IOException {
            return this.parser.readValue(r, this.fieldType);
        }
    }
}
