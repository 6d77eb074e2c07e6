package com.vellalio.smafdz.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Reads a UTF-8 table with no header line: cells are separated by commas and rows by line ends
 * ("\n" or "\r\n"); there is no quoting. Every cell read sets the flags: end of row at a line end
 * or at the end of the stream, end of file at the end of the stream. An empty cell reads as null.
 */
public abstract class CsvParser<T> {
    private boolean endOfRow;
    private boolean endOfFile;

    public abstract EnumParser getEnumParser();

    protected abstract List<T> readAll(Reader r) throws IOException;

    public List<T> parse(InputStream in) throws IOException {
        endOfRow = false;
        endOfFile = false;
        return readAll(new BufferedReader(new InputStreamReader(in, "UTF-8")));
    }

    boolean isEndOfRow() {
        return endOfRow;
    }

    boolean isEndOfFile() {
        return endOfFile;
    }

    private String readCell(Reader r) throws IOException {
        StringBuilder text = new StringBuilder();
        endOfRow = false;
        while (true) {
            int c = r.read();
            if (c == -1) {
                endOfRow = true;
                endOfFile = true;
                break;
            }
            if (c == ',') {
                break;
            }
            if (c == '\n') {
                endOfRow = true;
                break;
            }
            if (c != '\r') {
                text.append((char) c);
            }
        }
        return text.length() == 0 ? null : text.toString();
    }

    /**
     * Skips one cell (a column no field is bound to).
     */
    void skipRow(Reader r) throws IOException {
        readCell(r);
    }

    Object readValue(Reader r) throws IOException {
        return readCell(r);
    }

    Object readValue(Reader r, Class<?> type) throws IOException {
        String text = readCell(r);
        if (text == null || type == String.class) {
            return text;
        }
        if (type == int.class || type == Integer.class) {
            try {
                return Integer.valueOf(text);
            } catch (NumberFormatException e) {
                throw new CsvException("not an int: \"" + text + "\"");
            }
        }
        throw new CsvException("no reader for cells of type " + type.getName());
    }

    <E extends Enum<E>> E readEnum(Reader r, Class<E> type) throws IOException {
        String text = readCell(r);
        return text == null ? null : getEnumParser().parseEnum(type, text);
    }

    // No row class has a collection column: the collection readers are bound to no field.
    Object readList(Reader r) {
        throw new CsvException("list cells are not read");
    }

    Object readList(Reader r, Class<?> type) {
        throw new CsvException("list cells are not read");
    }

    Object readSet(Reader r) {
        throw new CsvException("set cells are not read");
    }

    Object readSet(Reader r, Class<?> type) {
        throw new CsvException("set cells are not read");
    }

    Object readMap(Reader r) {
        throw new CsvException("map cells are not read");
    }

    Object readMap(Reader r, Class<?> type) {
        throw new CsvException("map cells are not read");
    }
}
