// Stand-in for com.google.android.gms.maps.model.Polygon (Google Play services maps): a polygon held
// in its map's polygon list until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final PolygonOptions mOptions;
    private final Collection<Polygon> mShownOn;

    /**
     * shownOn is the map's polygon list; the map adds the polygon to it.
     */
    public Polygon(PolygonOptions options, Collection<Polygon> shownOn) {
        mOptions = options;
        mShownOn = shownOn;
    }

    public void remove() {
        mShownOn.remove(this);
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }

    public List<List<LatLng>> getHoles() {
        return mOptions.getHoles();
    }

    public int getFillColor() {
        return mOptions.getFillColor();
    }
}
