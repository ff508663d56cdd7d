// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services gcm).
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
