// Stand-in for com.activeandroid.Configuration (ActiveAndroid): the database name and version, from
// the manifest's application meta-data AA_DB_NAME (default "selfcare.db") and AA_DB_VERSION
// (default 1).
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Configuration {
    private final Context mContext;
    private final String mDatabaseName;
    private final int mDatabaseVersion;

    private Configuration(Context context, String databaseName, int databaseVersion) {
        mContext = context;
        mDatabaseName = databaseName;
        mDatabaseVersion = databaseVersion;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public int getDatabaseVersion() {
        return mDatabaseVersion;
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Configuration create() {
            Bundle metaData;
            try {
                ApplicationInfo info = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData != null ? info.metaData : new Bundle();
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Without AA_DB_NAME the name falls back to selfcare.db here, unlike ActiveAndroid,
            // which uses Application.db.
            return new Configuration(mContext, metaData.getString("AA_DB_NAME", "selfcare.db"),
                    metaData.getInt("AA_DB_VERSION", 1));
        }
    }
}
