/*
 * Tests topping up by voucher code, saved card, new card and mobile money; each logs in through
 * TestSupport.login and checks both the screens and the server's account balance, payments and
 * cards. They move between screens with click, which taps a view and waits until MainActivity's
 * current fragment has the given class and is resumed. waitForResult marks the end of
 * SuccessFragment's call by its close button becoming visible. Server records use the server's own
 * Gson, so json and last reparse their toString text. One test routes Api.services through a
 * reflective proxy that holds back cardStates answers to replay them out of order, restoring the
 * real services in a finally block.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.event.ChangeFragmentEvent;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.PaymentFragment;
import lt.selsalix.vodafonezambia.fragments.SuccessFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpAddCardFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpCardAmountFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpCardFullFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpCardsFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpChooseFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpCodeFragment;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;
import retrofit.Callback;
import retrofit.client.Response;
import selfcare.server.SelfcareServer;

/**
 * Top up (drawer Top up, Home's top-up button): by code, by saved card (test accounts), adding and
 * deleting a card, by mobile money; each carried out by SuccessFragment against the stand-in.
 */
@RunWith(AppTestRunner.class)
public class TopUpTest {

    @Test
    public void codeFromTheDrawerAddsTheVoucherAndClosesBackHome() throws Exception {
        final MainActivity main = TestSupport.login("971234567");
        // openFromDrawer opens the drawer, taps the TOP_UP row and waits for the resulting screen
        // to resume.
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.TOP_UP);
        // Not a test account: no card option.
        assertEquals(View.GONE, main.findViewById(R.id.topup_card_method).getVisibility());
        click(main, R.id.topup_code_method, TopUpCodeFragment.class);
        // type sets the text directly with no key events, so only what the screen reads from the
        // field on confirm is exercised.
        type(main, R.id.topup_code_edit, "1234567890123456");
        // click only waits for SuccessFragment to resume; waitForResult then waits for its call to
        // finish.
        click(main, R.id.topup_code_confirm, SuccessFragment.class);
        waitForResult(main);

        assertEquals(main.getString(R.string.success_title_topup), text(main, R.id.success_title));
        assertTrue(text(main, R.id.success_message).contains("200"));
        SelfcareServer.Account account = AppTestRunner.SERVER.account("260971234567");
        // This account holds 150 (the refused-code test shows it unchanged), so the voucher raised
        // it by 50 to 200.
        assertEquals(200f, account.balance, 0.001f);
        // Called reflectively so the server's result arrives as a plain Object and json can
        // reparse it with this side's Gson.
        assertTrue(json(SelfcareServer.class.getMethod("voucher", String.class)
                .invoke(AppTestRunner.SERVER, "1234567890123456")).get("used").getAsBoolean());
        assertEquals("topup_voucher", last(account.payments).get("usedFor").getAsString());

