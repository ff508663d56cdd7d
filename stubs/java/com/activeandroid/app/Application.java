// Stand-in for com.activeandroid.app.Application (ActiveAndroid ORM): opens the database with the
// default configuration when the application is created.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(new Configuration.Builder(this).create());
    }
}
