// Stand-in for com.patloew.rxlocation.RxLocation (RxLocation 1.x). The real library runs on Play
// services' fused location client; this one reads Android's LocationManager (see FusedLocation).
package com.patloew.rxlocation;

import android.content.Context;

public class RxLocation {
    private final FusedLocation mLocation;

    public RxLocation(Context context) {
        mLocation = new FusedLocation(context.getApplicationContext());
    }

    public FusedLocation location() {
        return mLocation;
    }
}
