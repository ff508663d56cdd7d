/*
 * Drives a logged-in MainActivity through the payment and usage history screens under Robolectric,
 * with AppTestRunner.SERVER supplying the account's balance, payments, usage rows and reports.
 * Each test logs in through TestSupport and reaches a screen in one of three ways: the drawer, a
 * Home view, or a ChangeFragmentEvent posted on the default EventBus. It then polls with
 * TestSupport.waitFor until that screen is resumed or its list is filled. Lists are read by
 * binding every adapter position into fresh row views and reducing each row to a short string, so
 * assertions compare plain lists. Report tests settle storage permission, wait for the file in the
 * public Downloads directory, then check its content, the directory listing or the view Intent.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.event.ChangeFragmentEvent;
import lt.selsalix.vodafonezambia.fragments.HistoryFragment;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.LegacyHistoryChooseFragment;
import lt.selsalix.vodafonezambia.fragments.LegacyHistoryFragment;
import lt.selsalix.vodafonezambia.fragments.PaymentHistoryFragment;
import lt.selsalix.vodafonezambia.fragments.PaymentHistoryWithPanelFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpChooseFragment;
import lt.selsalix.vodafonezambia.fragments.UsageHistoryFragment;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;

import selfcare.server.SelfcareServer;

/**
 * Payment history (drawer and Home's balance panel) and usage history (drawer -> category chooser
 * -> list with day headers -> report download).
 */
@RunWith(AppTestRunner.class)
public class HistoryTest {
    /**
     * The server account behind login("971234567"). Each test logs in with those nine digits, then
     * reads or edits the account under this full number.
     */
    private static final String MSISDN = "260971234567";

