/*
 * Shows network coverage polygons, Wi-Fi markers and the user's position on a Google map. A sticky
 * NetworkCoverage from EventBus sets up the map once it is ready, then posts a background event
 * that downloads each KMZ layer, reads its doc.kml and stores the polygons that project wider than
 * 0 px into mPolygonOptionsList. Each time the camera goes idle, the markers and location circle
 * are redrawn, and a computation-thread scan picks the stored polygons that overlap the visible
 * region and are at least minPolygonWidth pixels wide; the main thread then adds them. A camera
 * move cancels that scan and clears the map. onStart registers on the bus and checks the location
 * permission; onStop unregisters and disposes location updates and pending scans.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.data.kml.KmlLayer;
import com.patloew.rxlocation.RxLocation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lt.selsalix.vodafonezambia.BaseActivity;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.NetworkCoverageBackgroundEvent;
import lt.selsalix.vodafonezambia.models.Layer;
import lt.selsalix.vodafonezambia.models.NetworkCoverage;
import lt.selsalix.vodafonezambia.models.WifiLocation;
import lt.selsalix.vodafonezambia.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParserException;

public class NetworkCoverageMapFragment extends Fragment {


    @Bind(R.id.mapView)
    public MapView mapView;

    /**
     * Filled on an EventBus background thread and read on the computation pool; every read and
     * write of this list is inside a block synchronized on the list itself.
     */
    final List<PolygonOptions> mPolygonOptionsList = new ArrayList<>();
    /**
     * Handle for the newest visibility scan. It is disposed before each new scan and on every
     * camera move, so only the latest scan adds polygons.
     */
    private Disposable mCalculateVisibilityDisposable;
    private GoogleMap mGoogleMap;
    /**
     * Minimum on-screen width in pixels for a polygon to be drawn, read from a dimension resource
     * in onViewCreated.
     */
    private int minPolygonWidth;
    @Bind(R.id.network_coverage_search)
    public TextView searchTextView;
    /**
     * Mirrors the Wi-Fi toggle; it starts true, so markers appear before the toggle is touched.
     */
    private boolean shouldShowWifi = true;
    /**
     * Markers this fragment added, kept so the next syncWifiMarkers call can remove them before
     * adding new ones.
     */
    private List<Marker> mMarkerList = new ArrayList<>();
    /**
     * Holds the location subscription and every scan subscription; onStop clears it but it can
     * still take new ones afterwards.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private Location mLastLocation = null;
    private boolean shouldZoom = false;
    private Circle mCircle;
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Last coverage delivered by the bus, used when a redraw is started with a null coverage.
     */
    private NetworkCoverage mNetworkCoverage;

    /**
     * Moves through the zip entries until one is named exactly "doc.kml" (case-sensitive, and only
     * at the archive root). It returns the same stream, now positioned so reads give only that
     * entry's bytes, and throws EOFException if no such entry exists.
     */
    static InputStream getDoc(ZipInputStream in) throws IOException {
        do {
            ZipEntry e = in.getNextEntry();
            if (e == null) {
                throw new EOFException("Cannot find doc.kml");
            }
            if (e.getName().equals("doc.kml")) {
                break;
            }
        } while (true);

        return in;
    }

    @OnClick(R.id.network_coverage_info_fab)
    public void onClickInfo(){
        showInfoDialog();
    }

    @OnClick(R.id.network_coverage_search)
    public void onClickAutocomplete(){
        showAutocomplete();
    }

    private void showInfoDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(R.string.network_coverage_map_info_title);
        adb.setMessage(R.string.network_coverage_map_info_message);
        adb.setPositiveButton(R.string.network_coverage_map_info_dismiss, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    @OnClick(R.id.network_coverage_my_location)
    public void onClickMyLocation(){
        tryToZoomToMyLocation();
    }

    @OnCheckedChanged(R.id.network_coverage_wifi_toggle)
    public void onCheckedChangedWifi(boolean isChecked){
        shouldShowWifi = isChecked;
        // The sticky event is read from the bus rather than mNetworkCoverage. If no coverage has
        // been posted or the map is not ready, nothing is redrawn now, but the new flag still
        // applies at the next camera idle.
        NetworkCoverage networkCoverage = EventBus.getDefault().getStickyEvent(NetworkCoverage.class);
        if(networkCoverage != null && mGoogleMap != null){
            syncWifiMarkers(mGoogleMap, networkCoverage);
        }


    }

    /**
     * All tracked markers are removed before any are re-added, so repeated calls never stack
     * duplicate markers.
     */
    private void syncWifiMarkers(GoogleMap googleMap, NetworkCoverage networkCoverage) {

        for (Marker marker : mMarkerList) {
            marker.remove();
        }
        mMarkerList.clear();

        if(shouldShowWifi){

            for (WifiLocation wifiLocation : networkCoverage.getWifi_locations()) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(wifiLocation.getVisual_map_marker().getLat(), wifiLocation.getVisual_map_marker().getLng()));
                markerOptions.title(wifiLocation.getStore_name());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_coverage_wifi));
                mMarkerList.add(googleMap.addMarker(markerOptions));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_coverage_map, container, false);
    }

    /**
     * The NetworkCoverage subscription is sticky, so registering delivers the last posted coverage
     * right away and sets up the map again on each start. The permission check here does not
     * prompt. It restarts location updates only if permission is already granted, since onStop
     * disposed the previous subscription.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        NetworkCoverage.get();
        EventBus.getDefault().register(this);
        checkPermisions(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before any mapView call, because that field is null until bound.
        ButterKnife.bind(this, view);
        // No saved state is passed, so the map view does not restore its previous camera from a
        // bundle.
        mapView.onCreate(null);
        // This path shows the permission prompt, and the answer arrives asynchronously.
        checkPermisions(true);
        minPolygonWidth = getResources().getDimensionPixelSize(R.dimen.minimum_visible_polygon_width);
        Logger.e(this, "minPolygonWidth: " + minPolygonWidth);
    }

    private void handleLocationPermissionResponse(boolean isLocationGranted) {
        if(isLocationGranted){
            requestLocation();
        }
    }

    /**
     * With showRequest true the user is asked and the answer comes later; with false, only the
     * current grant is read. A grant starts location updates in either case; a denial does
     * nothing.
     */
    private void checkPermisions(boolean showRequest) {
        if(showRequest){
            Consumer<Boolean> locationRequestConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean isLocationGranted) throws Exception {
                    handleLocationPermissionResponse(isLocationGranted);
                }
            };
            new RxPermissions(getActivity())
                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(locationRequestConsumer);
        }else{
            boolean isLocationGranted = new RxPermissions(getActivity())
                    .isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
            handleLocationPermissionResponse(isLocationGranted);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Each MapView lifecycle call mirrors the fragment callback of the same name, as MapView
     * requires of its host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
        // Unregistering stops sticky deliveries. clear(), unlike dispose(), leaves the composite
        // usable for the subscriptions added on the next start.
        EventBus.getDefault().unregister(this);
        mDisposable.clear();
    }

    /**
     * No thread mode is given, so this runs on the posting thread. Each delivery asks for the map
     * again, and that callback clears and rebuilds the whole map.
     */
    @Subscribe(sticky = true)
    public void onEvent(NetworkCoverage networkCoverage) {
        Logger.e(this, networkCoverage);
        mNetworkCoverage = networkCoverage;
        mapView.getMapAsync(getOnMapReady(networkCoverage));
    }

    public OnMapReadyCallback getOnMapReady(final NetworkCoverage networkCoverage) {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // The blue-dot layer is enabled only if permission is already granted when the map
                // becomes ready. Its built-in button is hidden because the layout has its own
                // my-location button.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
                // Clearing removes polygons, markers and the circle left from an earlier coverage
                // delivery.
                googleMap.clear();
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Every time the camera stops, markers, the circle and the visible
                        // polygons are rebuilt for the new viewport.
                        showWhateverIsNeededRx(networkCoverage);
                    }
                });

                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        if (mCalculateVisibilityDisposable != null) {
                            mCalculateVisibilityDisposable.dispose();
                        }
                        // Clearing while the camera moves removes polygons, markers and the
                        // circle; the idle listener draws them again.
                        mGoogleMap.clear();
                    }
                });
                googleMap.setPadding(getResources().getDimensionPixelSize(R.dimen.google_map_padding_left), 0, 0, getResources().getDimensionPixelSize(R.dimen.google_map_padding_bottom));

                // Returning true consumes the click, so the map's default marker handling is
                // skipped. The info window is opened here instead, and the camera zooms to at
                // least level 15.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        zoomToLocation(googleMap, marker.getPosition(), 15.0f, true);
                        return true;
                    }
                });

                // zoomToLocation never zooms out, so the second move ends at the larger of 5.5 and
                // the KMZ zoom. A KMZ zoom of 4 stays at 5.5; a KMZ zoom of 7 goes to 7.
                zoomToZambia(googleMap);

                LatLng kmzCenterPoint = new LatLng(networkCoverage.getKmz_center_point_latitude(), networkCoverage.getKmz_center_point_longitude());
                float zoom = networkCoverage.getKmz_zoom();
                zoomToLocation(googleMap, kmzCenterPoint, zoom, false);

                // The projection is captured after the camera has moved to the KMZ center. The
                // background handler measures polygon widths against this view. Because that
                // handler uses BACKGROUND mode, a post from the main thread runs it on a
                // background thread.
                NetworkCoverageBackgroundEvent event = new NetworkCoverageBackgroundEvent(networkCoverage, googleMap.getProjection());
                EventBus.getDefault().post(event);

                syncWifiMarkers(googleMap, networkCoverage);
            }
        };
    }

    /**
     * Corners come out in the order north-east, south-east, south-west, north-west, which is a
     * closed ring for PolyUtil.
     */
    private List<LatLng> polygonFromBounds(LatLngBounds bounds) {
        List<LatLng> polygon = new ArrayList<>();
        polygon.add(new LatLng(bounds.northeast.latitude, bounds.northeast.longitude)); //north east
        polygon.add(new LatLng(bounds.southwest.latitude, bounds.northeast.longitude)); //south east
        polygon.add(new LatLng(bounds.southwest.latitude, bounds.southwest.longitude)); //south west
        polygon.add(new LatLng(bounds.northeast.latitude, bounds.southwest.longitude)); //north west
        return polygon;
    }

    /**
     * Only vertex containment is tested. Two shapes whose edges cross with no vertex inside the
     * other count as not overlapping.
     */
    private boolean doOverlap(List<LatLng> polygonPoints, List<LatLng> screenPoints) {
        return containsOtherPolygon(polygonPoints, screenPoints) || containsOtherPolygon(screenPoints, polygonPoints);
    }

    /**
     * Returns true at the first vertex of first that lies inside second, with edges treated as
     * geodesic. An empty first gives false.
     */
    private boolean containsOtherPolygon(List<LatLng> first, List<LatLng> second) {
        boolean overlap = true;
        for (LatLng latLng : first) {
            if(PolyUtil.containsLocation(latLng, second, true)){
                return overlap;
            }
        }
        overlap = false;
        return overlap;
    }

    /**
     * Width is computed only for polygons that overlap the view. With minPolygonWidth 10, a
     * polygon spanning screen x 100 to 105 overlaps but is skipped because 5 < 10.
     */
    private boolean shouldDraw(Projection projection, PolygonOptions polygon) {
        boolean draw = false;
        List<LatLng> visibleScreenPolygon = polygonFromBounds(projection.getVisibleRegion().latLngBounds);
        List<LatLng> polygonPoints = polygon.getPoints();

        if(doOverlap(polygonPoints, visibleScreenPolygon)){
            double width = getWidth(projection, polygon.getPoints());
            if(width >= minPolygonWidth ){
                draw =  true;
            }
        }
        return draw;
    }

    /**
     * Projects the south-west and north-east corners of the points' bounding box and returns the
     * horizontal pixel distance. Points that all fall in one pixel column give 0.
     */
    private double getWidth(Projection projection, List<LatLng> polygon) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : polygon) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;

        Point startPoint = projection.toScreenLocation(sw);
        Point endPoint = projection.toScreenLocation(ne);

        return endPoint.x - startPoint.x;
    }

    private void showWhateverIsNeededRx(NetworkCoverage networkCoverage){
        if(networkCoverage != null){
            // A null argument, as passed after a layer loads, falls back to the coverage from the
            // last sticky event.
            syncWifiMarkers(mGoogleMap, networkCoverage);
        }else if(mNetworkCoverage != null){
            syncWifiMarkers(mGoogleMap, mNetworkCoverage);
        }
        // The circle and markers are redrawn here because a camera move cleared them.
        drawCircle();
        if(mCalculateVisibilityDisposable != null){
            mCalculateVisibilityDisposable.dispose();
        }
        // The projection is read on the main thread and handed to the background scan as a fixed
        // snapshot of this viewport.
        final Projection projection = mGoogleMap.getProjection();
        Observable<List<PolygonOptions>> observable = Observable.create(new ObservableOnSubscribe<List<PolygonOptions>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PolygonOptions>> emitter) throws Exception {
                long start = SystemClock.elapsedRealtime();
                int large = 0, small = 0;
                List<PolygonOptions> optionses = new ArrayList<>();
                // The lock is held for the whole pass, so a layer being added on the background
                // thread waits until the scan has copied its selection.
                synchronized (mPolygonOptionsList){
                    for (PolygonOptions polygon : mPolygonOptionsList) {
                        if(shouldDraw(projection, polygon)){
                            optionses.add(polygon);
                            large++;
                        }else{
                            small++;
                        }
                    }
                }
                emitter.onNext(optionses);

                long end = SystemClock.elapsedRealtime();

                Logger.e(this,"duration when calculating: " + (end - start));

                Logger.e(this,"small: " + small);
                Logger.e(this,"large: " + large);
            }
        });

        // The filtering runs on the computation pool and the map is changed only on the main
        // thread.
        mCalculateVisibilityDisposable = observable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PolygonOptions>>() {
                    @Override
                    public void accept(@NonNull List<PolygonOptions> optionses) throws Exception {
                        long start = SystemClock.elapsedRealtime();
                        for (PolygonOptions options : optionses) {
                            mGoogleMap.addPolygon(options);
                        }
                        long end = SystemClock.elapsedRealtime();
                        Logger.e(this,"duration when adding: " + (end - start));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                       Logger.e(this, throwable);
                    }
                });

        // Added to the composite so onStop cancels a scan that has not finished.
        mDisposable.add(mCalculateVisibilityDisposable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On success, the field shows the place name and the camera animates there at zoom
                // 15 or closer, but only if the map is ready.
                Place place = PlaceAutocomplete.getPlace(getContext(), data);
                searchTextView.setText(place.getName());
                if(mGoogleMap != null){
                    zoomToLocation(mGoogleMap, place.getLatLng(), 15.0f, true);
                }

            } else {
                // Canceled or failed: clear the search field.
                searchTextView.setText("");
            }
        }
    }

    private void showAutocomplete() {
        try {
            // In overlay mode the place search opens over this screen and returns through
            // onActivityResult with PLACE_AUTOCOMPLETE_REQUEST_CODE.
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // If Play services are missing or need repair, the error is only logged and no search
            // opens.
            Logger.e(this, e);
        }
    }

    /**
     * Runs on the main thread because it moves the camera. If the map is not ready yet, the event
     * is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiLocation wifiLocation) {
        if(mGoogleMap != null){
            zoomToLocation(mGoogleMap, new LatLng(wifiLocation.getVisual_map_marker().getLat(), wifiLocation.getVisual_map_marker().getLng()), 15.0f, true);
        }
    }

    private void zoomToZambia(GoogleMap googleMap){
        // Fixed starting view at zoom 5.5, applied without animation.
        zoomToLocation(googleMap, new LatLng(-13.785173, 28.3001753), 5.5f, false);
    }

    /**
     * The target zoom is the larger of the requested and current zoom, so the camera can move
     * closer but never out. At current zoom 17, a request for 15 only pans.
     */
    private void zoomToLocation(GoogleMap googleMap, LatLng latLng, float zoom, boolean animate) {
        float zoomTo = zoom;
        if(googleMap.getCameraPosition().zoom > zoom){
            zoomTo = googleMap.getCameraPosition().zoom;
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomTo);
        if(animate){
            googleMap.animateCamera(cameraUpdate);
        }else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(NetworkCoverageBackgroundEvent event){
        // Locked as the scan on the computation pool locks it.
        synchronized (mPolygonOptionsList) {
            // Each coverage event rebuilds the list from scratch. Loading is not locked, so a scan
            // running meanwhile sees only the layers finished so far.
            mPolygonOptionsList.clear();
        }
            for (Layer kmzLayer : event.getNetworkCoverage().getNetwork_coverage_kmz_layers()) {
                InputStream is = null;
                KmlLayer layer;
                try {
                    is = new URL(kmzLayer.getKmz_url()).openStream();
                    ZipInputStream zipInputStream = new ZipInputStream(is);
                    is = getDoc(zipInputStream);
                    layer = new KmlLayer(is, getContext());
                    layer.addLayerToMap();

                    // Widths are measured against the projection captured in the map-ready
                    // callback, not the current camera.
                    filterAndAddPolygonOptions(layer.getPolygonOptions(), event.getProjection());
                } catch (IOException | XmlPullParserException e) {
                    // A failed download or parse skips only that layer; the loop goes on to the
                    // next one.
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

    }

    /**
     * Keeps only holes whose projected width is above 0 and puts them back into the list returned
     * by getHoles. It returns how many were dropped; hole widths 0, 3, 0 keep one hole and return
     * 2.
     */
    private int removePolygonHoles(PolygonOptions polygonOptions, Projection projection) {
        List<List<LatLng>> validHolesList = new ArrayList<>();
        int removedCount = 0;
        for (List<LatLng> hole : polygonOptions.getHoles()) {
            double width = getWidth(projection, hole);
            if(width > 0){
                validHolesList.add(hole);
            }else{
                removedCount++;
            }
        }
        polygonOptions.getHoles().clear();
        polygonOptions.getHoles().addAll(validHolesList);
        return removedCount;
    }

    private void filterAndAddPolygonOptions(List<PolygonOptions> polygonOptionsList, Projection projection){
        long start = SystemClock.elapsedRealtime();
        int largeCount = 0, smallCount = 0;
        int removedHoleCount = 0;
        // Polygons that project to 0 px in the captured view are dropped for good; this list is
        // rebuilt only on the next coverage event.
        for (PolygonOptions polygon : polygonOptionsList) {
            double width = getWidth(projection, polygon.getPoints());
            if(width > 0){
                largeCount++;
                removedHoleCount += removePolygonHoles(polygon, projection);
                // Each polygon is locked on its own, so a running scan can take the lock between
                // additions.
                synchronized (mPolygonOptionsList) {
                    mPolygonOptionsList.add(polygon);
                }
            }else{
                smallCount++;
            }
        }
        long end = SystemClock.elapsedRealtime();
        Logger.e(this, "elapsed: " + ( end - start));
        Logger.e(this,"largeCount: " + largeCount);
        Logger.e(this,"smallCount: " + smallCount);
        Logger.e(this,"removedHoleCount: " + removedHoleCount);

        // Runs once per layer, so the map refreshes as each layer finishes. Clearing first, as a
        // camera move does, keeps the polygons already drawn from being drawn again on top.
        // Passing null makes the redraw fall back to mNetworkCoverage. A screen already left has
        // no activity and nothing to redraw.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, which is where the map has to be changed.
                mGoogleMap.clear();
                showWhateverIsNeededRx(null);
            }
        });
    }

    /**
     * With no fix or no map yet, the next fix performs the zoom. shouldZoom is never reset to
     * false, so every later fix also zooms.
     */
    private void tryToZoomToMyLocation() {
        if(mLastLocation == null || mGoogleMap == null){
            shouldZoom = true;
        }else{
            zoomToLocation(mGoogleMap, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 15.0f, true);
        }
    }

    /**
     * Draws only once both the map and a fix exist. The previous circle is removed first, so at
     * most one circle is shown.
     */
    private void drawCircle() {
        if(mGoogleMap != null && mLastLocation != null) {
            if (mCircle != null) {
                mCircle.remove();
            }
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            int fillColor = ContextCompat.getColor(getContext(), R.color.colorBrand50);

            // Radius 1000 m with no outline, filled with the brand color resource.
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(1000)
                    .strokeWidth(0)
                    .fillColor(fillColor);
            mCircle = mGoogleMap.addCircle(circleOptions);
        }
    }

    private Consumer<? super Location> onLocationReceived() {
        return new Consumer<Location>() {
            @Override
            public void accept(@NonNull Location location) throws Exception {
                // Fixes whose provider is "fake_location", in any letter case, are ignored
                // entirely.
                if (!location.getProvider().equalsIgnoreCase("fake_location")) {
                    // The fix is stored even if the map is not ready, so a later camera idle can
                    // still draw the circle.
                    mLastLocation = location;
                    if(mGoogleMap != null){
                        if(shouldZoom) {
                            zoomToLocation(mGoogleMap, new LatLng(location.getLatitude(), location.getLongitude()), 15.0f, true);
                        }
                        drawCircle();
                    }
                }
            }
        };
    }

    /**
     * Updates follow the request settings held in BaseActivity and keep coming until onStop clears
     * the composite.
     */
    private void requestLocation() {
        RxLocation rxLocation = new RxLocation(getActivity());
        Disposable locationDisposable = rxLocation
                .location()
                .updates(BaseActivity.mLocationRequest)
                .subscribe(onLocationReceived());
        mDisposable.add(locationDisposable);
    }
}
