// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Google Play
// services base). Nothing in the stand-ins throws it; callers catch it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
