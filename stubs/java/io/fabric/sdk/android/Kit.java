// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): a library started by Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
    public abstract String getIdentifier();
}
