/*
 * Sends screen views and events through the single tracker from VodafoneApp.getInstance(). Screen
 * tracking sets the tracker's screen name and then sends a screen-view hit. Events go through
 * sendEvent with a fixed category and action and an optional label. The screen name stays set on
 * the shared tracker, so hits sent later carry the last screen tracked.
 */
package lt.selsalix.vodafonezambia.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.VodafoneApp;

/**
 * Screen views and user actions sent to the app's analytics tracker. The screen names are what
 * the fragments return from getTrackScreenName.
 */
public class TrackerUtils {
    /**
     * Names for the two activities, passed to trackActivityScreen.
     */
    public static final String MAIN_ACTIVITY = "Main";
    public static final String AUTH_ACTIVITY = "Login";

    /**
     * Screen names are sent as-is; renaming one splits that screen's data in reports between the
     * old and the new name.
     */
    public static final String FRAGMENT_ALL_CONTACTS = "All contacts";
    public static final String FRAGMENT_ALL_PLANS = "All plans";
    public static final String FRAGMENT_BOOK_APPOINTMENT = "Book appointment";
    public static final String FRAGMENT_BOOK_CONFIRM = "Book appointment confirm";
    public static final String FRAGMENT_HELP = "Help";
    public static final String FRAGMENT_HISTORY = "History";
    public static final String FRAGMENT_HOME = "Home";
    public static final String FRAGMENT_OFFER = "Offer";
    public static final String FRAGMENT_OFFER_LIST = "Offer list";
    public static final String FRAGMENT_PAYMENT_HISTORY = "Payment history";
    public static final String FRAGMENT_PLAN_LIST = "Plan list";
    public static final String FRAGMENT_PROFILE = "Profile";
    public static final String FRAGMENT_STORE_FINDER = "Store finder";
    public static final String FRAGMENT_SUCCESS = "Success";
    public static final String FRAGMENT_TOPUP_ADD_CARD = "Top up add card";
    public static final String FRAGMENT_TOPUP_CARDS = "Top up cards";
    public static final String FRAGMENT_TOPUP_CARD_AMOUNT = "Top up card amount";
    public static final String FRAGMENT_TOPUP_CHOOSE = "Top up choose";
    public static final String FRAGMENT_TOPUP_CODE = "Top up code";
    public static final String FRAGMENT_TOPUP_MOBILE = "Top up mobile";
    public static final String FRAGMENT_TRANSFER_CREDIT = "Transfer credit";
    public static final String FRAGMENT_USAGE_CHOOSE = "Usage history choose";
    public static final String FRAGMENT_USAGE_HISTORY = "Usage history";
    public static final String FRAGMENT_FEEDBACK = "Feedback";
    public static final String FRAGMENT_INVITE_FRIENDS = "Invite friends";
    public static final String FRAGMENT_SETTINGS = "Settings";
    public static final String FRAGMENT_SPEED_CONTROL = "Speed control";
    public static final String FRAGMENT_TUTORIAL = "Tutorial";

    /**
     * Event categories; the action strings are written inline in each event method.
     */
    private static final String CATEGORY_HELP = "Help";
    private static final String CATEGORY_ACCOUNT = "Account";
    private static final String CATEGORY_TOPUP = "Top up";

    public static void trackActivityScreen(Activity activity, String screenName) {
        trackScreen(screenName);
    }

    public static void trackBaseFragmentScreen(BaseFragment fragment) {
        // Reads the name on every call, so a fragment that changes its name is tracked under the
        // new one.
        trackScreen(fragment.getTrackScreenName());
    }

    /**
     * position is the index of the opened question in the FAQ list.
     */
    public static void eventHelpAnswer(Context context, int position) {
        // The position is sent as the event label; for example, position 2 gives the label "2" in
        // category Help with action Answer.
        sendEvent(CATEGORY_HELP, "Answer", String.valueOf(position));
    }

    public static void eventHelpCall(Context context) {
        // Events without detail pass a null label.
        sendEvent(CATEGORY_HELP, "Call", null);
    }

    public static void eventHelpChat(Context context) {
        sendEvent(CATEGORY_HELP, "Chat", null);
    }

    public static void eventHelpMessenger(Context context) {
        sendEvent(CATEGORY_HELP, "Messenger", null);
    }

    public static void eventLogin(Context context) {
        // Login, Logout, Resend code and Switch number all share the Account category and differ
        // only by action.
        sendEvent(CATEGORY_ACCOUNT, "Login", null);
    }

    public static void eventLogout(Context context) {
        sendEvent(CATEGORY_ACCOUNT, "Logout", null);
    }

    public static void eventResendCode(Context context) {
        sendEvent(CATEGORY_ACCOUNT, "Resend code", null);
    }

    public static void eventSwitchNumber(Context context) {
        sendEvent(CATEGORY_ACCOUNT, "Switch number", null);
    }

    public static void eventTopupAddCard(Context context) {
        sendEvent(CATEGORY_TOPUP, "Add card", null);
    }

    private static void trackScreen(String screenName) {
        // The screen name and the hit go to the same tracker, and setting the name first is what
        // tags this screen view.
        Tracker tracker = VodafoneApp.getInstance().getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private static void sendEvent(String category, String action, String label) {
        // A new builder is made for each event, so no category, action or label carries over from
        // one event to the next.
        VodafoneApp.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
