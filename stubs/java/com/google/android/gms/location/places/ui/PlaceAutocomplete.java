// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete (Google Play services
// places, legacy). The autocomplete screen lives in Play services, which this build does not have:
// IntentBuilder.build() throws GooglePlayServicesNotAvailableException, as the real one does on a
// device without Play services. getPlace reads a place handed back in a result Intent's extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;

    public static final String EXTRA_PLACE_NAME = "place_name";
    public static final String EXTRA_PLACE_LATITUDE = "place_latitude";
    public static final String EXTRA_PLACE_LONGITUDE = "place_longitude";

    /**
     * ConnectionResult.SERVICE_MISSING.
     */
    private static final int SERVICE_MISSING = 1;

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_PLACE_NAME),
                new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0), intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0)));
    }

    public static class IntentBuilder {
        private final int mMode;

        public IntentBuilder(int mode) {
            mMode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
    }
}
