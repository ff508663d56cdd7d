/*
 * Runs the transfer-credit screens in Robolectric against AppTestRunner.SERVER, whose balances and
 * recorded transfers are read back after the UI steps. Each test logs in through TestSupport,
 * opens the drawer item, then moves screen by screen, clicking and waiting for the expected
 * fragment before touching its views. PhoneContacts answers the phone's contact queries with one
 * fixed person, and tapFirstRow waits for a list to lay out a row before tapping it.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.fragments.AllContactsFragment;
import lt.selsalix.vodafonezambia.fragments.SuccessFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpChooseFragment;
import lt.selsalix.vodafonezambia.fragments.TransferCreditFragment;
import lt.selsalix.vodafonezambia.fragments.TransferToContactFragment;
import lt.selsalix.vodafonezambia.models.Contact;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import selfcare.server.SelfcareServer;

/**
 * Transfer credit (drawer): saved contacts, adding one from the phone's contacts or by number, the
 * transfer screen's amount, the transfer carried out by SuccessFragment, and the history tab.
 */
@RunWith(AppTestRunner.class)
public class TransferCreditTest {

    /** The phone's contacts: one person with one number. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returning true tells Android the provider loaded, so queries are routed to it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets this same single row whatever the uri, selection or sort;
            // RowBuilder.add(column, value) skips columns not in the projection, so the app's own
            // projection decides which of the four values it sees.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 1);
            row.add(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
            row.add(ContactsContract.Contacts.DISPLAY_NAME, "Chanda Phiri");
            row.add(ContactsContract.CommonDataKinds.Phone.NUMBER, "+260 977 000 001");
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert, delete and update change nothing and report null or 0
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void transferToAPhoneContactMovesTheCreditAndShowsInHistory() throws Exception {
        // Registered under the contacts authority before login, so the app's contact queries reach
        // PhoneContacts instead of an empty store.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // On the server this user is 260971234567, the same number with the country code, as the
        // balance checks below show.
        final MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.TRANSFER_CREDIT);
        TopUpTest.click(main, R.id.top_contacts_add, AllContactsFragment.class);

        // The user allows reading the contacts; Android answers the activity.
        assertEquals(Manifest.permission.READ_CONTACTS,
                TestSupport.answerPermissionRequest(main, PackageManager.PERMISSION_GRANTED).requestedPermissions[0]);
        // The only phone contact is the first row; tapping it makes it the one saved contact shown
        // on TransferCreditFragment.
        tapFirstRow(main, R.id.all_contacts_recycler);
        waitForScreen(main, TransferCreditFragment.class);

        tapFirstRow(main, R.id.top_contacts_recycler);
        waitForScreen(main, TransferToContactFragment.class);
        ((SeekBar) main.findViewById(R.id.transfer_to_contact_amount_bar)).setProgress(3);
        TopUpTest.click(main, R.id.transfer_to_contact_confirm, SuccessFragment.class);
        TopUpTest.waitForResult(main);

        // The sender goes from 150 to 130 and the recipient from 40 to 60, the balances the third
        // test finds untouched after a refusal, so exactly 20 moved.
        assertEquals(130f, AppTestRunner.SERVER.account("260971234567").balance, 0.001f);
        // The phone's "+260 977 000 001" is credited as 260977000001, without the plus and spaces.
        assertEquals(60f, AppTestRunner.SERVER.account("260977000001").balance, 0.001f);
        TopUpTest.click(main, R.id.success_close, TransferCreditFragment.class);
        main.findViewById(R.id.transfer_tab_history).performClick();
        TestSupport.waitFor("the transfer in history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView history = (RecyclerView) main.findViewById(R.id.transfer_history_list_recycler);
                // Exactly one history row is expected; findViewById returns the first
                // item_transfer_number match, which is that row's.
                return history.getChildCount() == 1 && "260977000001".equals(
                        TopUpTest.text(main, R.id.item_transfer_number));
            }
        });
        // Formatted with the app's own formatPrice, so the check does not depend on currency
        // layout.
        assertEquals(BasicUtils.formatPrice(20f, false, main), TopUpTest.text(main, R.id.item_transfer_money));
    }

    @Test
    public void emptyNumberShowsTheErrorAndATypedOneIsSaved() throws Exception {
        // Granted up front, so, unlike the first test, no permission request is answered here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.TRANSFER_CREDIT);
        TopUpTest.click(main, R.id.top_contacts_add, AllContactsFragment.class);

        // Add with the field still empty must show the error toast and stay on
        // AllContactsFragment.
        main.findViewById(R.id.all_contacts_button_add).performClick();
        TestSupport.idle();
        assertEquals(main.getString(R.string.error_enter_contact_number), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof AllContactsFragment);

        TopUpTest.type(main, R.id.all_contacts_edit, "0977000001");
        TopUpTest.click(main, R.id.all_contacts_button_add, TransferCreditFragment.class);
        TestSupport.waitFor("the contact in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.top_contacts_recycler)).getChildCount() == 1;
            }
        });
        assertEquals("0977000001", TopUpTest.text(main, R.id.item_contact_number));
        // The typed form is kept as entered, leading 0 included, and the contact is stored under
        // the logged-in number.
        assertEquals("0977000001", Contact.getForNumber(PrefsUtils.getCurrentMsisdn(main)).get(0).getNumber());
    }

    @Test
    public void amountRunsFromMinToMaxAndMoreThanTheBalanceIsRefused() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        // Saved straight through the ORM for the logged-in number, so the list has one row without
        // going through the contacts screen.
        Contact saved = new Contact("260977000001");
        saved.setWhichContactNumber(PrefsUtils.getCurrentMsisdn(main));
        saved.save();
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.TRANSFER_CREDIT);
        tapFirstRow(main, R.id.top_contacts_recycler);
        waitForScreen(main, TransferToContactFragment.class);

        SeekBar bar = (SeekBar) main.findViewById(R.id.transfer_to_contact_amount_bar);
        // Progress 0 shows the minimum; each step adds TRANSFER_CREDIT_STEP, and the bar's maximum
        // shows the maximum amount.
        assertEquals(amount(main, BuildConfig.MIN_TRANSFER_CREDIT_AMOUNT), TopUpTest.text(main, R.id.transfer_to_contact_amount));
        bar.setProgress(1);
        assertEquals(amount(main, BuildConfig.MIN_TRANSFER_CREDIT_AMOUNT + BuildConfig.TRANSFER_CREDIT_STEP),
                TopUpTest.text(main, R.id.transfer_to_contact_amount));
        bar.setProgress(bar.getMax());
        assertEquals(amount(main, BuildConfig.MAX_TRANSFER_CREDIT_AMOUNT), TopUpTest.text(main, R.id.transfer_to_contact_amount));

        // 2000 is more than the 150 on the account: refused, and Top up opens.
        main.findViewById(R.id.transfer_to_contact_confirm).performClick();
        waitForScreen(main, TopUpChooseFragment.class);
        // Neither balance changed and no transfer was recorded on the server.
        SelfcareServer.Account me = AppTestRunner.SERVER.account("260971234567");
        assertEquals(150f, me.balance, 0.001f);
        assertTrue(me.transfers.isEmpty());
        assertEquals(40f, AppTestRunner.SERVER.account("260977000001").balance, 0.001f);
    }

    @Test
    public void numbersOfTheExcludedRangeHaveNoTransferInTheDrawer() throws Exception {
        MainActivity main = TestSupport.login("955000001");
        ListView rows = (ListView) main.findViewById(R.id.drawer_main);
        // A non-empty drawer keeps the loop below from passing with nothing checked.
        assertTrue(rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertFalse(rows.getAdapter().getItem(i) == DrawerUtils.Menu.TRANSFER_CREDIT);
        }
    }

    private static String amount(MainActivity main, int amount) {
        // Formats whole amounts the way the transfer screen shows them, with the same false flag
        // as the history check.
        return BasicUtils.formatPrice(amount, false, main);
    }

    private static void waitForScreen(MainActivity main, Class<?> screen) throws Exception {
        TopUpTest.waitForScreen(main, screen);
    }

    /** Waits for the list's first row to be laid out and taps it. */
    private static void tapFirstRow(final MainActivity main, final int listId) throws Exception {
        // The list can be missing while its fragment is still being attached, hence the null check
        // before counting rows.
        TestSupport.waitFor("a row in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(listId);
                return list != null && list.getChildCount() > 0;
            }
        });
        ((RecyclerView) main.findViewById(listId)).getChildAt(0).performClick();
    }
}
