// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics): sent hits
// are kept in getSentHits() instead of going to the analytics service.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mSentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker() {
    }

    /**
     * Sent with every later hit as "&cd".
     */
    public void setScreenName(String screenName) {
        synchronized (mParams) {
            mParams.put("&cd", screenName);
        }
    }

    /**
     * Records the hit merged over the tracker's own parameters (screen name).
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (mParams) {
            hit = new HashMap<>(mParams);
        }
        hit.putAll(params);
        mSentHits.add(hit);
    }

    public List<Map<String, String>> getSentHits() {
        return mSentHits;
    }
}
