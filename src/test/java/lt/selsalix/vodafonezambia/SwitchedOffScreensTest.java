/*
 * Drives screens that the drawer does not list in this build by posting a ChangeFragmentEvent
 * through openAsMenuEntry, which first asserts the entry is inactive and then runs the main looper
 * until MainActivity shows that menu's fragment. The coverage tests pass the warning dialog and
 * the location permission, then read the list and map pages through the shared page, text and
 * waitFor helpers and through coverageMap, which waits for two polygons and two markers. The
 * booking tests fill the form, check its date validation and read the server's stored appointment
 * back through Gson. The last test rebuilds MainActivity from saved state and expects Home; every
 * test starts from TestSupport.login.
 */
package lt.selsalix.vodafonezambia;

import static lt.selsalix.vodafonezambia.StoreProfileHelpTest.click;
import static lt.selsalix.vodafonezambia.StoreProfileHelpTest.current;
import static lt.selsalix.vodafonezambia.StoreProfileHelpTest.page;
import static lt.selsalix.vodafonezambia.StoreProfileHelpTest.text;
import static lt.selsalix.vodafonezambia.StoreProfileHelpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.event.ChangeFragmentEvent;
import lt.selsalix.vodafonezambia.event.LocationUpdateEvent;
import lt.selsalix.vodafonezambia.event.NetworkCoverageBackgroundEvent;
import lt.selsalix.vodafonezambia.fragments.AppointmentBookFragment;
import lt.selsalix.vodafonezambia.fragments.AppointmentConfirmFragment;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.NetworkCoverageFragment;
import lt.selsalix.vodafonezambia.fragments.NetworkCoverageMapFragment;
import lt.selsalix.vodafonezambia.fragments.SuccessFragment;
import lt.selsalix.vodafonezambia.models.Appointment;
import lt.selsalix.vodafonezambia.models.NetworkCoverage;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.models.Store;
import lt.selsalix.vodafonezambia.models.VisitReason;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;

/**
 * Screens whose drawer entries are switched off in this build, started in MainActivity the way
 * their entry would start them, against the stand-in's coverage, stores and visit reasons.
 */
@RunWith(AppTestRunner.class)
public class SwitchedOffScreensTest {

