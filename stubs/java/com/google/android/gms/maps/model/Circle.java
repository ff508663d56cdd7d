// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services maps): a circle held in
// its map's circle list until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final CircleOptions mOptions;
    private final Collection<Circle> mShownOn;

    /**
     * shownOn is the map's circle list; the map adds the circle to it.
     */
    public Circle(CircleOptions options, Collection<Circle> shownOn) {
        mOptions = options;
        mShownOn = shownOn;
    }

    public void remove() {
        mShownOn.remove(this);
    }

    public LatLng getCenter() {
        return mOptions.getCenter();
    }

    public double getRadius() {
        return mOptions.getRadius();
    }

    public int getFillColor() {
        return mOptions.getFillColor();
    }
}
