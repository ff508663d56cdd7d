// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps). No tiles and no
// drawing: it keeps the camera, the padding and the added markers, circles and polygons (readable
// through getMarkers/getCircles/getPolygons), projects with its MapView's size, and tells the camera
// listeners about moves on the main looper.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    /**
     * Markers within this many dp of a tap are hit.
     */
    private static final int MARKER_TOUCH_DP = 24;

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final int[] mPadding = new int[4];
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
    private boolean mMyLocationEnabled;
    private boolean mCameraChangePosted;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnCameraMoveListener mOnCameraMoveListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(MapView view) {
        mView = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Removes every marker, circle and polygon.
     */
    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mPolygons.clear();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), mPadding.clone(),
                mView.getResources().getDisplayMetrics().density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, mCircles);
        mCircles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Circle> getCircles() {
        return mCircles;
    }

    public List<Polygon> getPolygons() {
        return mPolygons;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * Moves at once, like moveCamera: this map has no frames to animate through.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The move and idle listeners hear of it on the main looper, once for all moves made before
     * then.
     */
    public void moveCamera(CameraUpdate update) {
        mCamera = update.mPosition;
        if (!mCameraChangePosted) {
            mCameraChangePosted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCameraChangePosted = false;
                    if (mOnCameraMoveListener != null) {
                        mOnCameraMoveListener.onCameraMove();
                    }
                    if (mOnCameraIdleListener != null) {
                        mOnCameraIdleListener.onCameraIdle();
                    }
                }
            });
        }
    }

    /**
     * A tap on the map view: the nearest marker within reach is clicked. Without a listener, or
     * when it returns false, the marker shows its info window and the camera centres on it.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        float reach = MARKER_TOUCH_DP * mView.getResources().getDisplayMetrics().density;
        Marker hit = null;
        double hitDistance = reach;
        for (Marker marker : mMarkers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= hitDistance) {
                hit = marker;
                hitDistance = distance;
            }
        }
        if (hit != null && (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(hit))) {
            hit.showInfoWindow();
            moveCamera(new CameraUpdate(new CameraPosition(hit.getPosition(), mCamera.zoom)));
        }
    }

    void saveCamera(Bundle outState) {
        outState.putDouble("map_camera_latitude", mCamera.target.latitude);
        outState.putDouble("map_camera_longitude", mCamera.target.longitude);
        outState.putFloat("map_camera_zoom", mCamera.zoom);
    }

    void restoreCamera(Bundle savedState) {
        if (savedState.containsKey("map_camera_zoom")) {
            mCamera = new CameraPosition(new LatLng(savedState.getDouble("map_camera_latitude"),
                    savedState.getDouble("map_camera_longitude")), savedState.getFloat("map_camera_zoom"));
        }
    }

    /**
     * The view is gone: drops the shapes and any pending camera notice.
     */
    void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mCameraChangePosted = false;
        clear();
    }
}
