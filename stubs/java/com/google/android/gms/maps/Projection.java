// Stand-in for com.google.android.gms.maps.Projection (Google Play services maps): Web Mercator
// (256 dp world at zoom 0) fixed at the camera, size and padding of the moment it was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double mWorldSize;
    private final double mTargetX;
    private final double mTargetY;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    /**
     * padding is left, top, right, bottom in pixels; the camera target sits in the middle of what
     * the padding leaves.
     */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        mWorldSize = 256 * density * Math.pow(2, camera.zoom);
        mTargetX = worldX(camera.target);
        mTargetY = worldY(camera.target);
        mCenterX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        mCenterY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        mWidth = width;
        mHeight = height;
    }

    private double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360 * mWorldSize;
    }

    private double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location) - mTargetX + mCenterX),
                (int) Math.round(worldY(location) - mTargetY + mCenterY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - mCenterX + mTargetX;
        double y = point.y - mCenterY + mTargetY;
        double longitude = x / mWorldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorldSize))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northeast = fromScreenLocation(new Point(mWidth, 0));
        LatLng southwest = fromScreenLocation(new Point(0, mHeight));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
