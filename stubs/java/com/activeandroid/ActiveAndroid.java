// Stand-in for com.activeandroid.ActiveAndroid (ActiveAndroid ORM): opens the database.
package com.activeandroid;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    /**
     * Opens the configured database. A second call for the same application does nothing.
     */
    public static synchronized void initialize(Configuration configuration) {
        if (!Cache.isInitializedFor(configuration.getContext())) {
            Cache.initialize(configuration);
        }
    }
}
