/*
 * Drives MainActivity end to end against the test server that AppTestRunner.SERVER exposes. Some
 * tests change that server's state before or during a run: they reset sessions, queue a single
 * answer, fail the next call or lower a balance. home() logs in and waits for Home's balances.
 * settle() must follow every click that animates or commits fragments, because the drawer slides
 * and screens change only while the looper runs and the window is drawn. rows(), rowView() and
 * clickRow() read the drawer ListView through its DrawerAdapter. FailedEvents and
 * PermissionListener sit on the default EventBus and record what the app posts.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lt.selsalix.vodafonezambia.activities.AuthActivity;
import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.adapters.DrawerAdapter;
import lt.selsalix.vodafonezambia.event.DefaultPasswordDialogEvent;
import lt.selsalix.vodafonezambia.event.PermissionEvent;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.LegacyHistoryChooseFragment;
import lt.selsalix.vodafonezambia.fragments.PaymentHistoryWithPanelFragment;
import lt.selsalix.vodafonezambia.fragments.PlansFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpChooseFragment;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils.Menu;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.webservice.Api;

/**
 * MainActivity after a login: the drawer (rows and their rules, header, numbers, log out), navigation
 * by fragment weight and back, and the handling of ErrorEvents.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void drawerListsActiveRowsWithBalanceAndHeaderAndOpensARowWhenClosed() throws Exception {
        final MainActivity main = home("971234567");
        openDrawer(main);

        // Rows are read from the adapter in order, so this checks both which rows are active for
        // this number and their sequence.
        assertEquals(Arrays.asList(Menu.HOME, Menu.PAYMENT_HISTORY_WITH_PANEL, Menu.USAGE_HISTORY, Menu.TOP_UP,
                Menu.TRANSFER_CREDIT, Menu.PLANS, Menu.OFFERS, Menu.STORE_FINDER, Menu.MY_PROFILE, Menu.HELP,
                Menu.TUTORIAL), rows(main));
        // Only the Top up row shows a balance. It is formatted with the app's own price formatter
        // so the text matches the screen exactly.
        View topUp = rowView(main, Menu.TOP_UP);
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.item_drawer_balance_container).getVisibility());
        assertEquals(BasicUtils.formatPrice(150f, false, main), text(topUp, R.id.item_drawer_balance));
        assertEquals(View.GONE, rowView(main, Menu.PLANS).findViewById(R.id.item_drawer_balance_container).getVisibility());
        // For this number the header shows a leading plus. Numbers in the excluded range below are
        // shown without one.
        assertEquals("+260971234567", text(main.findViewById(R.id.drawer_header_number)));
        assertEquals("Hello, Mwila", text(main.findViewById(R.id.drawer_header_label)));

        // A row click only takes effect after the drawer has closed. Until settle runs the drawer
        // animation, Home stays current, and only afterwards is Plans shown.
        clickRow(main, Menu.PLANS);
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        settle(main);
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
        assertTrue(main.getCurrentFragment() instanceof PlansFragment);
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
        final MainActivity main = home("971234567");
        openDrawer(main);
        // Tapping the header switches the drawer to its numbers list, as the number tests below
        // show. The log out item is clicked after that.
        main.findViewById(R.id.drawer_header_layout).performClick();
        main.findViewById(R.id.drawer_item_logout).performClick();
        // Log out finishes MainActivity asynchronously, so the test polls isFinishing before it
        // checks the stored credentials.
        TestSupport.waitFor("log out", () -> main.isFinishing());

        assertNull(PrefsUtils.getAccessToken(main));
        assertNull(PrefsUtils.getCurrentMsisdn(main));
        // The next activity started from MainActivity must be the login screen.
        TestSupport.next(main, AuthActivity.class);
    }

    @Test
    public void numbersInTheExcludedRangeHaveNoTransferCreditAndShowTheContactNumber() throws Exception {
        MainActivity main = home("955000001");
        // For this range the profile keeps a shortened number rather than the full one, while the
        // header below shows the full number without a plus.
        assertEquals("7500001", Profile.getCurrent(main).getPhoneNumber());

        assertFalse(rows(main).contains(Menu.TRANSFER_CREDIT));
        assertTrue(rows(main).contains(Menu.TOP_UP));
        assertEquals("260955000001", text(main.findViewById(R.id.drawer_header_number)));
    }

    @Test
    public void testAccountGetsOnlyActiveRows() throws Exception {
        MainActivity main = home("977000001");
        // Being a test account adds no row here, so the expected list is the same as in the first
        // drawer test.
        assertTrue(PrefsUtils.isTestAccount(main));

        // BOOK is the one test-only row and it is switched off.
        assertEquals(Arrays.asList(Menu.HOME, Menu.PAYMENT_HISTORY_WITH_PANEL, Menu.USAGE_HISTORY, Menu.TOP_UP,
                Menu.TRANSFER_CREDIT, Menu.PLANS, Menu.OFFERS, Menu.STORE_FINDER, Menu.MY_PROFILE, Menu.HELP,
                Menu.TUTORIAL), rows(main));
    }

    @Test
    public void corporateUserSwitchesToCorporateRowsAndHomeRedraws() throws Exception {
        final MainActivity main = home("966000001");
        // This account has corporate data, so the numbers list shows Private and Corporate entries
        // instead of phone numbers.
        assertTrue(PrefsUtils.hasUserCorporate(main));
        openDrawer(main);
        main.findViewById(R.id.drawer_header_layout).performClick();
        settle(main);
        ListView list = (ListView) main.findViewById(R.id.drawer_numbers);
        assertEquals("Private", text(list.getChildAt(0), R.id.item_drawer_number_text));
        assertEquals("Corporate", text(list.getChildAt(1), R.id.item_drawer_number_text));
        // Private starts out checked.
        assertEquals(0, list.getCheckedItemPosition());
        // The old Home is kept so the wait below can tell a newly created Home apart from it.
        final HomeFragment before = (HomeFragment) main.getCurrentFragment();
        View expand = main.findViewById(R.id.home_offer_expand);

        // Position 1 is the Corporate entry. The id argument simply mirrors the position.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // HybridDataEvent: Home redraws for the corporate data at once (no offers fan for it).
        assertEquals(View.GONE, expand.getVisibility());
        assertFalse(PrefsUtils.isUserPrivate(main));
        // In corporate mode the drawer keeps only these three rows.
        assertEquals(Arrays.asList(Menu.HOME, Menu.PAYMENT_HISTORY_WITH_PANEL, Menu.USAGE_HISTORY), rows(main));

        settle(main);
        // The expected text goes through the app's data formatter, so units and wording match what
        // Home prints.
        final String corporateData = BasicUtils.formatBalance(10240, Categories.DATA, main);
        // Home is replaced by a new instance, and its corporate data arrives asynchronously, so
        // the test polls for both.
        TestSupport.waitFor("corporate home", () -> main.getCurrentFragment() != before
                && corporateData.equals(text(main.findViewById(R.id.data_left))));
    }

    @Test
    public void numbersListSwitchesTheCurrentNumberAndReloadsHome() throws Exception {
        // Without corporate data the drawer lists the account's numbers.
        final MainActivity main = home("967000001");
        openDrawer(main);
        main.findViewById(R.id.drawer_header_layout).performClick();
        settle(main);
        ListView list = (ListView) main.findViewById(R.id.drawer_numbers);
        // The current number is listed with a plus and the other number without one.
        assertEquals("+260967000001", text(list.getChildAt(0), R.id.item_drawer_number_text));
        assertEquals("260967000002", text(list.getChildAt(1), R.id.item_drawer_number_text));
        assertEquals(0, list.getCheckedItemPosition());
        final HomeFragment before = (HomeFragment) main.getCurrentFragment();

        list.performItemClick(list.getChildAt(1), 1, 1);
        // The stored msisdn changes on the click itself, before any animation has run.
        assertEquals("260967000002", PrefsUtils.getCurrentMsisdn(main));
        settle(main);

        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
        // After settling, the drawer has closed and the checked entry follows the new number.
        assertEquals(1, list.getCheckedItemPosition());
        // Home reloads as a new fragment. A non-empty data text shows that its data has arrived
        // before the balances are compared.
        TestSupport.waitFor("home reloaded", () -> main.getCurrentFragment() instanceof HomeFragment
                && main.getCurrentFragment() != before && text(main.findViewById(R.id.data_left)).length() > 0);
        // Each number has its own header name and money balance, 35 here and 60 for the first
        // number. These checks therefore prove whose data is on screen.
        assertCurrentNumber(main, "+260967000002", "Mapalo", 35f);

        main.findViewById(R.id.drawer_header_layout).performClick();
        settle(main);
        // Switching back to the first entry restores its header, name and balance, so the switch
        // is shown to work both ways.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(main);
        assertCurrentNumber(main, "+260967000001", "Natasha", 60f);
    }

    @Test
    public void fragmentsGoByWeightAndBackClosesDrawerThenTopFragmentThenLeaves() throws Exception {
        MainActivity main = home("971234567");
        openDrawer(main);
        clickRow(main, Menu.PAYMENT_HISTORY_WITH_PANEL);
        settle(main);
        assertTrue(shown(main, R.id.fragment_container) instanceof PaymentHistoryWithPanelFragment);
        // The panel's button opens Top up in the secondary container, and that fragment becomes
        // the current one.
        main.findViewById(R.id.payment_history_button).performClick();
        settle(main);
        assertTrue(shown(main, R.id.fragment_container_secondary) instanceof TopUpChooseFragment);
        assertTrue(main.getCurrentFragment() instanceof TopUpChooseFragment);

        openDrawer(main);
        // With the drawer open, back only closes the drawer and leaves the fragments as they were.
        main.onBackPressed();
        settle(main);
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
        assertTrue(main.getCurrentFragment() instanceof TopUpChooseFragment);
        // Another root third-weight screen replaces Top up only, not the second-weight one below.
        openDrawer(main);
        clickRow(main, Menu.USAGE_HISTORY);
        settle(main);
        assertTrue(main.getCurrentFragment() instanceof LegacyHistoryChooseFragment);

        // Back then pops one level at a time: first the third-weight screen, then the
        // second-weight one, then down to Home.
        main.onBackPressed();
        settle(main);
        assertTrue(main.getCurrentFragment() instanceof PaymentHistoryWithPanelFragment);
        main.onBackPressed();
        settle(main);
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        assertFalse(main.isFinishing());
        // Back on Home with nothing above it finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void goingFromOneMenuScreenToAnotherFailsNoEvent() throws Exception {
        MainActivity main = home("971234567");
        TestSupport.openFromDrawer(main, Menu.PLANS);
        // The recorder is registered only after Plans is open, so it catches just what happens
        // while going from Plans to My profile.
        FailedEvents failed = new FailedEvents();
        EventBus.getDefault().register(failed);
        TestSupport.openFromDrawer(main, Menu.MY_PROFILE);
        settle(main);
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws. An empty list
        // therefore means that no handler threw during the change.
        assertEquals(new ArrayList<Object>(), failed.events);
    }

    @Test
    public void drawerMarksTheCurrentScreensRowAndNoOther() throws Exception {
        MainActivity main = home("971234567");
        ListView list = (ListView) main.findViewById(R.id.drawer_main);
        List<Menu> rows = rows(main);
        // For each screen the test checks the adapter's checked position and also each visible
        // row's activated state.
        for (Menu menu : Arrays.asList(Menu.MY_PROFILE, Menu.HELP)) {
            TestSupport.openFromDrawer(main, menu);
            openDrawer(main);
            assertEquals(rows.indexOf(menu), list.getCheckedItemPosition());
            for (int i = 0; i < list.getChildCount(); i++) {
                // Child views are indexed from the first visible row, so the offset maps each
                // child back to its adapter row. Only the current screen's row may be activated.
                assertEquals(rows.get(list.getFirstVisiblePosition() + i) == menu, list.getChildAt(i).isActivated());
            }
        }
    }

    @Test
    public void unauthorizedLogsOutOnce() throws Exception {
        final MainActivity main = home("971234567");
        AppTestRunner.SERVER.reset(); // the server forgets every session

        // The refresh is sent with a session the server no longer knows, so it is answered with
        // 401.
        main.findViewById(R.id.home_refresh_icon).performClick();
        TestSupport.waitFor("log out", () -> main.isFinishing());

        assertNull(PrefsUtils.getAccessToken(main));
        TestSupport.next(main, AuthActivity.class);
        // A second started activity would be null here only if the login screen was started once,
        // even though the log out call also gets a 401.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The log out call is refused too; that 401 only shows its message.
        TestSupport.waitFor("message", () -> "Your session has expired. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unauthorizedWithAnEmptyOrUnreadableBodyLogsOutToo() throws Exception {
        // The test runs with an empty body and with an HTML body. Each round logs in afresh
        // because the previous activity has finished.
        for (String body : new String[]{"", "<html><body>401 Unauthorized</body></html>"}) {
            final MainActivity main = home("971234567");
            // Only the next call gets the 401, so the login has already succeeded and the refresh
            // is the call that receives it.
            AppTestRunner.SERVER.answerNextCall(401, body);

            main.findViewById(R.id.home_refresh_icon).performClick();
            TestSupport.waitFor("log out", () -> main.isFinishing());
            assertNull(PrefsUtils.getAccessToken(main));
        }
    }

    @Test
    public void notEnoughBalanceOffersTopUp() throws Exception {
        // The balance is lowered before logging in, so Home loads with too little money for the
        // offer.
        AppTestRunner.SERVER.account("260971234567").balance = 2f;
        final MainActivity main = home("971234567");
        main.findViewById(R.id.home_offer_expand).performClick();
        settle(main);
        main.findViewById(R.id.home_offer_button_1).performClick();
        settle(main);
        main.findViewById(R.id.offer_buy_mobile).performClick();
        // Buying fails on the balance and shows a dialog. The purchase call is asynchronous, so
        // the test polls for the dialog.
        TestSupport.waitFor("top-up dialog", () -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.topup_error_money_dialog_title), text(dialog.findViewById(R.id.dialog_card_title)));
        // SuccessFragment's MoneyErrorEvent has already opened Top up beneath the dialog.
        assertTrue(main.getCurrentFragment() instanceof TopUpChooseFragment);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        settle(main);

        // Confirming closes the dialog and leaves Top up as the current screen.
        assertFalse(dialog.isShowing());
        assertTrue(main.getCurrentFragment() instanceof TopUpChooseFragment);
    }

    @Test
    public void networkErrorOffersASupportMailWithTheLocationWhenGranted() throws Exception {
        final MainActivity main = home("971234567");
        // The server cannot be reached: this app's Api is pointed at a closed port.
        String endpoint = System.getProperty("selfcare.endpoint");
        // Binding port 0 and closing the socket at once leaves a local port with nothing
        // listening, so every connection to it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("selfcare.endpoint", "http://127.0.0.1:" + closed.getLocalPort());
        Api.create(main.getApplication());
        System.setProperty("selfcare.endpoint", endpoint);
        // A last known GPS location is placed in the shadow LocationManager so the support mail
        // can include it once permission is granted.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-15.4167);
        here.setLongitude(28.2833);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // PermissionListener records the result of the PermissionEvent the app posts after the
        // permission answer.
        PermissionListener permissions = new PermissionListener();
        EventBus.getDefault().register(permissions);

        main.findViewById(R.id.home_refresh_icon).performClick();
        Intent mail = supportMail(main, PackageManager.PERMISSION_GRANTED);

        assertEquals(Boolean.TRUE, permissions.granted);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("msisdn:260971234567"));
        // The mail body carries the coordinates with the same digits they were set with above.
        assertTrue(text, text.contains("latitude:-15.4167") && text.contains("longitude:28.2833"));
    }

    @Test
    public void serverErrorOffersASupportMailWithoutLocationWhenRefused() throws Exception {
        final MainActivity main = home("971234567");
        // Only the next call fails, so the refresh gets the server error, not the login.
        AppTestRunner.SERVER.failNextCall();

        main.findViewById(R.id.home_refresh_icon).performClick();
        Intent mail = supportMail(main, PackageManager.PERMISSION_DENIED);

        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("msisdn:260971234567"));
        // With the permission denied, the mail still carries the number but has no location lines.
        assertFalse(text, text.contains("latitude"));
    }

    @Test
    public void otherErrorsShowTheServersMessage() throws Exception {
        MainActivity main = home("971234567");
        main.findViewById(R.id.button_top_up).performClick();
        settle(main);
        main.findViewById(R.id.topup_code_method).performClick();
        settle(main);
        ((EditText) main.findViewById(R.id.topup_code_edit)).setText("9999888877776666");
        main.findViewById(R.id.topup_code_confirm).performClick();

        TestSupport.waitFor("message", () -> "This voucher code is not valid or has already been used."
                .equals(ShadowToast.getTextOfLatestToast()));
        // This kind of error shows no dialog, unlike the network and server errors above.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void defaultPasswordPromptShowsAndCloses() throws Exception {
        MainActivity main = home("971234567");
        // Only the UGANDA flavor's Home posts it.
        EventBus.getDefault().post(new DefaultPasswordDialogEvent());
        settle(main);

        // The prompt is found by the string resource the app uses as its fragment tag.
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.home_popup_change_password));
        AlertDialog dialog = (AlertDialog) prompt.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_default_password_message), text(dialog.findViewById(android.R.id.message)));
        // The positive button dismisses the prompt.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(main);
        assertFalse(dialog.isShowing());
    }

    // ---- helpers ----

    public static class FailedEvents {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(SubscriberExceptionEvent event) {
            // Keeps the event whose subscriber threw, not the wrapper, so the test can compare the
            // list directly.
            events.add(event.causingEvent);
        }
    }

    public static class PermissionListener {
        /**
         * Stays null until a PermissionEvent arrives, so null means that no such event was posted.
         */
        Boolean granted;

        @Subscribe
        public void onEvent(PermissionEvent event) {
            granted = event.isGranted();
        }
    }

    /**
     * Waits for the network-error dialog, confirms it, answers the location permission request
     * and returns the support e-mail the app starts.
     */
    static Intent supportMail(MainActivity main, int answer) throws Exception {
        // The error arrives asynchronously, so the test polls for the dialog before confirming it.
        TestSupport.waitFor("network-error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        settle(main);
        // Answers the pending permission request with the given result. Fine location must be the
        // only permission asked for.
        ShadowActivity.PermissionsRequest request = TestSupport.answerPermissionRequest(main, answer);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        settle(main);
        // The mail intent is the next activity started after the permission answer has been
        // handled.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to the support address, with the subject carried in the mailto query.
        assertEquals("mailto:" + main.getString(R.string.general_supportEmail) + "?subject="
                + main.getString(R.string.general_supportEmailSubject), mail.getData().toString());
        return mail;
    }

    /** Waits for Home's money balance, then checks the drawer's header and its Top up row. */
    static void assertCurrentNumber(final MainActivity main, String number, String name, float balance) throws Exception {
        // The expected balance uses the app's price formatter, so the comparison matches Home's
        // text exactly.
        final String money = BasicUtils.formatPrice(balance, false, main);
        TestSupport.waitFor("home balance " + money, () -> money.equals(text(main.findViewById(R.id.payment_history_current_balance))));
        openDrawer(main);
        assertEquals(number, text(main.findViewById(R.id.drawer_header_number)));
        assertEquals("Hello, " + name, text(main.findViewById(R.id.drawer_header_label)));
        // The Top up row shows the same money balance as Home.
        assertEquals(money, text(rowView(main, Menu.TOP_UP), R.id.item_drawer_balance));
    }

    static Fragment shown(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    /** Logs in and waits until Home shows the balances. */
    static MainActivity home(String phone) throws Exception {
        final MainActivity main = TestSupport.login(phone);
        // A non-empty data field shows that Home's balance request has completed.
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
        // The bitmap is sized to the decor view. It is only a drawing target and is never
        // inspected.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms make up the second. Each round runs pending work, draws so that
        // computeScroll advances the drawer, and then moves the clock on.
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
        // Opening is asserted here, so any test that needs an open drawer fails at this point if
        // the drawer did not open.
        assertTrue(drawer(main).isDrawerOpen(Gravity.END));
    }

    static List<Menu> rows(MainActivity main) {
        // Rows are read from the adapter rather than from child views, so rows scrolled off screen
        // are included too.
        DrawerAdapter adapter = (DrawerAdapter) ((ListView) main.findViewById(R.id.drawer_main)).getAdapter();
        List<Menu> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((Menu) adapter.getItem(i));
        }
        return rows;
    }

    static View rowView(MainActivity main, Menu menu) {
        ListView list = (ListView) main.findViewById(R.id.drawer_main);
        // The ListView holds child views only for visible rows, so the adapter index is shifted by
        // the first visible position. A row that is off screen gives null.
        return list.getChildAt(rows(main).indexOf(menu) - list.getFirstVisiblePosition());
    }

    /** Taps the drawer row of this menu; the screen opens once the drawer has closed. */
    static void clickRow(MainActivity main, Menu menu) {
        ListView list = (ListView) main.findViewById(R.id.drawer_main);
        int position = rows(main).indexOf(menu);
        // The adapter's own item id is passed, so the click reaches the listener with the same
        // arguments a tap on the row would produce.
        list.performItemClick(rowView(main, menu), position, list.getItemIdAtPosition(position));
    }

    static String text(View view) {
        // The view must be a TextView. Any other view fails the cast, and a null view fails the
        // call.
        return ((TextView) view).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }
}
