// Stand-in for com.activeandroid.Model (ActiveAndroid ORM): a row of its class's table, stored with
// save() and removed with delete(). The table is created on first use if it is missing.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Model {
    /**
     * The row id; null until saved. Transient so JSON (Gson) leaves it alone.
     */
    private transient Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row (and keeps its new id) or, once saved, updates it. Returns the id.
     */
    public final Long save() {
        TableInfo tableInfo = Cache.ensureTable(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : tableInfo.getFields()) {
                putValue(values, tableInfo.getColumnName(field), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = Cache.openDatabase().insertOrThrow(tableInfo.getTableName(), null, values);
        } else {
            Cache.openDatabase().update(tableInfo.getTableName(), values, TableInfo.ID_NAME + " = ?",
                    new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        TableInfo tableInfo = Cache.ensureTable(getClass());
        Cache.openDatabase().delete(tableInfo.getTableName(), TableInfo.ID_NAME + " = ?",
                new String[]{String.valueOf(mId)});
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else {
            throw new IllegalArgumentException("No column type for " + value.getClass());
        }
    }

    /**
     * Sets the id and every @Column field from the cursor's current row. A NULL leaves a primitive
     * field at its default.
     */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo tableInfo = Cache.getTableInfo(getClass());
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(TableInfo.ID_NAME));
        try {
            for (Field field : tableInfo.getFields()) {
                int index = cursor.getColumnIndex(tableInfo.getColumnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
