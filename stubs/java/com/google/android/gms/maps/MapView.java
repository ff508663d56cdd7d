// Stand-in for com.google.android.gms.maps.MapView (Google Play services maps): a FrameLayout holding
// one GoogleMap stand-in. It draws no map; taps reach the map's markers.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap(this);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Restores the camera saved by onSaveInstanceState, if any.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mMap.restoreCamera(savedInstanceState);
        }
    }

    public void onStart() {
        // Nothing to start: no tiles are loaded and no location layer runs in this stand-in.
    }

    public void onResume() {
        // Nothing to resume: this stand-in has no renderer.
    }

    public void onPause() {
        // Nothing to pause: this stand-in has no renderer.
    }

    public void onStop() {
        // Nothing to stop: no tiles are loaded and no location layer runs in this stand-in.
    }

    public void onLowMemory() {
        // Nothing to free: this stand-in caches no tiles.
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mMap.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        mMap.saveCamera(outState);
    }

    /**
     * The callback gets the map on the main looper, as with the real view.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mMap.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