        // Closing returns to Home; the balance change reached Home and the drawer's Top up row.
        click(main, R.id.success_close, HomeFragment.class);
        // The same formatted text is expected on Home and in the drawer row.
        final String balance = BasicUtils.formatPrice(200f, false, main);
        TestSupport.waitFor("Home's new balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return balance.equals(text(main, R.id.payment_history_current_balance));
            }
        });
        ListView rows = (ListView) main.findViewById(R.id.drawer_main);
        // The row position is taken from the active-menus list, so its order has to match the
        // drawer adapter's order.
        int topUp = DrawerUtils.getActiveMenus(main, null).indexOf(DrawerUtils.Menu.TOP_UP);
        // getView with a null convert view builds a fresh row from the adapter's current data
        // instead of reading a recycled one.
        assertEquals(balance, ((TextView) rows.getAdapter().getView(topUp, null, rows)
                .findViewById(R.id.item_drawer_balance)).getText().toString());
    }

    @Test
    public void emptyCodeShowsFillFieldsAndAUsedCodeTheServersError() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.TOP_UP);
        click(main, R.id.topup_code_method, TopUpCodeFragment.class);

        // An empty code never reaches the server: the toast shows error_fill_fields and the code
        // screen stays.
        main.findViewById(R.id.topup_code_confirm).performClick();
        TestSupport.idle();
        assertEquals(main.getString(R.string.error_fill_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof TopUpCodeFragment);

        // The server refuses this code, yet SuccessFragment still opens, showing the error title,
        // the server's message and an unchanged 150 balance.
        type(main, R.id.topup_code_edit, "9999888877776666");
        click(main, R.id.topup_code_confirm, SuccessFragment.class);
        waitForResult(main);
        assertEquals(main.getString(R.string.success_title_error), text(main, R.id.success_title));
        assertEquals("This voucher code is not valid or has already been used.", text(main, R.id.success_message));
        assertEquals(150f, AppTestRunner.SERVER.account("260971234567").balance, 0.001f);
    }

    @Test
    public void savedCardFromHomesButtonTopsUpTheAmount() throws Exception {
        MainActivity main = TestSupport.login("977000001");
        // Home's top-up button reaches the same choose screen as the drawer; this test account
        // also gets the card option.
        click(main, R.id.button_top_up, TopUpChooseFragment.class);
        click(main, R.id.topup_card_method, TopUpCardAmountFragment.class);
        type(main, R.id.topup_card_amount_edit, "25");
        click(main, R.id.topup_card_amount_next, TopUpCardsFragment.class);
        final ListView cards = waitForCards(main, 2);

        // Taps the second saved card; choosing a card starts the payment.
        pick(cards, 1);
        waitForScreen(main, SuccessFragment.class);
        waitForResult(main);

        SelfcareServer.Account account = AppTestRunner.SERVER.account("260977000001");
        // The balance rose from 40 to 65 by the amount of 25 typed above.
        assertEquals(65f, account.balance, 0.001f);
        assertEquals("topup_card", last(account.payments).get("usedFor").getAsString());
        assertTrue(text(main, R.id.success_message).contains("65"));
        click(main, R.id.success_close, HomeFragment.class);
    }

    @Test
    public void amountZeroShowsTheAmountError() throws Exception {
        MainActivity main = TestSupport.login("977000001");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.TOP_UP);
        click(main, R.id.topup_card_method, TopUpCardAmountFragment.class);
        // An amount of 0 is refused on the device with error_code_8, and the amount screen stays.
        type(main, R.id.topup_card_amount_edit, "0");
        main.findViewById(R.id.topup_card_amount_next).performClick();
        TestSupport.idle();

        assertEquals(main.getString(R.string.error_code_8), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof TopUpCardAmountFragment);
    }

    @Test
    public void addedCardIsKeptAndListed() throws Exception {
        final MainActivity main = openCards();
        click(main, R.id.topup_card_add, TopUpAddCardFragment.class);
        // Types and countries load a second after the screen shows; US brings its states.
        TestSupport.waitFor("card types, countries and US states", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner states = (Spinner) main.findViewById(R.id.add_card_state_spinner);
                // The card-type adapter has to exist, and the state list must hold three entries,
                // before a type can be picked.
                return ((Spinner) main.findViewById(R.id.add_card_spinner)).getAdapter() != null
                        && states.getAdapter() != null && states.getAdapter().getCount() == 3;
            }
        });
        ((Spinner) main.findViewById(R.id.add_card_spinner)).setSelection(1);
        // The user switches to another app and back; the picked type stays after the lists' reload time.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume in that order, as when the user leaves the app
        // and comes back.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        // SystemClock here is the clock Robolectric advances in waitFor's idleMainLooper calls, so
        // this waits on looper time rather than sleeping.
        final long back = SystemClock.uptimeMillis();
        TestSupport.waitFor("two seconds on the app's clock", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 2000 ms covers a reload scheduled a second after the resume, so the
                // type is checked after any such reload has run.
                return SystemClock.uptimeMillis() > back + 2000;
            }
        });
        fillCard(main);
        // A successful save returns to the cards list.
        click(main, R.id.add_card_save, TopUpCardsFragment.class);

        // Three cards: the two saved ones plus the new one.
        waitForCards(main, 3);
        JsonObject card = last(AppTestRunner.SERVER.account("260977000001").cards);
        // The server keeps the last four digits of the number typed in fillCard.
        assertEquals("1111", card.get("digits").getAsString());
        // Type position 1 is saved as MasterCard.
        assertEquals("MasterCard", card.getAsJsonObject("type").get("label").getAsString());
    }

    @Test
    public void savingWhenTheCardTypesFailedToLoadShowsTheServersRefusal() throws Exception {
        final MainActivity main = openCards();
        // Only the next card-types request fails, so the countries and states still load.
        AppTestRunner.SERVER.failNextCall("GET /cards/types");
        click(main, R.id.topup_card_add, TopUpAddCardFragment.class);
        TestSupport.waitFor("the US states", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner states = (Spinner) main.findViewById(R.id.add_card_state_spinner);
                return states.getAdapter() != null && states.getAdapter().getCount() == 3;
            }
        });
        fillCard(main);
        main.findViewById(R.id.add_card_save).performClick();
        TestSupport.waitFor("the server's refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast carries the server's refusal text, and the form stays open.
                return "The card could not be saved.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(main.getCurrentFragment() instanceof TopUpAddCardFragment);
        // The account still has its two cards, so nothing was saved.
        assertEquals(2, AppTestRunner.SERVER.account("260977000001").cards.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAnswerForTheCountryNoLongerPickedLeavesThePickedCountrysStates() throws Exception {
        final MainActivity main = openCards();
        // The state lists' answers are held back here and handed on with the first country's (US) last.
        final Api.Services real = Api.services;
        // A one-element array lets the anonymous handler count cardStates calls.
        final int[] calls = {0};
        final List<Object[]> answers = new ArrayList<>();
        Api.services = (Api.Services) Proxy.newProxyInstance(Api.Services.class.getClassLoader(),
                new Class<?>[]{Api.Services.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("cardStates")) {
                            calls[0]++;
                            // args[1] is the callback for cardStates; it is replaced by one that
                            // stores the original callback, data and response instead of
                            // delivering them.
                            final Object app = args[1];
                            args[1] = new MyCallback<Object>() {
                                @Override
                                public void success(Object data, Response response) {
                                    answers.add(new Object[]{app, data, response});
                                }
                            };
                        }
                        // Every call, held back or not, still goes to the real services, so the
                        // server is still asked.
                        return method.invoke(real, args);
                    }
                });
        try {
            click(main, R.id.topup_card_add, TopUpAddCardFragment.class);
            TestSupport.waitFor("the US states' answer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return answers.size() == 1;
                }
            });
            ((Spinner) main.findViewById(R.id.add_card_country_spinner)).setSelection(1);
            TestSupport.waitFor("Canada's answers", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until there is more than one call and every call has been answered, so
                    // all answers are captured before any is delivered.
                    return calls[0] > 1 && answers.size() == calls[0];
                }
            });
            // Moves the first country's answer to the end, so it is delivered after the later
            // country's.
            answers.add(answers.remove(0));
            for (Object[] answer : answers) {
                ((Callback<Object>) answer[0]).success(answer[1], (Response) answer[2]);
            }
            TestSupport.idle();

            Spinner states = (Spinner) main.findViewById(R.id.add_card_state_spinner);
            // The states list still holds the picked country's states, so the late answer for the
            // first country was not applied.
            assertEquals("Ontario", states.getAdapter().getItem(0).toString());
            assertEquals(main.getString(R.string.topup_card_states_ca), text(main, R.id.add_card_state_spinner_title));
        } finally {
            // Api.services is static and shared by later tests, so it is restored whether or not
            // the test passes.
            Api.services = real;
        }
    }

    @Test
    public void deletedCardIsGoneAfterConfirming() throws Exception {
        MainActivity main = openCards();
        ListView cards = (ListView) main.findViewById(R.id.topup_card_list);
        // The remove button is tapped on a fresh view of row 0; idle lets the confirm dialog show
        // before it is read.
        View row = cards.getAdapter().getView(0, null, cards);
        row.findViewById(R.id.item_card_remove).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        waitForCards(main, 1);
        List<?> left = AppTestRunner.SERVER.account("260977000001").cards;
        assertEquals(1, left.size());
        // The card left has id 2, so the card removed from row 0 was a different one.
        assertEquals(2, json(left.get(0)).get("id").getAsLong());
    }

    @Test
    public void mobileMoneyPaymentIsRecordedAndAdded() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.TOP_UP);
        click(main, R.id.topup_mobile_money_method, PaymentFragment.class);
        type(main, R.id.payment_amount_edit, "30");
        type(main, R.id.payment_number_edit, "0971234567");
        click(main, R.id.payment_confirm, SuccessFragment.class);
        waitForResult(main);

        assertEquals(main.getString(R.string.success_title_payment), text(main, R.id.success_title));
        SelfcareServer.Account account = AppTestRunner.SERVER.account("260971234567");
        // The balance rose from 150 to 180 by the 30 paid.
        assertEquals(180f, account.balance, 0.001f);
        assertEquals("topup_mobile", last(account.payments).get("usedFor").getAsString());
    }

    @Test
    public void cardFullScreenHandsItsRequestToTheSuccessScreen() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        // No menu reaches this screen in this build; a screen opens it as any other.
        EventBus.getDefault().post(new ChangeFragmentEvent(new TopUpCardFullFragment()));
        waitForScreen(main, TopUpCardFullFragment.class);
        type(main, R.id.topup_card_name_edit, "Mwila Banda");
        type(main, R.id.topup_card_phone_edit, "+260971234567");
        type(main, R.id.topup_card_amount_edit, "15");
        click(main, R.id.topup_card_amount_next, SuccessFragment.class);
        waitForResult(main);

        // The balance rose from 150 to 165 by the 15 typed.
        assertEquals(165f, AppTestRunner.SERVER.account("260971234567").balance, 0.001f);
    }

    // ---- helpers (also used by TransferCreditTest) ----

    /** Test account's saved cards, reached from the drawer's Top up. */
    private static MainActivity openCards() throws Exception {
        // A test account with two saved cards; the amount 10 only gets past the amount screen.
        MainActivity main = TestSupport.login("977000001");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.TOP_UP);
        click(main, R.id.topup_card_method, TopUpCardAmountFragment.class);
        type(main, R.id.topup_card_amount_edit, "10");
        click(main, R.id.topup_card_amount_next, TopUpCardsFragment.class);
        waitForCards(main, 2);
        return main;
    }

    private static void fillCard(MainActivity main) {
        // The number ends in "1111", which addedCardIsKeptAndListed finds on the server.
        type(main, R.id.add_card_number, "5555444433331111");
        type(main, R.id.add_card_cvv, "123");
        type(main, R.id.add_card_valid_month, "05");
        type(main, R.id.add_card_valid_year, "30");
        type(main, R.id.add_card_name, "Chanda");
        type(main, R.id.add_card_surname, "Phiri");
        type(main, R.id.add_card_email, "chanda.phiri@example.com");
        type(main, R.id.add_card_address_1, "Cairo Road 1");
        type(main, R.id.add_card_city, "Lusaka");
        type(main, R.id.add_card_postal_code, "10101");
    }

    static void waitForScreen(final MainActivity main, final Class<?> screen) throws Exception {
        TestSupport.waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isResumed also requires the fragment to be running, so a committed but not yet
                // resumed screen keeps it waiting.
                return screen.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().isResumed();
            }
        });
    }

    /**
     * Fails by timeout in waitFor if the tap leads anywhere other than next.
     */
    static void click(MainActivity main, int id, Class<?> next) throws Exception {
        main.findViewById(id).performClick();
        waitForScreen(main, next);
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    static String text(MainActivity main, int id) {
        // Throws if the id is missing from the current layout or is not a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits until SuccessFragment shows the result of its call. */
    static void waitForResult(final MainActivity main) throws Exception {
        TestSupport.waitFor("the payment's result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The close button becomes visible when the call's result is shown; the condition
                // only reads visibility.
                return main.findViewById(R.id.success_close).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static ListView waitForCards(final MainActivity main, final int count) throws Exception {
        TestSupport.waitFor(count + " cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list may not exist yet, or may have no adapter, while the cards screen is
                // still being built; both cases keep waiting.
                ListView cards = (ListView) main.findViewById(R.id.topup_card_list);
                return cards != null && cards.getAdapter() != null && cards.getAdapter().getCount() == count;
            }
        });
        return (ListView) main.findViewById(R.id.topup_card_list);
    }

    private static void pick(ListView list, int position) {
        // The row view is built fresh from the adapter; the item id passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The last row of one of the server's lists. */
    static JsonObject last(List<?> rows) {
        // Fails with an assertion instead of an index error when the server list is empty.
        assertFalse(rows.isEmpty());
        return json(rows.get(rows.size() - 1));
    }

    /** A JSON object of the server, read with this side's Gson (the server has its own). */
    static JsonObject json(Object serverJson) {
        // Reparses the server object's text, so it has to be a JSON object or getAsJsonObject
        // throws.
        return new JsonParser().parse(serverJson.toString()).getAsJsonObject();
    }
}
