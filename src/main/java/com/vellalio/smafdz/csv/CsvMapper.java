/*
 * Reads CSV text from a Reader into a list of row objects of one class, with RowBuilder supplying
 * each column's FieldBinding, creating row instances and storing values. readAll walks the cells
 * in order and asks CsvParser for row and file boundaries after each one. A row object is created
 * only when a cell holds a value or the line has more than one cell. Enum cells are resolved
 * through the EnumParser given at construction, which is DefaultEnumParser for the public
 * constructor.
 */
package com.vellalio.smafdz.csv;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CsvMapper<T> extends CsvParser<T> {
    /**
     * One shared parser instance serves every mapper built through the public constructor.
     */
    private static final EnumParser DEFAULT_ENUM_PARSER = new DefaultEnumParser();
    private final RowBuilder<T> columns;
    private final EnumParser enumParser;

    @Override
    public final EnumParser getEnumParser() {
        return this.enumParser;
    }

    public CsvMapper(Class<T> rowClass) {
        this(rowClass, DEFAULT_ENUM_PARSER);
    }

    private CsvMapper(Class<T> rowClass, EnumParser enumParser) {
        this.columns = new RowBuilder<>(this, rowClass);
        this.enumParser = enumParser;
    }

    @Override
    protected final List<T> readAll(Reader r) throws IOException {
        List<T> results = new ArrayList<>();
        // col is the zero-based cell position in the current line, rowAllNull stays true until a
        // cell that is not the line's last has been read, and row is created lazily.
        int col = 0;
        boolean rowAllNull = true;
        T row = null;
        while (true) {
            FieldBinding<T> f2 = this.columns.getBinding(col);
            Object val = null;
            if (f2 != null) {
                val = f2.read(r);
            } else {
                // column without a bound field: skip its content
                skipRow(r);
            }
            // Checked after the read, so the cell just consumed is treated as the line's last one;
            // a line "a,b" reads col 0 through the else branch and col 1 here.
            if (isEndOfRow()) {
                // a lone empty cell on a line does not produce a row
                if (val != null || !rowAllNull) {
                    if (row == null) {
                        row = columns.newRow();
                    }
                    if (val != null) {
                        columns.setValue(row, col, val);
                    }
                    results.add(row);
                }
                // File end is only examined at a line end, so the final line's row is added before
                // returning.
                if (isEndOfFile()) {
                    return results;
                }
                // Reset per-line state so the next line starts again at column 0 with a fresh row.
                col = 0;
                row = null;
                rowAllNull = true;
            } else {
                if (row == null) {
                    row = columns.newRow();
                }
                if (val != null) {
                    // val is non-null only when a binding read it, so f2 cannot be null on this
                    // path; reflective failures are rethrown unchecked.
                    try {
                        f2.field.set(row, val);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalArgumentException e2) {
                        throw new RuntimeException(e2);
                    }
                }
                // Any non-final cell marks the line as non-empty, so a line with two empty cells
                // still yields a row.
                col++;
                rowAllNull = false;
            }
        }
    }
}
