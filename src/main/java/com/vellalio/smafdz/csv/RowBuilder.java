/*
 * Gives each @CsvColumn instance field of the row class a column position and a binding, enum or
 * typed value, so the parser can look up a column's binding, make a blank row and store cell
 * values into it. When two fields give the same column, the field that getDeclaredFields lists
 * later replaces the earlier binding.
 */
package com.vellalio.smafdz.csv;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds the row class's @CsvColumn fields to column positions: index() when it is set, else the
 * name() letters read as a spreadsheet column (A = 0, Z = 25, AA = 26).
 */
final class RowBuilder<T> {
    private final Class<T> rowClass;
    private final Map<Integer, FieldBinding<T>> bindings = new HashMap<>();

    @SuppressWarnings("unchecked")
    RowBuilder(CsvParser<T> parser, Class<T> rowClass) {
        this.rowClass = rowClass;
        for (Field field : rowClass.getDeclaredFields()) {
            CsvColumn column = field.getAnnotation(CsvColumn.class);
            // Static fields are skipped even when annotated.
            if (column == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Lets setValue write private fields.
            field.setAccessible(true);
            // A negative index() falls back to the letters.
            int col = column.index() >= 0 ? column.index() : columnOf(column.name());
            if (field.getType().isEnum()) {
                bindings.put(col, new FieldBinding.EnumBinding(parser, field));
            } else {
                bindings.put(col, new FieldBinding.TypedValueBinding(parser, field));
            }
        }
    }

    /**
     * Bijective base 26 with digits A = 1 to Z = 26: "AB" gives 0 * 26 + 1 = 1, then 1 * 26 + 2 =
     * 28, minus 1 is 27.
     */
    private static int columnOf(String letters) {
        int col = 0;
        for (int i = 0; i < letters.length(); i++) {
            col = col * 26 + (letters.charAt(i) - 'A' + 1);
        }
        return col - 1;
    }

    /**
     * Null for a column no field is bound to.
     */
    FieldBinding<T> getBinding(int col) {
        return bindings.get(col);
    }

    T newRow() {
        try {
            // The row class needs a no-argument constructor; any reflection failure is rethrown
            // unchecked.
            return rowClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    void setValue(T row, int col, Object value) {
        try {
            getBinding(col).field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
