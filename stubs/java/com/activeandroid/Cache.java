// Stand-in for com.activeandroid.Cache (ActiveAndroid ORM): the open database and the table
// descriptions of the Model classes.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.util.SQLiteUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Cache {
    private static final Map<Class<? extends Model>, TableInfo> sTableInfos = new HashMap<>();
    private static final Set<String> sCreatedTables = new HashSet<>();
    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    private Cache() {
    }

    static synchronized boolean isInitializedFor(Context context) {
        return sDatabase != null && sContext == context;
    }

    /**
     * Opens (creating it if needed) the configured database, closing one opened before for
     * another application, and stamps it with the configured version.
     */
    static synchronized void initialize(Configuration configuration) {
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sContext = configuration.getContext();
        sDatabase = sContext.openOrCreateDatabase(configuration.getDatabaseName(), Context.MODE_PRIVATE, null);
        sDatabase.setVersion(configuration.getDatabaseVersion());
        sCreatedTables.clear();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return sDatabase;
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo tableInfo = sTableInfos.get(type);
        if (tableInfo == null) {
            tableInfo = new TableInfo(type);
            sTableInfos.put(type, tableInfo);
        }
        return tableInfo;
    }

    /**
     * Creates the model's table if it is missing, then returns its description.
     */
    public static synchronized TableInfo ensureTable(Class<? extends Model> type) {
        TableInfo tableInfo = getTableInfo(type);
        if (sCreatedTables.add(tableInfo.getTableName())) {
            sDatabase.execSQL(SQLiteUtils.createTableDefinition(tableInfo));
        }
        return tableInfo;
    }

    /**
     * Called after any hand-written statement, which may have dropped tables.
     */
    public static synchronized void forgetCreatedTables() {
        sCreatedTables.clear();
    }
}
