// Stand-in for com.google.maps.android.PolyUtil (android-maps-utils): replaces the library's polygon
// test with plain ray casting on latitude/longitude.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PolyUtil {
    private PolyUtil() {
    }

    /**
     * Whether point lies inside the polygon (closed implicitly between the last and first
     * points). Edges are taken as straight lines in latitude/longitude whatever geodesic says.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        int size = polygon.size();
        for (int i = 0, j = size - 1; i < size; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                double crossingLongitude = a.longitude
                        + (point.latitude - a.latitude) / (b.latitude - a.latitude) * (b.longitude - a.longitude);
                if (point.longitude < crossingLongitude) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