    @Test
    public void paymentHistoryFromTheDrawerShowsProfileBalanceAndPaymentsAndTopUpOpensTopUp() throws Exception {
        final MainActivity main = TestSupport.login("971234567");
        // Set only after login and before the screen opens, so the panel can show 321.50 only by
        // reading the account again once the screen is up.
        AppTestRunner.SERVER.account(MSISDN).balance = 321.5f;
        PaymentHistoryWithPanelFragment history = TestSupport.openFromDrawer(main, DrawerUtils.Menu.PAYMENT_HISTORY_WITH_PANEL);

        final TextView balance = (TextView) history.getView().findViewById(R.id.payment_history_current_balance);
        TestSupport.waitFor("the balance from profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The price format puts the currency code first and keeps two decimals, so 321.5
                // is shown as "ZMW 321.50".
                return balance.getText().toString().equals("ZMW 321.50");
            }
        });
        final RecyclerView list = (RecyclerView) history.getView().findViewById(R.id.history_list);
        // Waits for exactly the three seeded payments; reading earlier could see an adapter that
        // is still empty.
        waitForRows(list, 3);
        // Newest first: yesterday's card top-up, the purchase, the voucher.
        assertEquals(Arrays.asList("Split payment ZMW 50", "Purchase ZMW -25", "Split payment ZMW 100"), paymentRows(list));

        // The button under the balance panel leads to the top-up chooser.
        history.getView().findViewById(R.id.payment_history_button).performClick();
        waitForScreen(main, TopUpChooseFragment.class);
    }

    @Test
    public void paymentHistoryFromHomeWithoutPaymentsIsEmptyAndThePanelGoesHome() throws Exception {
        // Cleared before login, so the screen's first history call already returns an empty list.
        AppTestRunner.SERVER.account(MSISDN).payments.clear();
        MainActivity main = TestSupport.login("971234567");
        HomeFragment home = waitForScreen(main, HomeFragment.class);
        // The balance panel on Home is a second way into the same history screen as the drawer
        // entry.
        home.getView().findViewById(R.id.current_balance_container).performClick();
        final PaymentHistoryWithPanelFragment history = waitForScreen(main, PaymentHistoryWithPanelFragment.class);

        // An empty answer adds no rows, so the list cannot show that loading ended. The wait
        // watches the progress bar leaving VISIBLE instead, and both GONE and INVISIBLE count.
        final View progress = history.getView().findViewById(R.id.progress_bar);
        TestSupport.waitFor("the payment history call", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
        // Checked only after loading ends, so zero means the server sent no payments, not that the
        // call is still pending.
        assertEquals(0, ((RecyclerView) history.getView().findViewById(R.id.history_list)).getAdapter().getItemCount());

        // Tapping the top panel returns to Home.
        history.getView().findViewById(R.id.top_panel).performClick();
        waitForScreen(main, HomeFragment.class);
    }

    @Test
    public void usageHistoryListsEachCategoryWithItsUnits() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.USAGE_HISTORY);

        // The seed's rows of each category, newest first (number, amount in the category's unit).
        List<String> voice = usageRows(main, R.id.usageChooseVoice, "Calls");
        // Voice amounts are whole minutes with a "min" suffix. items() drops the day headers and
        // the download row, so only the entries are compared, newest first.
        assertEquals(Arrays.asList("260962223344 5min", "260975556677 12min", "260962223344 3min"), items(voice));
        // The next usageRows looks the chooser row up on the activity, so the chooser must be the
        // resumed screen again before the tap.
        main.onBackPressed();
        waitForScreen(main, LegacyHistoryChooseFragment.class);

        List<String> data = usageRows(main, R.id.usageChooseData, "Data");
        // Data amounts keep two decimals and the MB suffix.
        assertEquals(Arrays.asList("internet 120.50MB", "internet 350.25MB", "internet 80.00MB"), items(data));
        main.onBackPressed();
        waitForScreen(main, LegacyHistoryChooseFragment.class);

        List<String> sms = usageRows(main, R.id.usageChooseSms, "SMS");
        // Only two SMS entries are seeded, and both carry the "SMS" suffix.
        assertEquals(Arrays.asList("260962223344 1SMS", "260975556677 2SMS"), items(sms));
        // A day header first, the download row last.
        assertTrue(sms.get(0).startsWith("day "));
        assertEquals("download", sms.get(sms.size() - 1));
    }

    @Test
    public void usageRowsGetOneHeaderPerDay() throws Exception {
        // Days are counted back from the current date, so the expected headers follow whatever day
        // the test runs on.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -3);
        // Two calls fall on the same day, one in the morning and one in the evening. at() keeps
        // the date and sets only the clock time.
        long dayOneMorning = at(day, 9, 10);
        long dayOneEvening = at(day, 21, 40);
        day.add(Calendar.DAY_OF_YEAR, -1);
        long dayBefore = at(day, 12, 0);
        // The rows are given out of order (morning, day before, evening). The expected list
        // therefore proves the screen sorts newest first, both across days and within a day.
        setUsage(MSISDN,
                "{\"type\": \"VOICE\", \"number\": \"260962223344\", \"timestamp\": " + dayOneMorning + ", \"amount\": 4}",
                "{\"type\": \"VOICE\", \"number\": \"260975556677\", \"timestamp\": " + dayBefore + ", \"amount\": 6}",
                "{\"type\": \"VOICE\", \"number\": \"260975556677\", \"timestamp\": " + dayOneEvening + ", \"amount\": 2}");

        MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.USAGE_HISTORY);
        List<String> rows = usageRows(main, R.id.usageChooseVoice, "Calls");

        // Headers use the app's own date format, so the expectation follows its pattern and the
        // default time zone.
        String dayOne = VodafoneApp.getInstance().getDateFormat().format(dayOneMorning);
        String dayTwo = VodafoneApp.getInstance().getDateFormat().format(dayBefore);
        // Each calendar day gets one header. The two calls of day one share a header with the
        // evening call first, and the older day follows.
        assertEquals(Arrays.asList("day " + dayOne, "260975556677 2min", "260962223344 4min",
                "day " + dayTwo, "260975556677 6min", "download"), rows);
    }

    @Test
    public void usageAmountsFollowTheCategorysUnit() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Data comes in megabytes (USAGE_HISTORY_UNIT): two decimals, gigabytes from 1024 up.
        assertEquals(DataUnit.MEGABYTES, BuildConfig.USAGE_HISTORY_UNIT);
        // 1023.5 stays in MB. From 1024 the value is divided by 1024 and shown in GB, so 2560
        // gives 2.50GB.
        assertEquals("1023.50MB", BasicUtils.formatUsageHistory(1023.5f, Categories.DATA, context));
        assertEquals("1.00GB", BasicUtils.formatUsageHistory(1024f, Categories.DATA, context));
        assertEquals("2.50GB", BasicUtils.formatUsageHistory(2560f, Categories.DATA, context));
        // Minutes and messages: whole numbers.
        assertEquals("13min", BasicUtils.formatUsageHistory(12.6f, Categories.VOICE, context));
        // SMS counts have no unit step: 2048 stays "2048SMS", unlike data's change at 1024.
        assertEquals("2048SMS", BasicUtils.formatUsageHistory(2048f, Categories.SMS, context));
    }

    @Test
    public void downloadRowSavesTheServersReportIntoDownloadsAndOpensIt() throws Exception {
        // Granted before the tap, so this test never has to answer a permission request the way
        // allowStorageWithNoViewer does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.USAGE_HISTORY);
        // Only opens the data list; its rows are not needed here, just the list and its download
        // row.
        usageRows(main, R.id.usageChooseData, "Data");

        // downloadRow returns a freshly bound copy of the last row. The click runs whatever
        // listener the adapter attached to the XLS button.
        downloadRow((RecyclerView) main.findViewById(R.id.usage_history_recycler))
                .findViewById(R.id.item_usage_download_xls).performClick();
        // The file name is built from the lower-case category and the account number, with the
        // extension of the tapped button.
        File report = waitForReport("usage-data-260971234567.xls");
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // The report is semicolon-separated text whose first line holds the report title, the
        // number and the category.
        assertTrue(text, text.startsWith("Usage history;260971234567;DATA\n"));
        // The three seeded data rows plus two other lines. split drops trailing empty strings, so
        // a final newline adds no line.
        assertEquals(2 + 3, text.split("\n").length);
        // In the file the amount is a bare number, 350.25, without the MB suffix the list shows.
        assertTrue(text, text.contains(";internet;350.25;"));

        // After saving, the app starts an ACTION_VIEW on the file's Uri with the spreadsheet MIME
        // type checked below.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(report), view.getData());
        assertEquals("application/vnd.ms-excel", view.getType());
    }

    /** Not in this build's drawer: the pager of payments and usage, opened as any screen is. */
    @Test
    public void historyPagerListsPaymentsAndUsageAndDownloadsTheSameWay() throws Exception {
        // Granted up front, as in the drawer download test, so the PDF save needs no permission
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = TestSupport.login("971234567");
        // HistoryFragment has no drawer entry, so it is shown by posting the same
        // ChangeFragmentEvent other screen changes use.
        EventBus.getDefault().post(new ChangeFragmentEvent(new HistoryFragment()));
        final HistoryFragment pager = waitForScreen(main, HistoryFragment.class);
        // The pager holds its pages as child fragments, and page() skips any page without a view.
        // Both pages must therefore be created and laid out before their lists are read.
        TestSupport.waitFor("both pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(pager, PaymentHistoryFragment.class) != null && page(pager, UsageHistoryFragment.class) != null;
            }
        });

        RecyclerView payments = (RecyclerView) page(pager, PaymentHistoryFragment.class).getView().findViewById(R.id.history_list);
        waitForRows(payments, 3);
        // Index 1 is the middle of the three payments, the purchase, in the same newest-first
        // order as the drawer screen.
        assertEquals("Purchase ZMW -25", paymentRows(payments).get(1));

        // The usage tab switches pages, and the usage page is looked up through page() only after
        // the click.
        pager.getView().findViewById(R.id.history_tab_usage).performClick();
        RecyclerView usage = (RecyclerView) page(pager, UsageHistoryFragment.class).getView().findViewById(R.id.usage_history_recycler);
        // Data by default: three rows over two or three days, a header first and the download row last.
        List<String> rows = rows(usage);
        assertEquals(Arrays.asList("internet 120.50MB", "internet 350.25MB", "internet 80.00MB"), items(rows));
        assertTrue(rows.get(0).startsWith("day "));
        assertEquals("download", rows.get(rows.size() - 1));

        // The PDF button sits on the same download row as the XLS button.
        downloadRow(usage).findViewById(R.id.item_usage_download_pdf).performClick();
        File report = waitForReport("usage-data-260971234567.pdf");
        // A PDF file begins with the "%PDF" signature, so this shows a PDF was written and not
        // just any bytes.
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).startsWith("%PDF"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(report), view.getData());
    }

    @Test
    public void usageListIsRestoredUnderATurkishDeviceLocale() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.USAGE_HISTORY);
        usageRows(main, R.id.usageChooseData, "Data");

        // A rotation on a Turkish device: the screens are restored while its locale is the default.
        Locale.setDefault(new Locale("tr", "TR"));
        // The restore runs under the Turkish locale; the test passes if Home comes back without an
        // exception.
        try {
            // The restored MainActivity starts again from Home, as it always does.
            waitForScreen(TestSupport.restore(main), HomeFragment.class);
        } finally {
            // Reset in finally so a failing restore never leaves the Turkish locale in place for
            // the tests that follow.
            Locale.setDefault(Locale.ENGLISH);
        }
    }

    /** The chooser's calls-and-SMS row (hidden in this build) lists calls; its report is the calls' one. */
    @Test
    public void callsAndSmsReportIsTheCallsOneAndStaysWhenNoAppOpensIt() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        TestSupport.openFromDrawer(main, DrawerUtils.Menu.USAGE_HISTORY);
        // The calls-and-SMS choice lists as many entries as the calls list, three.
        assertEquals(3, items(usageRows(main, R.id.usageChooseVoiceSms, "Calls and SMS")).size());

        downloadRow((RecyclerView) main.findViewById(R.id.usage_history_recycler))
                .findViewById(R.id.item_usage_download_xls).performClick();
        // The listing holds exactly the voice report, so this choice saves under the voice
        // category. The file stays even though no app could open it.
        assertEquals("[usage-voice-260971234567.xls]", allowStorageWithNoViewer(main));
    }

    /** The pager's usage page, opened alone on calls and SMS as the chooser opens its list. */
    @Test
    public void usagePageOnCallsAndSmsDownloadsTheCallsReportAndKeepsItWhenNoAppOpensIt() throws Exception {
        MainActivity main = TestSupport.login("971234567");
        // The category is set before the event is posted, so the page has it by the time it is
        // shown.
        UsageHistoryFragment page = new UsageHistoryFragment();
        page.setCategory(Categories.VOICESMS);
        EventBus.getDefault().post(new ChangeFragmentEvent(page));
        RecyclerView list = (RecyclerView) waitForScreen(main, UsageHistoryFragment.class).getView()
                .findViewById(R.id.usage_history_recycler);
        // The same three entries as the chooser's calls-and-SMS list.
        assertEquals(3, items(rows(list)).size());

        downloadRow(list).findViewById(R.id.item_usage_download_pdf).performClick();
        // The PDF button also saves under the voice name, with the .pdf extension.
        assertEquals("[usage-voice-260971234567.pdf]", allowStorageWithNoViewer(main));
    }

    // ---- helpers ----

    /** Taps a chooser row, waits for its list and returns its rows. */
    private static List<String> usageRows(MainActivity main, int choice, String title) throws Exception {
        // choice is a chooser view id. The title is matched by containment, so "Calls" would also
        // match a longer title.
        main.findViewById(choice).performClick();
        // Every category opens the same LegacyHistoryFragment, told apart here only by its title.
        LegacyHistoryFragment history = waitForScreen(main, LegacyHistoryFragment.class);
        assertTrue(((TextView) history.getView().findViewById(R.id.usage_history_title)).getText().toString().contains(title));
        return rows((RecyclerView) history.getView().findViewById(R.id.usage_history_recycler));
    }

    /** Waits for a usage list to fill and returns its rows: "day <date>", "<number> <amount>", "download". */
    private static List<String> rows(final RecyclerView list) throws Exception {
        // A non-empty adapter counts as loaded; headers and the download row count toward that.
        TestSupport.waitFor("the usage list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        List<String> rows = new ArrayList<>();
        // Row kinds are told apart by the child views they contain, and the download row is
        // spotted by its PDF button.
        for (View row : bind(list)) {
            if (row.findViewById(R.id.item_usage_header_date) != null) {
                rows.add("day " + text(row, R.id.item_usage_header_date));
            } else if (row.findViewById(R.id.item_usage_download_pdf) != null) {
                rows.add("download");
            } else {
                // Entry rows become "number amount", for example "internet 120.50MB".
                rows.add(text(row, R.id.item_usage_number) + " " + text(row, R.id.item_usage_amount));
            }
        }
        return rows;
    }

    /** The usage list's last row, as drawn. */
    private static View downloadRow(RecyclerView list) {
        // Binds the whole list and takes the last row, which the tests above show is always the
        // download row.
        List<View> rows = bind(list);
        return rows.get(rows.size() - 1);
    }

    private static File waitForReport(String name) throws Exception {
        // The path is fixed by the file name, so the wait only watches that one file.
        final File report = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        TestSupport.waitFor(name + " in Downloads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // length() is 0 for a file that does not exist, so this waits until the file
                // exists with at least one byte.
                return report.length() > 0;
            }
        });
        return report;
    }

    /** Waits for the report's storage permission request, allows it with no app to open the report and lists Downloads. */
    private static String allowStorageWithNoViewer(final MainActivity main) throws Exception {
        // The tap first asks for storage permission, and the wait ends as soon as any permission
        // has been requested.
        TestSupport.waitFor("the storage permission request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).getLastRequestedPermission() != null;
            }
        });
        // With checkActivities(true), Robolectric fails a startActivity that no registered
        // activity matches, so the view Intent acts as if no app can open the report.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Granting after that switch means both the save and the failed view run with it on.
        TestSupport.answerPermissionRequest(main, PackageManager.PERMISSION_GRANTED);
        // Returns the directory listing as "[name, ...]", so the caller's string comparison also
        // proves no other file is there.
        return Arrays.toString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list());
    }

    /** A page of the history pager once it is shown. */
    private static Fragment page(HistoryFragment pager, Class<? extends Fragment> type) {
        // Child fragments without a view are skipped, so null means the page is not created or not
        // yet laid out.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
        }
        return null;
    }

    private static List<String> items(List<String> rows) {
        List<String> items = new ArrayList<>();
        for (String row : rows) {
            // Keeps only entry rows, dropping "day ..." headers and "download".
            if (!row.startsWith("day ") && !row.equals("download")) items.add(row);
        }
        return items;
    }

    private static List<String> paymentRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (View row : bind(list)) {
            // Each payment row becomes "title price", for example "Purchase ZMW -25".
            rows.add(text(row, R.id.item_payment_history_title) + " " + text(row, R.id.item_payment_history_price));
        }
        return rows;
    }

    /** Every row of the list as its adapter draws it, whether on screen or not. */
    static List<View> bind(RecyclerView list) {
        // Creates and binds a new holder for every position instead of reading the RecyclerView's
        // children. Rows that are scrolled off or never laid out are included, and the holders are
        // never attached to the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type at each position picks the layout, so headers, entries and the
            // download row each get their own views.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static void waitForRows(final RecyclerView list, final int count) throws Exception {
        TestSupport.waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null while the screen loads. The count must match
                // exactly, so extra rows keep the wait going.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    private static long at(Calendar day, int hour, int minute) {
        // Works on a clone because the caller reuses its Calendar for later days.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so 9:10 becomes exactly 9:10:00.000.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Replaces an account's usage rows in the stand-in. The rows are made with the stand-in's own
     * Gson classes (it lives outside the test's class loader).
     */
    @SuppressWarnings("unchecked")
    private static void setUsage(String msisdn, String... rows) throws Exception {
        // Everything below is called by reflection. A direct call would use the test's Gson and
        // create JsonObjects of a class the account's list does not hold.
        Class<?> parser = SelfcareServer.class.getClassLoader().loadClass("com.google.gson.JsonParser");
        Object instance = parser.getConstructor().newInstance();
        // The double cast through List<?> lets the list accept those reflected objects; generics
        // are not checked at runtime.
        List<Object> usage = (List<Object>) (List<?>) AppTestRunner.SERVER.account(msisdn).usage;
        // Clears the seeded rows so only the given ones remain, in the given order.
        usage.clear();
        for (String row : rows) {
            Object element = parser.getMethod("parse", String.class).invoke(instance, row);
            // parse returns a JsonElement, and getAsJsonObject is looked up on its runtime class,
            // which belongs to the server's loader.
            usage.add(element.getClass().getMethod("getAsJsonObject").invoke(element));
        }
    }

    static <T extends Fragment> T waitForScreen(final MainActivity main, final Class<T> screen) throws Exception {
        TestSupport.waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks must hold: a fragment being added can already be current without
                // being resumed and ready for clicks.
                return screen.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().isResumed();
            }
        });
        // Reads the current fragment again; the wait has just proved it is of the requested type.
        return screen.cast(main.getCurrentFragment());
    }

    static String text(View row, int id) {
        // Throws NullPointerException if the row lacks the view, which is why rows() checks for a
        // view before reading it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
