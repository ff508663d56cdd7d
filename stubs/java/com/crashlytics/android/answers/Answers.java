// Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers): custom events are kept in
// getLoggedEvents() and written to the Android log instead of the analytics service.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    private final List<CustomEvent> mLoggedEvents = Collections.synchronizedList(new ArrayList<CustomEvent>());

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        mLoggedEvents.add(event);
        Log.i("Answers", "custom event: " + event);
    }

    public List<CustomEvent> getLoggedEvents() {
        return mLoggedEvents;
    }
}
