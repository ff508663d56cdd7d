// Stand-in for com.patloew.rxlocation.FusedLocation (RxLocation 1.x): location updates from
// Android's LocationManager instead of Play services' fused provider.
package com.patloew.rxlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

import java.util.ArrayList;
import java.util.List;

public class FusedLocation {
    private final Context mContext;

    FusedLocation(Context context) {
        mContext = context;
    }

    /**
     * On subscription emits the last known fix (GPS, else network) if there is one, then every
     * update of the GPS (high accuracy only) and network providers at the request's interval,
     * delivered on the main looper, until disposed. Needs a location permission: without it the
     * Observable ends with the SecurityException.
     */
    public Observable<Location> updates(final LocationRequest locationRequest) {
        return Observable.create(new ObservableOnSubscribe<Location>() {
            @Override
            public void subscribe(final ObservableEmitter<Location> emitter) throws Exception {
                final LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = new ArrayList<>();
                if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    providers.add(LocationManager.GPS_PROVIDER);
                }
                providers.add(LocationManager.NETWORK_PROVIDER);
                providers.retainAll(locationManager.getAllProviders());

                Location lastKnown = null;
                for (String provider : providers) {
                    if (lastKnown == null) {
                        lastKnown = locationManager.getLastKnownLocation(provider);
                    }
                }
                if (lastKnown != null) {
                    emitter.onNext(lastKnown);
                }

                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        emitter.onNext(location);
                    }
                };
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        locationManager.removeUpdates(listener);
                    }
                });
                for (String provider : providers) {
                    locationManager.requestLocationUpdates(provider, locationRequest.getInterval(), 0f, listener, Looper.getMainLooper());
                }
            }
        });
    }
}
