// Stand-in for com.crashlytics.android.answers.CustomEvent (Fabric Answers).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String mEventName;
    private final Map<String, Object> mAttributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        mEventName = eventName;
    }

    /**
     * Only the Number overload is here; the real class also takes String values.
     */
    public CustomEvent putCustomAttribute(String key, Number value) {
        mAttributes.put(key, value);
        return this;
    }

    public String getEventName() {
        return mEventName;
    }

    public Map<String, Object> getCustomAttributes() {
        return mAttributes;
    }

    @Override
    public String toString() {
        return mEventName + " " + mAttributes;
    }
}
