// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Play services maps).
package com.google.android.gms.maps.model;

/**
 * Keeps only centre, radius, stroke width and fill colour, lacking the public class's strokeColor,
 * visible and zIndex options.
 */
public final class CircleOptions {
    private LatLng mCenter;
    private double mRadius;
    private float mStrokeWidth = 10;
    private int mFillColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    /**
     * In metres.
     */
    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
