// Stand-in for com.activeandroid.util.SQLiteUtils (ActiveAndroid ORM): SQL helpers and the mapping
// between Java field types and SQLite column types.
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    public static void execSql(String sql) {
        Cache.openDatabase().execSQL(sql);
        Cache.forgetCreatedTables();
    }

    /**
     * "CREATE TABLE IF NOT EXISTS" with an autoincrement "Id" key and a column per @Column field.
     */
    public static String createTableDefinition(TableInfo tableInfo) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableInfo.getTableName()).append("\" (\"")
                .append(TableInfo.ID_NAME).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : tableInfo.getFields()) {
            sql.append(", \"").append(tableInfo.getColumnName(field)).append("\" ")
                    .append(getSqlType(field.getType()));
        }
        return sql.append(");").toString();
    }

    /**
     * TEXT for String; INTEGER for int, long and boolean (1/0); REAL for float and double; boxed or
     * not.
     */
    public static String getSqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        throw new IllegalArgumentException("No column type for " + type);
    }

    /**
     * One new instance of type (through its no-argument constructor) per row, fields set from the
     * row. Closes the cursor.
     */
    public static <T extends Model> List<T> processCursor(Class<? extends Model> type, Cursor cursor) {
        List<T> entities = new ArrayList<>();
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T entity = (T) constructor.newInstance();
                entity.loadFromCursor(cursor);
                entities.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName() + " from a row", e);
        } finally {
            cursor.close();
        }
        return entities;
    }
}
