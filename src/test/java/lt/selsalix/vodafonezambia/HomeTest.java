/*
 * Checks Home as MainActivity shows it after a login: the balance panel, the data ring with its
 * bubbles, the offers fan, the shortcuts to other screens, refresh and the PayGo prompt. Logins go
 * through MainActivityTest.home, and taps are followed by MainActivityTest.settle before
 * asserting. Geometry checks map each view's centre through its rotation matrix and measure it
 * from the ring view's centre. Colour checks draw the ring into a bitmap under native graphics and
 * sample it at given angles. Expected values come from AppTestRunner.SERVER accounts and the app's
 * own formatters.
 */
package lt.selsalix.vodafonezambia;

import static lt.selsalix.vodafonezambia.MainActivityTest.home;
import static lt.selsalix.vodafonezambia.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import selfcare.server.SelfcareServer;

import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.fragments.HelpFragment;
import lt.selsalix.vodafonezambia.fragments.LegacyHistoryChooseFragment;
import lt.selsalix.vodafonezambia.fragments.OfferFragment;
import lt.selsalix.vodafonezambia.fragments.PaymentHistoryWithPanelFragment;
import lt.selsalix.vodafonezambia.fragments.PlansFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpChooseFragment;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.TimeUtils;

/**
 * HomeFragment as MainActivity shows it after a login: balances, ring, bubbles, offers, shortcuts,
 * refresh and the PayGo prompt.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Bubbles expected visible for this login while the data bubble is selected; HIDDEN lists the
     * ones expected GONE.
     */
    private static final int[] SHOWN = {R.id.button_data, R.id.button_minute, R.id.button_sms, R.id.button_bonus,
            R.id.button_night_bonus, R.id.button_social_data};
    private static final int[] HIDDEN = {R.id.button_wifi_bonus, R.id.button_youtube_data, R.id.button_new_data,
            R.id.button_free_data, R.id.button_staff_data, R.id.button_daily_data};

    @Test
    public void homeShowsMoneyRingBubblesValidityAndWelcome() throws Exception {
        // Set before login, so the balance arrives with Home's first load.
        AppTestRunner.SERVER.account("260971234567").balance = 123.5f;
        MainActivity main = home("971234567");

        // The panel's text must equal formatPrice of the same value, and the Profile keeps the raw
        // 123.5.
        assertEquals(BasicUtils.formatPrice(123.5f, false, main), text(main, R.id.payment_history_current_balance));
        assertEquals(123.5f, Profile.getCurrent(main).getBalance(), 0.001f);
        // 1536 MB left, formatted as a data balance.
        assertEquals(BasicUtils.formatBalance(1536, Categories.DATA, main), text(main, R.id.data_left));
        // The validity date is read from the server's data bundle as a timestamp and formatted
        // with the app's date-and-hour format.
        long expires = serverBalance("260971234567", "data").get("expires").getAsLong();
        assertEquals("Valid until " + VodafoneApp.getInstance().getDateHourFormat().format(expires), text(main, R.id.home_validity));
        assertEquals(TimeUtils.getWelcomeText(main), text(main, R.id.panel_home_welcome_title));
        assertEquals(Html.fromHtml(main.getString(R.string.home_welcome, main.getString(R.string.friendly_app_name))).toString(),
                text(main, R.id.panel_home_welcome_subtitle));
        for (int id : SHOWN) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        for (int id : HIDDEN) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        // Each bubble stands whole on the ring's outside, turned about its centre, apart from the others.
        for (int id : SHOWN) {
            View bubble = main.findViewById(id);
            // The expected distance is the ring's half-width plus the bubble's half-width, so each
            // bubble touches the ring from outside.
            assertAroundTheRing(main, bubble, main.findViewById(R.id.circle_data_view).getWidth() / 2f + bubble.getWidth() / 2f);
            for (int other : SHOWN) {
                float[] a = centre(bubble);
                float[] b = centre(main.findViewById(other));
                // Centres at least one bubble width apart keep same-sized bubbles from
                // overlapping; a bubble is not compared with itself.
                assertTrue(id == other || Math.hypot(a[0] - b[0], a[1] - b[1]) >= bubble.getWidth());
            }
        }
        // 1536 of 2048 MB: a white arc from the top round to the left, the gray track beyond.
        assertEquals(Color.WHITE, ringPixel(main, 270));
        assertEquals(Color.WHITE, ringPixel(main, 90));
        assertEquals(main.getResources().getColor(R.color.circle_gray), ringPixel(main, 225));
    }

    @Test
    public void tappingABubbleSwitchesTheRingAndTheOffers() throws Exception {
        MainActivity main = home("971234567");
        assertEquals(BasicUtils.formatBalance(1536, Categories.DATA, main), text(main, R.id.data_left));
        assertEquals("Daily 100MB", offerLabel(main, R.id.home_offer_button_1));

        main.findViewById(R.id.button_minute).performClick();
        settle(main);

        assertEquals(BasicUtils.formatBalance(45, Categories.VOICE, main), text(main, R.id.data_left));
        // 45 of 100 minutes: yellow down the right side, gray on the left.
        assertEquals(Color.YELLOW, ringPixel(main, 0));
        assertEquals(main.getResources().getColor(R.color.circle_gray), ringPixel(main, 180));
        assertEquals("Weekly 100 Minutes", offerLabel(main, R.id.home_offer_button_1));
        assertEquals("Daily 50 SMS", offerLabel(main, R.id.home_offer_button_2));
        // The third slot shows the dots instead of an offer and the fourth is hidden, leaving two
        // minute offers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_offer_button_3).findViewById(R.id.offer_button_dots).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_offer_button_4).getVisibility());
        // The data extras go with the data bubble.
        assertEquals(View.GONE, main.findViewById(R.id.button_bonus).getVisibility());
    }

    @Test
    public void expandFansTheOffersAnOfferOpensItsScreenAndTheDotsOpenPlans() throws Exception {
        MainActivity main = home("971234567");
        View first = main.findViewById(R.id.home_offer_button_1);
        // Offers start folded and disabled until the expand control is tapped.
        assertFalse(first.isEnabled());

        main.findViewById(R.id.home_offer_expand).performClick();
        settle(main);
        assertTrue(first.isEnabled());
        assertEquals(1f, first.getAlpha(), 0.01f);
        // Each expanded offer is turned 30 degrees more than the one before: 30, then 60.
        assertEquals(30f, first.getRotation(), 0.01f);
        assertEquals(60f, main.findViewById(R.id.home_offer_button_2).getRotation(), 0.01f);
        for (int id : new int[]{R.id.home_offer_button_1, R.id.home_offer_button_2, R.id.home_offer_button_3}) {
            // Offers sit on the ring's own radius, unlike the bubbles, which sit half their width
            // further out.
            assertAroundTheRing(main, main.findViewById(id), main.findViewById(R.id.circle_data_view).getWidth() / 2f);
        }

        // Once enabled, the first offer opens an OfferFragment showing the same label.
        first.performClick();
        settle(main);
        assertTrue(main.getCurrentFragment() instanceof OfferFragment);
        assertEquals("Daily 100MB", text(main, R.id.offer_amount));

        main.onBackPressed();
        settle(main);
        // After going back, the third slot, the dots, opens the plans list.
        main.findViewById(R.id.home_offer_button_3).performClick();
        settle(main);
        assertTrue(main.getCurrentFragment() instanceof PlansFragment);
    }

    @Test
    public void balancePanelRingTopUpAndSupportOpenTheirScreens() throws Exception {
        MainActivity main = home("971234567");
        // Each assertOpens ends with back, so every tap starts from Home.
        assertOpens(main, R.id.current_balance_container, PaymentHistoryWithPanelFragment.class);
        assertOpens(main, R.id.main_circle_view, LegacyHistoryChooseFragment.class);
        assertOpens(main, R.id.button_top_up, TopUpChooseFragment.class);
        assertOpens(main, R.id.home_support_container, HelpFragment.class);
    }

    @Test
    public void refreshReloadsTheBalances() throws Exception {
        MainActivity main = home("971234567");
        // Changed after login, so only the refresh's new server call can bring this message into
        // the welcome subtitle.
        AppTestRunner.SERVER.account("260971234567").message = "Double data this weekend";

        main.findViewById(R.id.home_refresh_icon).performClick();
        settle(main);

        assertEquals("Double data this weekend", text(main, R.id.panel_home_welcome_subtitle));
    }

    @Test
    public void payGoPromptShowsOnceAndYesConfirms() throws Exception {
        MainActivity main = home("955000001");
        // The server keeps this login's account under the key "7500001", so it is read back by
        // that key.
        SelfcareServer.Account account = AppTestRunner.SERVER.account("7500001");
        // The prompt must already be showing right after login; getLatestDialog returns the last
        // dialog created.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.paygo_dialog_description), MainActivityTest.text(prompt.findViewById(R.id.dialog_card_text)));

        // The prompt's yes button.
        prompt.findViewById(R.id.dialog_confirm).performClick();
        settle(main);
        assertFalse(prompt.isShowing());
        // Compared with Boolean.TRUE, so the yes answer must set the server account's Boolean
        // field.
        assertEquals(Boolean.TRUE, account.payGo);

        // Asked again by the server, Home does not prompt a second time.
        account.showPaygoDialog = true;
        main.findViewById(R.id.home_refresh_icon).performClick();
        settle(main);
        // assertSame shows the latest dialog is still the first one, so the refresh created no new
        // prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void payGoPromptNoDeclines() throws Exception {
        MainActivity main = home("955000001");
        Dialog prompt = ShadowDialog.getLatestDialog();

        prompt.findViewById(R.id.dialog_cancel).performClick();
        settle(main);

        assertFalse(prompt.isShowing());
        // No writes FALSE to the same server field that yes sets to TRUE.
        assertEquals(Boolean.FALSE, AppTestRunner.SERVER.account("7500001").payGo);
    }

    // ---- helpers ----

    static String text(MainActivity main, int id) {
        // Reads a view's text through MainActivityTest's helper.
        return MainActivityTest.text(main.findViewById(id));
    }

    static String offerLabel(MainActivity main, int buttonId) {
        // Reads the label view inside an offer button.
        return MainActivityTest.text(main.findViewById(buttonId), R.id.offer_button_label);
    }

    /** A bundle balance of an account on the server (its Gson is not the app's: read through its JSON). */
    static JsonObject serverBalance(String msisdn, String key) throws Exception {
        // The balances field is read by reflection and turned into text, then parsed with the
        // test's own Gson, because the server's JsonObject is a different class.
        Object balances = SelfcareServer.Account.class.getField("balances").get(AppTestRunner.SERVER.account(msisdn));
        return new JsonParser().parse(balances.toString()).getAsJsonObject().getAsJsonObject(key);
    }

    /** Taps a Home view, checks the screen it opens and comes back with back. */
    static void assertOpens(MainActivity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        settle(main);
        // The screen's class name is the failure message, so a wrong screen reports what was
        // expected.
        assertTrue(screen.getSimpleName(), screen.isInstance(main.getCurrentFragment()));
        // Back restores Home for the next call.
        main.onBackPressed();
        settle(main);
    }

    /** A view's centre in its parent's coordinates, after its rotation. */
    static float[] centre(View view) {
        // Starts from the centre in the view's own coordinates. getMatrix applies rotation, scale
        // and translation about the pivot, and left and top then move the point into the parent.
        float[] point = {view.getWidth() / 2f, view.getHeight() / 2f};
        view.getMatrix().mapPoints(point);
        return new float[]{view.getLeft() + point[0], view.getTop() + point[1]};
    }

    /** The round view is this far from the ring's centre and lies whole inside what its container draws. */
    static void assertAroundTheRing(MainActivity main, View view, float distance) {
        View ring = main.findViewById(R.id.circle_data_view);
        ViewGroup container = (ViewGroup) main.findViewById(R.id.some_container);
        float[] c = centre(view);
        float r = view.getWidth() / 2f;
        // Centre-to-centre distance in the parent's coordinates, with a 1 pixel tolerance for
        // rounding.
        assertEquals(distance, (float) Math.hypot(c[0] - ring.getLeft() - ring.getWidth() / 2f, c[1] - ring.getTop() - ring.getHeight() / 2f), 1f);
        // When the container clips to padding, its top and bottom padding are taken off the area
        // the view must fit in.
        boolean padded = container.getClipToPadding();
        assertTrue(c[0] - r >= 0 && c[0] + r <= container.getWidth() && c[1] - r >= (padded ? container.getPaddingTop() : 0)
                && c[1] + r <= container.getHeight() - (padded ? container.getPaddingBottom() : 0));
    }

    /** The colour drawn on the middle of the ring at this angle (canvas degrees, 270 = top). */
    static int ringPixel(MainActivity main, double angle) {
        View ring = main.findViewById(R.id.circle_data);
        // Draws the view into an offscreen bitmap; the class's NATIVE graphics mode makes the
        // pixels real.
        Bitmap bitmap = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        // Half of the width less 12 dp, so the sample point lies 6 dp inside the outer edge of the
        // drawn circle.
        float radius = (ring.getWidth() - BasicUtils.dp2px(main.getResources(), 12)) / 2f;
        double rad = Math.toRadians(angle);
        // Screen y grows downward, so sin puts 90 degrees below the centre and 270 above. The int
        // casts truncate to whole pixels.
        return bitmap.getPixel((int) (ring.getWidth() / 2f + radius * Math.cos(rad)),
                (int) (ring.getHeight() / 2f + radius * Math.sin(rad)));
    }
}
