// Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter (AdWords conversion
// tracking SDK): the conversion is written to the Android log instead of being sent.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        Log.i("AdWordsConversion", context.getPackageName() + " conversion " + conversionId + "/" + label
                + " value " + value + (isRepeatable ? " (repeatable)" : ""));
    }
}
