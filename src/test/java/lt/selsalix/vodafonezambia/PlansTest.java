/*
 * Drives the plans, special-offer and offer screens of a logged-in MainActivity the way a user
 * reaches them, then checks both the screen text and the account kept by AppTestRunner.SERVER.
 * Each test logs in, opens a list from the drawer or Home, taps or directly opens an offer,
 * presses a buy button and waits for the success screen or a dialog. The helpers poll through
 * TestSupport.waitFor until pager pages and adapters have content. bundle reads the sticky
 * AllBalanceEvent on EventBus, and bundleLeft reads server state back by parsing its text as JSON.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.event.AllBalanceEvent;
import lt.selsalix.vodafonezambia.event.BalanceChangedEvent;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.LegacyOfferListFragment;
import lt.selsalix.vodafonezambia.fragments.OfferFragment;
import lt.selsalix.vodafonezambia.fragments.OfferListFragment;
import lt.selsalix.vodafonezambia.fragments.PlansFragment;
import lt.selsalix.vodafonezambia.fragments.SuccessFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpCardsFragment;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;

import selfcare.server.SelfcareServer;

/**
 * Plans (drawer, Home's dots), special offers (drawer) and the offer screen: buying by airtime, as
 * a subscription, as a gift, by card; refused when the balance is too low.
 */
@RunWith(AppTestRunner.class)
public class PlansTest {
    /**
     * Server accounts are looked up by this full form, while login is given only the local part
     * "971234567"; the account starts at 150 ZMW and 1536 MB of data.
     */
    private static final String MSISDN = "260971234567";

    /**
     * The data tab is page 0 and begins with a header row, while the social tab has no header, so
     * its first row is already a bundle.
     */
    @Test
    public void plansFromTheDrawerListDataAndSocialBundlesByValidityAndOpenTheOffer() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        PlansFragment plans = TestSupport.openFromDrawer(main, DrawerUtils.Menu.PLANS);

        assertEquals(Arrays.asList(
                "header Subscribed plans renew automatically\nChoose a plan to buy or subscribe",
                "Monthly 5GB | Valid for 30 days | Buy for ZMW 100.00",
                "Monthly 20GB | Valid for 30 days | Buy for ZMW 250.00",
                "Weekly 1GB | Valid for 7 days | Buy for ZMW 25.00",
                "Daily 100MB | Valid for 24 hours | Buy for ZMW 5.00"), rows(page(plans, 0)));

        plans.getView().findViewById(R.id.plans_tab_social).performClick();
        assertEquals(Arrays.asList(
                "Monthly Social 1GB | Valid for 30 days | Buy for ZMW 30.00",
                "Weekly Social 250MB | Valid for 7 days | Buy for ZMW 10.00",
                "Daily Social 50MB | Valid for 24 hours | Buy for ZMW 2.00"), rows(page(plans, 1)));

