package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lt.selsalix.vodafonezambia.activities.AuthActivity;
import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.adapters.DrawerAdapter;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.PlansFragment;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils.Menu;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.webservice.Api;

/**
 * MainActivity after a login: the drawer (rows and their rules, header, numbers, log out), navigation
 * by fragment weight and back, and the handling of ErrorEvents.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        newApp();
    }

    @Test
    public void drawerListsActiveRowsWithBalanceAndHeaderAndOpensARowWhenClosed() throws Exception {
        final MainActivity main = home("971234567");
        openDrawer(main);

        assertEquals(Arrays.asList(Menu.HOME, Menu.PAYMENT_HISTORY_WITH_PANEL, Menu.USAGE_HISTORY, Menu.TOP_UP,
                Menu.TRANSFER_CREDIT, Menu.PLANS, Menu.OFFERS, Menu.STORE_FINDER, Menu.MY_PROFILE, Menu.HELP,
                Menu.TUTORIAL), rows(main));
        View topUp = rowView(main, Menu.TOP_UP);
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.item_drawer_balance_container).getVisibility());
        assertEquals(BasicUtils.formatPrice(150f, false, main), text(topUp, R.id.item_drawer_balance));
        assertEquals(View.GONE, rowView(main, Menu.PLANS).findViewById(R.id.item_drawer_balance_container).getVisibility());
        assertEquals("+260971234567", text(main.findViewById(R.id.drawer_header_number)));
        assertEquals("Hello, Mwila", text(main.findViewById(R.id.drawer_header_label)));

        clickRow(main, Menu.PLANS);
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        settle(main);
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
        assertTrue(main.getCurrentFragment() instanceof PlansFragment);
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
        final MainActivity main = home("971234567");
        String token = PrefsUtils.getAccessToken(main);
        openDrawer(main);
        main.findViewById(R.id.drawer_header_layout).performClick();
        main.findViewById(R.id.drawer_item_logout).performClick();
        TestSupport.waitFor("log out", () -> main.isFinishing());

        assertNull(PrefsUtils.getAccessToken(main));
        assertNull(PrefsUtils.getCurrentMsisdn(main));
        TestSupport.next(main, AuthActivity.class);
    }

    // ---- helpers ----

    /**
     * Starts each test as a new app process would, with what the sandbox keeps between tests:
     * EventBus's static default instance outlives each test's application, so the activities and
     * fragments of earlier tests would still be registered (and their sticky events kept); and
     * AppTestRunner, loaded again inside the sandbox, holds a second server (the one the app is
     * pointed at once the test code has used it) that the runner does not reseed.
     */
    static void newApp() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppTestRunner.SERVER.reset();
        Api.create(RuntimeEnvironment.getApplication());
    }

    /** Logs in and waits until Home shows the balances. */
    static MainActivity home(String phone) throws Exception {
        final MainActivity main = TestSupport.login(phone);
        TestSupport.waitFor("home balances", () -> text(main.findViewById(R.id.data_left)).length() > 0);
        settle(main);
        return main;
    }

    /**
     * Lets the main looper run for a second of animations, drawing the window each frame as the
     * display would (Robolectric lays views out but does not draw them; the drawer slides in
     * computeScroll, which runs while drawing).
     */
    static void settle(MainActivity main) {
        View window = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            TestSupport.idle();
            window.draw(canvas);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    static DrawerLayout drawer(MainActivity main) {
        return (DrawerLayout) main.findViewById(R.id.drawer_layout);
    }

    static void openDrawer(MainActivity main) {
        main.findViewById(R.id.hamburger).performClick();
        settle(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.END));
    }

    static List<Menu> rows(MainActivity main) {
        DrawerAdapter adapter = (DrawerAdapter) ((ListView) main.findViewById(R.id.drawer_main)).getAdapter();
        List<Menu> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((Menu) adapter.getItem(i));
        }
        return rows;
    }

    static View rowView(MainActivity main, Menu menu) {
        ListView list = (ListView) main.findViewById(R.id.drawer_main);
        return list.getChildAt(rows(main).indexOf(menu) - list.getFirstVisiblePosition());
    }

    /** Taps the drawer row of this menu; the screen opens once the drawer has closed. */
    static void clickRow(MainActivity main, Menu menu) {
        ListView list = (ListView) main.findViewById(R.id.drawer_main);
        int position = rows(main).indexOf(menu);
        list.performItemClick(rowView(main, menu), position, list.getItemIdAtPosition(position));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }
}
