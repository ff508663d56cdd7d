// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK): keeps the kits it was started with; no
// reports leave the device.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private static Fabric sSingleton;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = Collections.unmodifiableList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        sSingleton = new Fabric(Arrays.asList(kits));
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getIdentifier() + " for " + context.getPackageName());
        }
        return sSingleton;
    }

    public List<Kit> getKits() {
        return mKits;
    }
}