        tap(page(plans, 1), "Weekly Social 250MB");
        // The offer screen copies the tapped plan: its title goes to offer_amount, and its "7
        // days" validity is turned into a full description sentence.
        OfferFragment offer = HistoryTest.waitForScreen(main, OfferFragment.class);
        assertEquals("Weekly Social 250MB", text(offer, R.id.offer_amount));
        assertEquals("Cost: ZMW 10.00", text(offer, R.id.offer_cost));
        assertEquals("This bundle is valid for 7 days", text(offer, R.id.offer_description));
    }

    /**
     * Worked numbers: the balance of 150 minus the Weekly 1GB price of 25 leaves 125, and 1536 MB
     * plus 1024 MB gives 2560 MB, which Home's ring writes as 2.50GB (2560 / 1024).
     */
    @Test
    public void buyingAPlanFromHomesDotsTakesThePriceAndHomesRingShowsTheBundle() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        HomeFragment home = HistoryTest.waitForScreen(main, HomeFragment.class);
        // home_offer_button_3 only becomes visible once allBalance has loaded, and both the expand
        // click and the dots click depend on it.
        waitForOffersOnHome(home);
        home.getView().findViewById(R.id.home_offer_expand).performClick();
        // Two data offers, then the dots.
        home.getView().findViewById(R.id.home_offer_button_3).performClick();
        PlansFragment plans = HistoryTest.waitForScreen(main, PlansFragment.class);

        tap(page(plans, 0), "Weekly 1GB");
        HistoryTest.waitForScreen(main, OfferFragment.class);
        // offer_buy_mobile pays from airtime; waitForResult then blocks until the success screen's
        // close button shows.
        main.findViewById(R.id.offer_buy_mobile).performClick();
        assertEquals("You bought Weekly 1GB", waitForResult(main));

        assertEquals(125f, AppTestRunner.SERVER.account(MSISDN).balance, 0.001f);
        assertEquals(1536f + 1024f, bundleLeft(MSISDN, "data"), 0.001f);
        // The plans reload allBalance on BalanceChangedEvent.
        TestSupport.waitFor("the plans to reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition polls the app's sticky event rather than the server, so it passes
                // only after the app itself has fetched the new balance.
                AllBalanceEvent now = EventBus.getDefault().getStickyEvent(AllBalanceEvent.class);
                return now.getAllBalance().getBalance().data.current == 1536f + 1024f;
            }
        });

        // Closing the success screen returns to the plans list, and back from there returns to
        // Home, whose ring must redraw from the reloaded balance.
        main.findViewById(R.id.success_close).performClick();
        HistoryTest.waitForScreen(main, PlansFragment.class);
        main.onBackPressed();
        home = HistoryTest.waitForScreen(main, HomeFragment.class);
        final TextView dataLeft = (TextView) home.getView().findViewById(R.id.data_left);
        TestSupport.waitFor("the ring's new data balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This is an exact string compare: 2560 MB must be written as 2.50GB, with two
                // decimals and no space.
                return dataLeft.getText().toString().equals("2.50GB");
            }
        });
    }

    /**
     * Monthly 20GB costs 250 against a balance of 150, so the purchase is refused and the only
     * visible result is the dialog titled "Not enough credit".
     */
    @Test
    public void aPriceAboveTheBalanceIsRefusedAndOffersATopUp() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        PlansFragment plans = TestSupport.openFromDrawer(main, DrawerUtils.Menu.PLANS);
        tap(page(plans, 0), "Monthly 20GB");
        HistoryTest.waitForScreen(main, OfferFragment.class);
        main.findViewById(R.id.offer_buy_mobile).performClick();

        TestSupport.waitFor("the top-up dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && ((TextView) dialog.findViewById(R.id.dialog_card_title)).getText().toString().equals("Not enough credit");
            }
        });
        // Balance and data both stay at their starting values, so the server made no charge and
        // added no bundle.
        assertEquals(150f, AppTestRunner.SERVER.account(MSISDN).balance, 0.001f);
        assertEquals(1536f, bundleLeft(MSISDN, "data"), 0.001f);
    }

    @Test
    public void aSubscriptionGoesThroughSubscribe() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        PlansFragment plans = TestSupport.openFromDrawer(main, DrawerUtils.Menu.PLANS);
        // No list of this build subscribes: the offer screen is opened as a list in subscription mode opens it.
        plans.showOfferFragment(bundle("Weekly 1GB"), true);
        HistoryTest.waitForScreen(main, OfferFragment.class);
        main.findViewById(R.id.offer_buy_mobile).performClick();

        // In subscription mode the success title says "subscribed" rather than "bought".
        assertEquals("You subscribed to Weekly 1GB", waitForResult(main));
        SelfcareServer.Account account = AppTestRunner.SERVER.account(MSISDN);
        // The server records the offer id "102" in subscriptions and still takes the price of 25,
        // so 150 becomes 125.
        assertEquals(Arrays.asList("102"), account.subscriptions);
        assertEquals(125f, account.balance, 0.001f);
    }

    @Test
    public void aGiftGoesToTheTypedNumber() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        openGift(main);
        // Gift mode swaps the buttons: the number field and offer_buy_now show, while
        // offer_buy_mobile is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.offer_gift_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.offer_buy_mobile).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.offer_buy_now).getVisibility());
        ((EditText) main.findViewById(R.id.offer_gift_number)).setText("+260 977000001");
        main.findViewById(R.id.offer_buy_now).performClick();

        // The typed "+260 977000001" reaches the server as 260977000001, with the plus sign and
        // the space dropped, as the success title shows.
        assertEquals("You sent Gift 500MB to 260977000001", waitForResult(main));
        // The sender pays the gift's price (150 to 135) and keeps its own 1536 MB of data; the
        // recipient's data goes from 700 to 1200 MB.
        assertEquals(135f, AppTestRunner.SERVER.account(MSISDN).balance, 0.001f);
        assertEquals(1536f, bundleLeft(MSISDN, "data"), 0.001f);
        assertEquals(700f + 500f, bundleLeft("260977000001", "data"), 0.001f);
    }

    @Test
    public void anEmptyGiftNumberIsRefused() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        OfferFragment offer = openGift(main);
        ((EditText) main.findViewById(R.id.offer_gift_number)).setText("");
        main.findViewById(R.id.offer_buy_now).performClick();
        TestSupport.idle();

        // The empty number is rejected before any purchase: a toast appears, the same
        // OfferFragment stays current, and the balance stays at 150.
        assertEquals("The phone number is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() == offer);
        assertEquals(150f, AppTestRunner.SERVER.account(MSISDN).balance, 0.001f);
    }

    @Test
    public void payingByCardGoesThroughTheSavedCardsWithTheOffersPriceAndId() throws Exception {
        // This account holds 40 ZMW and 700 MB of data and has two saved cards; the test pays for
        // Weekly 1GB with the second of them.
        MainActivity main = TestSupport.login("977000001");
        PlansFragment plans = TestSupport.openFromDrawer(main, DrawerUtils.Menu.PLANS);
        tap(page(plans, 0), "Weekly 1GB");
        HistoryTest.waitForScreen(main, OfferFragment.class);
        // offer_buy_card is hidden by bindView in this build; its handler opens the saved cards.
        main.findViewById(R.id.offer_buy_card).performClick();
        HistoryTest.waitForScreen(main, TopUpCardsFragment.class);
        final ListView cards = (ListView) main.findViewById(R.id.topup_card_list);
        TestSupport.waitFor("the saved cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter() != null && cards.getAdapter().getCount() == 2;
            }
        });
        // performItemClick needs a row view, so getView(1, null, cards) builds the second card's
        // row straight from the adapter.
        cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);

        HistoryTest.waitForScreen(main, SuccessFragment.class);
        assertEquals("Your top-up was successful", waitForResult(main));
        SelfcareServer.Account account = AppTestRunner.SERVER.account("260977000001");
        // The card paid the offer's price: the money balance is untouched, the bundle added.
        assertEquals(40f, account.balance, 0.001f);
        assertEquals(700f + 1024f, bundleLeft("260977000001", "data"), 0.001f);
        List<?> payments = account.payments;
        // The newest payment is the last one in the list, and its cost is recorded as -25, the
        // offer's price as a negative amount.
        assertEquals(-25f, json(payments.get(payments.size() - 1)).get("cost").getAsFloat(), 0.001f);
        // The card choice must not be left behind as a sticky CardSelectedEvent once the payment
        // has ended.
        assertNull(EventBus.getDefault().getStickyEvent(lt.selsalix.vodafonezambia.event.CardSelectedEvent.class));
    }

    /**
     * Special offers show an expiry date instead of a validity period, so the rows are matched
     * with a regex that accepts any date text.
     */
    @Test
    public void specialOffersFromTheDrawerListTheOffersAndReloadOnBalanceChange() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        LegacyOfferListFragment offers = TestSupport.openFromDrawer(main, DrawerUtils.Menu.OFFERS);
        RecyclerView list = (RecyclerView) offers.getView().findViewById(R.id.offers_recycler);
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("Night 1GB \\| Expires .+ \\| Buy for ZMW 8.00"));
        assertTrue(rows.get(1), rows.get(1).matches("Weekend 2GB \\| Expires .+ \\| Buy for ZMW 15.00"));

        final View progress = offers.getView().findViewById(R.id.progress_bar);
        // The progress bar is checked right after post, with no idle in between, so the list must
        // start its reload while handling the event itself.
        EventBus.getDefault().post(new BalanceChangedEvent());
        assertEquals("allBalance asked again", View.VISIBLE, progress.getVisibility());
        TestSupport.waitFor("the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
        // The reload must produce the same two rows, compared string by string.
        assertEquals(rows, rows(list));

        tap(list, "Weekend 2GB");
        OfferFragment offer = HistoryTest.waitForScreen(main, OfferFragment.class);
        // An offer opened from this list describes an end date, not a number of days.
        assertTrue(text(offer, R.id.offer_description).startsWith("This offer is valid until "));
    }

    /** Not in this build's drawer: the other offer list, opened as any screen is. */
    @Test
    public void offerListListsTheOffersTheSameWay() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        // changeFragment on Home opens the screen directly, and rows() can read it because it uses
        // the same recycler and row ids.
        HistoryTest.waitForScreen(main, HomeFragment.class).changeFragment(new OfferListFragment());
        OfferListFragment offers = HistoryTest.waitForScreen(main, OfferListFragment.class);
        List<String> rows = rows((RecyclerView) offers.getView().findViewById(R.id.offers_recycler));
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("Weekend 2GB | Expires "));
    }

    // ---- helpers ----

    /** The list of the plans pager's page (0 data, 1 social). */
    private static RecyclerView page(PlansFragment plans, int position) throws Exception {
        // A single-element array is used because the anonymous Callable cannot assign a local
        // variable, so it writes the fragment it finds here.
        final Fragment[] page = new Fragment[1];
        // This is the tag FragmentPagerAdapter gives each page: "android:switcher:", then the
        // pager id and the position.
        final String tag = "android:switcher:" + R.id.plans_view_pager + ":" + position;
        final PlansFragment pager = plans;
        TestSupport.waitFor("plans page " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The lookup is repeated on each poll because the page fragment, or its view, may
                // not exist yet on the first attempt.
                page[0] = pager.getChildFragmentManager().findFragmentByTag(tag);
                return page[0] != null && page[0].getView() != null;
            }
        });
        return (RecyclerView) page[0].getView().findViewById(R.id.plan_list);
    }

    /** Waits for a plans or offers list and returns its rows: "header <text>" or "title | time | buy". */
    static List<String> rows(final RecyclerView list) throws Exception {
        // A list that stays empty never satisfies this wait, so callers never get back an empty
        // row list.
        TestSupport.waitFor("the offers list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        List<String> rows = new ArrayList<>();
        for (View row : HistoryTest.bind(list)) {
            // A header row is recognised by having a header_plan_text view; every other row is
            // read as a plan item with title, validity and buy text.
            if (row.findViewById(R.id.header_plan_text) != null) {
                rows.add("header " + HistoryTest.text(row, R.id.header_plan_text));
            } else {
                rows.add(HistoryTest.text(row, R.id.item_plan_title) + " | " + HistoryTest.text(row, R.id.item_plan_time_validity)
                        + " | " + HistoryTest.text(row, R.id.item_plan_buy));
            }
        }
        return rows;
    }

    /** Taps the row of the plan with this title. */
    private static void tap(RecyclerView list, String title) throws Exception {
        // rows() is called only for its wait, so the search below runs on a populated list.
        rows(list);
        for (View row : HistoryTest.bind(list)) {
            // Header rows have no item_plan_title, hence the null check, and the first row whose
            // title matches exactly is clicked.
            if (row.findViewById(R.id.item_plan_title) != null && HistoryTest.text(row, R.id.item_plan_title).equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no plan " + title);
    }

    /** The bundle or gift of this title in the allBalance answer the app holds. */
    private static Offer bundle(String title) {
        // The sticky AllBalanceEvent must already have been posted; with none, the chained
        // getAllBalance call fails.
        AllBalanceEvent event = EventBus.getDefault().getStickyEvent(AllBalanceEvent.class);
        // The bundles are copied into a new list, so adding the gifts leaves the event's own
        // bundle list unchanged.
        List<Offer> all = new ArrayList<>(event.getAllBalance().getBundles());
        all.addAll(event.getAllBalance().getGifts());
        for (Offer offer : all) {
            // Calling equals on the given title means an offer with a null title is simply
            // skipped.
            if (title.equals(offer.getTitle())) return offer;
        }
        throw new AssertionError("no offer " + title);
    }

    /**
     * Gifts have no list in this build (GIFTS_INSTEAD_OF_SOCIAL is off): the gift's offer screen
     * is opened as a list of gifts opens it.
     */
    private static OfferFragment openGift(MainActivity main) throws Exception {
        HomeFragment home = HistoryTest.waitForScreen(main, HomeFragment.class);
        // The wait ensures the sticky AllBalanceEvent exists before bundle() looks up the gift in
        // it.
        waitForOffersOnHome(home);
        // false opens the offer in buy mode, while the subscription test passes true.
        home.showOfferFragment(bundle("Gift 500MB"), false);
        return HistoryTest.waitForScreen(main, OfferFragment.class);
    }

    private static void waitForOffersOnHome(final HomeFragment home) throws Exception {
        TestSupport.waitFor("Home's allBalance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed, because the event can be present before Home shows
                // its offer buttons.
                return EventBus.getDefault().getStickyEvent(AllBalanceEvent.class) != null
                        && home.getView().findViewById(R.id.home_offer_button_3).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for SuccessFragment's call and returns the title it shows. */
    private static String waitForResult(final MainActivity main) throws Exception {
        TestSupport.waitFor("the payment's result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is null until the success screen is attached, so it is checked for null
                // before its visibility is read.
                View close = main.findViewById(R.id.success_close);
                return close != null && close.getVisibility() == View.VISIBLE;
            }
        });
        return ((TextView) main.findViewById(R.id.success_title)).getText().toString();
    }

    /** What is left of a bundle balance in the stand-in. */
    private static float bundleLeft(String msisdn, String key) throws Exception {
        // The balances field is read by name through reflection and then parsed from its text; key
        // names a balance such as "data", whose object holds a "current" amount.
        Object balances = SelfcareServer.Account.class.getField("balances").get(AppTestRunner.SERVER.account(msisdn));
        return json(balances).getAsJsonObject(key).get("current").getAsFloat();
    }

    /** A row of the stand-in's state, read through its text (its Gson classes are not the test's). */
    private static JsonObject json(Object row) {
        return new JsonParser().parse(row.toString()).getAsJsonObject();
    }

    private static String text(Fragment fragment, int id) {
        // This reads from the fragment's own view, so the id must belong to that fragment's
        // layout.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
