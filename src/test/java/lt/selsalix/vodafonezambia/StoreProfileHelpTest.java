/*
 * Exercises the store finder, profile and help screens through MainActivity against
 * AppTestRunner.SERVER. The first store test grants location permission and fakes a last-known GPS
 * fix, then compares each row's distance with distance() computed from the same point; the second
 * store test sets neither. The profile test changes the server account after login and waits for
 * the screen to show it. The help test walks through the FAQs, the dial and view intents and the
 * chat web view. Helpers find the current fragment, pager pages by their adapter tag, and row
 * texts.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.fragments.HelpFragment;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.ProfileFragment;
import lt.selsalix.vodafonezambia.fragments.StoreFinderFragment;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;

/**
 * Store finder, My profile and Help, opened as the user opens them, against the stand-in's stores
 * (shops and Wi-Fi points with known coordinates), profile and FAQs.
 */
@RunWith(AppTestRunner.class)
public class StoreProfileHelpTest {

    // Where the user stands: Cairo Road, Lusaka.
    private static final double MY_LAT = -15.4167;
    /**
     * MY_LAT and MY_LNG feed both the faked GPS fix and distance(), so the expected distance
     * strings come from the same position the app uses.
     */
    private static final double MY_LNG = 28.2833;

    @Test
    public void storeFinderListsStoresByCategoryWithDistanceAndOpensDirections() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With neither the permission nor the fix, as in the next test, every row reads "Unknown
        // distance".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(MY_LAT);
        here.setLongitude(MY_LNG);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        final MainActivity main = TestSupport.login("971234567");
        final StoreFinderFragment finder = TestSupport.openFromDrawer(main, DrawerUtils.Menu.STORE_FINDER);

        // A tab per active category: shops and Wi-Fi (terminals are off in this build).
        ViewGroup tabs = (ViewGroup) finder.getView().findViewById(R.id.store_finder_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Shops", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Wi-Fi", ((TextView) tabs.getChildAt(1)).getText().toString());