    @Test
    public void networkCoverageListsTheCoveredCitiesAndMapsTheCoverage() throws Exception {
        // The server keys the account by "260" plus this number, which is why the booking test
        // later expects an msisdn of "260971234567".
        MainActivity main = TestSupport.login("971234567");
        // openAsMenuEntry fails at once if NETWORK_COVERAGE is among the active menus, so this
        // test only covers the switched-off case.
        NetworkCoverageFragment coverage = (NetworkCoverageFragment) openAsMenuEntry(main, DrawerUtils.Menu.NETWORK_COVERAGE);

        // The warning comes first; OK shows the map and list pages, and the map page asks for the
        // location, whose grant sets the pages up again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each idle lets the previous step's posted work run; answerPermissionRequest reads the
        // activity's last requested permission, so the request must already have been made when it
        // is called.
        TestSupport.idle();
        TestSupport.answerPermissionRequest(main, PackageManager.PERMISSION_GRANTED);
        TestSupport.idle();
        ViewGroup tabs = (ViewGroup) coverage.getView().findViewById(R.id.store_finder_tabs);
        // Page 0 holds the map and page 1 the list, as the later page(coverage, 0) and
        // page(coverage, 1) lookups show.
        assertEquals(2, tabs.getChildCount());
        // The counter is registered only after the permission has been answered, so the count
        // below covers the tab click alone.
        LocationCounter locations = new LocationCounter();
        EventBus.getDefault().register(locations);
        tabs.getChildAt(1).performClick();
        // A plain @Subscribe method runs on the posting thread, so a post made during performClick
        // has already been counted when this assertion runs.
        assertEquals("one location per page change", 1, locations.posted);

        // Declared final because the anonymous Callable below reads it.
        final RecyclerView list = (RecyclerView) page(coverage, 1).getView().findViewById(R.id.network_coverage_list);
        waitFor("coverage list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Five children hold city rows and location rows together: rows 0 and 3 are read
                // as cities, rows 1 and 4 as locations, and row 2 is not checked.
                return list.getChildCount() == 5;
            }
        });
        assertEquals("Lusaka", text(list.getChildAt(0), R.id.coverage_item_city));
        assertEquals("Cairo Road", text(list.getChildAt(1), R.id.coverage_item_location));
        assertEquals("4G, 3G and 2G in the whole central business district",
                text(list.getChildAt(1), R.id.coverage_item_covered_area));
        assertEquals("Kitwe", text(list.getChildAt(3), R.id.coverage_item_city));
        assertEquals("Town centre", text(list.getChildAt(4), R.id.coverage_item_location));

        // The map page has the coverage too: the 3G and 4G layers and a marker per Wi-Fi location.
        final GoogleMap map = coverageMap(coverage);
        // coverageMap has already waited for both markers, so get(0) cannot fail on an empty list.
        assertEquals("Levy Junction WiFi", map.getMarkers().get(0).getTitle());
        assertTrue(((CheckBox) page(coverage, 0).getView().findViewById(R.id.network_coverage_wifi_toggle)).isChecked());

        // Layers that finish loading after the camera has settled replace the drawn ones: the
        // loader runs on the posting worker, and its scans run at once.
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new NetworkCoverageBackgroundEvent(
                        EventBus.getDefault().getStickyEvent(NetworkCoverage.class), map.getProjection()));
            }
        });
        // join makes sure post has returned before the computation scheduler is swapped, so
        // nothing scheduled by the post can start on the real scheduler.
        loader.start();
        loader.join();
        // With the trampoline, work that would go to Schedulers.computation() runs at once on the
        // calling thread, so a single idle drains both the scans and their results.
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });
        try {
            TestSupport.idle();
        } finally {
            // reset in finally puts the default schedulers back even if idle throws, since
            // RxJavaPlugins is global and later tests share it.
            RxJavaPlugins.reset();
        }
        // Still two polygons: the late layers replaced the drawn 3G and 4G ones; four would mean
        // they were added on top.
        assertEquals(2, map.getPolygons().size());
    }

    @Test
    public void myLocationBeforeTheMapIsReadyZoomsOnceTheMapIs() throws Exception {
        // The first fix is simulated before the screen exists, so it is available as soon as the
        // screen starts listening.
        MainActivity main = TestSupport.login("971234567");
        ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(fix(-15.42, 28.28));
        NetworkCoverageFragment coverage;
        // The server holds the coverage back, so the map is not ready when the fix comes and the
        // user taps My location.
        synchronized (AppTestRunner.SERVER) {
            coverage = (NetworkCoverageFragment) openAsMenuEntry(main, DrawerUtils.Menu.NETWORK_COVERAGE);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            TestSupport.answerPermissionRequest(main, PackageManager.PERMISSION_GRANTED);
            TestSupport.idle();
            click(page(coverage, 0).getView(), R.id.network_coverage_my_location);
        }
        GoogleMap map = coverageMap(coverage);
        // This fix arrives after the map is ready; the camera must follow it, which shows the
        // earlier tap was kept until the map existed.
        gps.simulateLocation(fix(-12.8, 28.2));
        TestSupport.idle();
        assertEquals(-12.8, map.getCameraPosition().target.latitude, 0.001);
        // The tolerances are for float and double comparison: 0.001 degrees and 0.001 zoom levels.
        assertEquals(15f, map.getCameraPosition().zoom, 0.001f);
    }

    /** Waits for the coverage screen's map to draw the 3G and 4G layers and the two Wi-Fi markers, and returns it. */
    private static GoogleMap coverageMap(NetworkCoverageFragment coverage) throws Exception {
        // A one-element array lets the anonymous callback hand its map out, since a captured local
        // must be final.
        final GoogleMap[] map = new GoogleMap[1];
        ((NetworkCoverageMapFragment) page(coverage, 0)).mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        waitFor("coverage layers and Wi-Fi markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two polygons are the 3G and 4G layers and two markers the Wi-Fi locations; the
                // check is exact, so extra drawn shapes also keep it waiting.
                return map[0] != null && map[0].getPolygons().size() == 2 && map[0].getMarkers().size() == 2;
            }
        });
        return map[0];
    }

    /**
     * Builds a GPS-provider fix at the given coordinates, stamped with the current wall-clock
     * time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Counts the locations the coverage screen posts for its pages. */
    public static class LocationCounter {
        /**
         * Incremented on whatever thread posts the event; it is read only after the post has
         * returned.
         */
        int posted;

        @Subscribe
        public void onEvent(LocationUpdateEvent event) {
            posted++;
        }
    }

    @Test
    public void bookingAnAppointmentIsRecordedByTheServer() throws Exception {
        final MainActivity main = TestSupport.login("971234567");
        // The form fills the name from the current profile, so the profile must have loaded before
        // the screen opens or the name check below would see it empty.
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Profile.getCurrent(main).getName() != null;
            }
        });
        AppointmentBookFragment book = (AppointmentBookFragment) openAsMenuEntry(main, DrawerUtils.Menu.BOOK);
        View form = book.getView();
        assertEquals("Mwila", ((TextView) form.findViewById(R.id.book_name)).getText().toString());

        final Spinner stores = (Spinner) form.findViewById(R.id.book_store_spinner);
        final Spinner reasons = (Spinner) form.findViewById(R.id.book_reason_spinner);
        waitFor("stores and reasons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The exact counts also keep the selections below from running before both
                // spinners have loaded.
                return stores.getCount() == 7 && reasons.getCount() == 4;
            }
        });
        // Positions 2 and 3 come back from the server as storeId 2 and reasonId 3.
        stores.setSelection(2);
        reasons.setSelection(3);
        ((CheckBox) form.findViewById(R.id.book_checkbox_sms)).setChecked(true);

        // No date yet: the form says so and stays.
        click(form, R.id.button_next);
        // Next is pressed before a date is set: the form shows the date error toast and stays on
        // the booking screen.
        assertEquals(main.getString(R.string.error_picker_date), ShadowToast.getTextOfLatestToast());
        assertTrue(current(main) instanceof AppointmentBookFragment);

        click(form, R.id.book_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is the first month, which the server stores as
        // "01".
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(form, R.id.book_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(form, R.id.button_next);
        waitFor("the confirm screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current(main) instanceof AppointmentConfirmFragment;
            }
        });
        // Next only moves to the confirm screen; the server has no appointment until Confirm is
        // tapped.
        assertTrue(AppTestRunner.SERVER.appointments().isEmpty());
        click(current(main).getView(), R.id.book_confirm);
        waitFor("the success screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current(main) instanceof SuccessFragment;
            }
        });

        // The server's Gson classes are not the sandbox's: read its record through its text.
        List<?> booked = AppTestRunner.SERVER.appointments();
        // Exactly one record shows that the earlier rejected Next sent nothing.
        assertEquals(1, booked.size());
        JsonObject appointment = new JsonParser().parse(booked.get(0).toString()).getAsJsonObject();
        // The msisdn is the login number with "260" in front.
        assertEquals("260971234567", appointment.get("msisdn").getAsString());
        assertEquals(2, appointment.get("storeId").getAsLong());
        assertEquals(3, appointment.get("reasonId").getAsLong());
        assertEquals("2030-01-15", appointment.get("date").getAsString());
        assertEquals("10:30", appointment.get("time").getAsString());
        assertTrue(appointment.get("contactSms").getAsBoolean());
        // Only the SMS box was checked, so the email contact flag stays false.
        assertFalse(appointment.get("contactEmail").getAsBoolean());
        assertEquals("Mwila", appointment.get("name").getAsString());
    }

    @Test
    public void aConfirmScreenTheSystemRestoresGoesBackHome() throws Exception {
        final MainActivity main = TestSupport.login("971234567");
        // As the booking form fills it.
        Appointment appointment = new Appointment();
        appointment.setName("Mwila");
        appointment.setSurname("Banda");
        appointment.setEmail("mwila@example.zm");
        appointment.setPhoneNumber("971234567");
        appointment.setMessage("");
        appointment.setStore(new Store("Cairo Road"));
        appointment.setVisitReason(new VisitReason("Repair"));
        AppointmentConfirmFragment confirm = new AppointmentConfirmFragment();
        confirm.setAppointment(appointment);
        EventBus.getDefault().post(new ChangeFragmentEvent(confirm));
        waitFor("the confirm screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current(main) instanceof AppointmentConfirmFragment;
            }
        });

        // The process is gone and Android starts MainActivity again from its saved state.
        final MainActivity restored = TestSupport.restore(main);
        waitFor("Home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The restored activity must end on Home rather than on the confirm screen.
                return current(restored) instanceof HomeFragment;
            }
        });
    }

    /**
     * Starts a menu's fragment as its drawer row would (DrawerUtils makes it; MainActivity finishes
     * the current screen and shows it), while the entry itself stays off.
     */
    static Fragment openAsMenuEntry(final MainActivity main, DrawerUtils.Menu menu) throws Exception {
        // getActiveMenus with a null second argument is the list this test takes as the drawer's
        // entries; the menu must not be in it.
        assertFalse(menu + " is switched on", DrawerUtils.getActiveMenus(main, null).contains(menu));
        final Class<?> screen = menu.getFragment();
        // getFragmentByMenu builds the fragment as the drawer row would, and MainActivity handles
        // the ChangeFragmentEvent.
        EventBus.getDefault().post(new ChangeFragmentEvent(DrawerUtils.getFragmentByMenu(menu)));
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(current(main));
            }
        });
        // waitFor has already proved current(main) is an instance of the menu's fragment class, so
        // callers can cast it.
        return current(main);
    }
}
