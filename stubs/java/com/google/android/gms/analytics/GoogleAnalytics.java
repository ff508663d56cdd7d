// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics):
// no hits leave the device; each Tracker keeps what it was sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * configResId is the tracker's XML configuration; this stand-in sends nowhere, so it needs
     * none of it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