        final RecyclerView shops = storeList(finder, 0);
        waitFor("shops with distances", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows alone are not enough, because distances can appear after the rows do;
                // the second row must also show a real distance.
                return shops.getChildCount() == 3 && !text(shops.getChildAt(1), R.id.item_store_distance).equals("Unknown distance");
            }
        });
        View mandaHill = shops.getChildAt(1);
        assertEquals("Manda Hill Shop", text(mandaHill, R.id.item_store_name));
        assertEquals("Manda Hill Mall, Great East Road, Lusaka", text(mandaHill, R.id.item_store_address));
        assertEquals("09:00 - 20:00", text(mandaHill, R.id.item_store_time));
        // distance() recomputes the expected text from the store's coordinates, so rounding and
        // formatting match the app's own.
        assertEquals(distance(-15.3989, 28.3072), text(mandaHill, R.id.item_store_distance));
        // The third shop's time cell reads "Closed" instead of opening hours.
        assertEquals("Closed", text(shops.getChildAt(2), R.id.item_store_time));

        // Clicking the second tab also moves the pager to page 1, which is checked below.
        tabs.getChildAt(1).performClick();
        final RecyclerView wifi = storeList(finder, 1);
        waitFor("Wi-Fi points", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wifi.getChildCount() == 2;
            }
        });
        assertEquals(1, ((ViewPager) finder.getView().findViewById(R.id.store_finder_view_pager)).getCurrentItem());
        assertEquals("Levy Junction WiFi", text(wifi.getChildAt(0), R.id.item_store_name));
        assertEquals(distance(-15.4103, 28.2857), text(wifi.getChildAt(0), R.id.item_store_distance));

        // Tapping a Wi-Fi row starts a VIEW intent whose data ends with that point's coordinates
        // as the destination, latitude first.
        wifi.getChildAt(1).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString(), directions.getDataString().endsWith("daddr=-12.9587,28.6366"));
    }

    /**
     * No permission and no fix are set here, so every shop row must fall back to "Unknown
     * distance".
     */
    @Test
    public void storeFinderWithoutLocationShowsUnknownDistance() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        StoreFinderFragment finder = TestSupport.openFromDrawer(main, DrawerUtils.Menu.STORE_FINDER);

        final RecyclerView shops = storeList(finder, 0);
        waitFor("shops", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shops.getChildCount() == 3;
            }
        });
        for (int i = 0; i < shops.getChildCount(); i++) {
            assertEquals("Unknown distance", text(shops.getChildAt(i), R.id.item_store_distance));
        }
    }

    @Test
    public void myProfileShowsTheDetailsRefreshedFromTheServer() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        // Changed on the server after login: only the profile call can bring it.
        AppTestRunner.SERVER.account("260971234567").email = "mwila@new.example";

        ProfileFragment profile = TestSupport.openFromDrawer(main, DrawerUtils.Menu.MY_PROFILE);
        final ViewGroup rows = (ViewGroup) profile.getView().findViewById(R.id.profile_rows);
        // The wait passes only once the screen's rows show the new address, not the one known at
        // login.
        waitFor("the refreshed e-mail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowValues(rows).contains("E-mail: mwila@new.example");
            }
        });
        List<String> shown = rowValues(rows);
        assertTrue(shown.toString(), shown.contains("Name: Mwila"));
        assertTrue(shown.toString(), shown.contains("Surname: Banda"));
        assertTrue(shown.toString(), shown.contains("Phone number: +260971234567"));
        // The refresh also updates the stored Profile, not only the text on screen.
        assertEquals("mwila@new.example", lt.selsalix.vodafonezambia.models.Profile.getCurrent(main).getEmail());
        // Read only in this build: nothing to type in.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue(!(rows.getChildAt(i).findViewById(R.id.item_profile_value) instanceof android.widget.EditText));
        }
    }

    @Test
    public void helpFromHomeListsFaqsCallsMessengerAndChat() throws Exception {
        final MainActivity main = TestSupport.login("971234567");
        // Login leaves Home as the current screen; otherwise this cast throws.
        HomeFragment home = (HomeFragment) current(main);
        click(home.getView(), R.id.home_support_container);
        waitFor("help", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current(main) instanceof HelpFragment;
            }
        });
        final HelpFragment help = (HelpFragment) current(main);
        View view = help.getView();

        // FAQs: a tap opens the answer, a second tap closes it.
        final RecyclerView faqs = (RecyclerView) view.findViewById(R.id.help_list);
        waitFor("faqs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return faqs.getChildCount() == 3;
            }
        });
        View first = faqs.getChildAt(0);
        assertEquals("How do I top up my account?", text(first, R.id.item_help_question));
        // The answer view is held across the clicks, so each visibility check reads the same row.
        View answer = first.findViewById(R.id.item_help_answer);
        assertEquals(View.GONE, answer.getVisibility());
        first.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(((TextView) answer).getText().toString().startsWith("Open Top up in the menu"));
        first.performClick();
        assertEquals(View.GONE, answer.getVisibility());

        // getNextStartedActivity returns and removes the newest started intent, so each check sees
        // only the intent started by its own button.
        click(view, R.id.help_call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:111", call.getDataString());

        click(view, R.id.help_messenger);
        Intent messenger = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, messenger.getAction());
        assertEquals(main.getString(R.string.config_help_messengerUrl), messenger.getDataString());

        // Chat opens the web view; back closes it and stays on Help.
        WebView chat = (WebView) view.findViewById(R.id.help_webview);
        click(view, R.id.help_chat);
        // Advancing the main looper by a second lets work posted with a delay run before the web
        // view's visibility is read.
        idleFor(1000);
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals(main.getString(R.string.help_chat_link), shadowOf(chat).getLastLoadedUrl());
        main.onBackPressed();
        idleFor(1000);
        assertEquals(View.GONE, chat.getVisibility());
        assertTrue(current(main) instanceof HelpFragment);

        // Exit closes Help and goes back to Home.
        click(view, R.id.help_exit);
        waitFor("home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current(main) instanceof HomeFragment;
            }
        });
    }

    // ---- helpers ----

    /** A tap, then the looper runs (ButterKnife takes one click per frame). */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        TestSupport.idle();
    }

    static Fragment current(MainActivity main) {
        // The secondary container is checked first, so a fragment shown there counts as current
        // even while the main container also holds one.
        Fragment secondary = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_secondary);
        return secondary != null ? secondary : main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(what, condition);
    }

    static void idleFor(long ms) {
        // Runs the main-looper tasks that fall due within the next ms milliseconds, advancing its
        // clock.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The store list of a store finder page. */
    static RecyclerView storeList(StoreFinderFragment finder, int index) throws Exception {
        return (RecyclerView) page(finder, index).getView().findViewById(R.id.store_list_recycler);
    }

    /** A page of a pager screen (its pages are child fragments, in tab order), once it has a view. */
    static Fragment page(final Fragment host, final int index) throws Exception {
        // The pager is always looked up by store_finder_view_pager, so host must be a screen whose
        // layout has that id.
        final ViewPager pager = (ViewPager) host.getView().findViewById(R.id.store_finder_view_pager);
        final Fragment[] page = new Fragment[1];
        waitFor("page " + index, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // FragmentPagerAdapter's tag scheme is "android:switcher:" + pager id + ":" +
                // index; the lookup repeats on each poll until the page has a view.
                page[0] = host.getChildFragmentManager()
                        .findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
                return page[0] != null && page[0].getView() != null;
            }
        });
        return page[0];
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The distance from where the user stands, as the list writes it. */
    static String distance(double lat, double lng) {
        // distanceBetween writes the result, in meters, into the array's first slot.
        float[] meters = new float[1];
        Location.distanceBetween(lat, lng, MY_LAT, MY_LNG, meters);
        // Above 1000 m the text switches to km: 3250 m gives "3.25 km", 850 m gives "850.00 m",
        // and exactly 1000 m stays "1000.00 m"; the default locale sets the decimal separator.
        return meters[0] > 1000
                ? String.format(Locale.getDefault(), "%.2f km", meters[0] / 1000)
                : String.format(Locale.getDefault(), "%.2f m", meters[0]);
    }

    /**
     * Returns one "label: value" string per child row, in screen order, which lets the test search
     * the screen with contains.
     */
    static List<String> rowValues(ViewGroup rows) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(text(rows.getChildAt(i), R.id.item_profile_label) + ": "
                    + text(rows.getChildAt(i), R.id.item_profile_value));
        }
        return values;
    }
}
