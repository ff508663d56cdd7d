// Stand-in for com.google.android.gms.iid.InstanceID (Google Play services iid): there is no
// registration server; a token is made from the app's package and a random id kept for the process.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public final class InstanceID {
    private static final String PROCESS_ID = UUID.randomUUID().toString();

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * The same token for every call in this process. Throws IOException where a real registration
     * could fail; this one does not.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return mContext.getPackageName() + ":" + PROCESS_ID;
    }
}
