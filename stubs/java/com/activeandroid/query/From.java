// Stand-in for com.activeandroid.query.From (ActiveAndroid ORM): the table, WHERE clauses (joined
// with AND, values as ? parameters) and ORDER BY of a Select or Delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final List<String> mWhere = new ArrayList<>();
    private final List<String> mArguments = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /**
     * clause uses ? for each argument. Booleans are bound as 1/0, models as their id.
     */
    public From where(String clause, Object... args) {
        mWhere.add("(" + clause + ")");
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                mArguments.add((Boolean) arg ? "1" : "0");
            } else if (arg instanceof Model) {
                mArguments.add(String.valueOf(((Model) arg).getId()));
            } else {
                mArguments.add(String.valueOf(arg));
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * A Select's rows as models; a Delete removes its rows and returns null.
     */
    public <T extends Model> List<T> execute() {
        return run(false);
    }

    /**
     * A Select's first row, or null when there is none; a Delete removes its rows and returns
     * null.
     */
    public <T extends Model> T executeSingle() {
        List<T> entities = run(true);
        return entities == null || entities.isEmpty() ? null : entities.get(0);
    }

    private <T extends Model> List<T> run(boolean single) {
        TableInfo tableInfo = Cache.ensureTable(mType);
        String where = mWhere.isEmpty() ? null : TextUtils.join(" AND ", mWhere);
        String[] arguments = mArguments.toArray(new String[mArguments.size()]);
        if (mDelete) {
            Cache.openDatabase().delete(tableInfo.getTableName(), where, arguments);
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableInfo.getTableName()).append("\"");
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (single) {
            sql.append(" LIMIT 1");
        }
        Cursor cursor = Cache.openDatabase().rawQuery(sql.toString(), arguments);
        return SQLiteUtils.processCursor(mType, cursor);
    }
}
