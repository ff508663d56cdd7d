// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker held in
// its map's marker list until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final MarkerOptions mOptions;
    private final Collection<Marker> mShownOn;
    private boolean mInfoWindowShown;

    /**
     * shownOn is the map's marker list; the map adds the marker to it.
     */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        mOptions = options;
        mShownOn = shownOn;
    }

    public void remove() {
        mShownOn.remove(this);
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }
}
