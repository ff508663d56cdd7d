/*
 * Builds the drawer's list of menu entries and creates the fragment for a chosen entry.
 * getActiveMenus walks every Menu constant in declaration order and keeps one only if all of these
 * hold: it is active; it is not test-only, or the account is a test account; its position is
 * allowed for non-private users; and, for Speed Control and Transfer Credit, that entry's extra
 * switch is on. Each Menu constant pairs a title string, an icon drawable and a fragment class.
 * getFragmentByMenu creates that class through reflection and tells the fragment which menu opened
 * it.
 */
package lt.selsalix.vodafonezambia.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.VodafoneApp;
import lt.selsalix.vodafonezambia.fragments.AppointmentBookFragment;
import lt.selsalix.vodafonezambia.fragments.FeedbackFragment;
import lt.selsalix.vodafonezambia.fragments.HelpFragment;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.InviteFriendsFragment;
import lt.selsalix.vodafonezambia.fragments.LegacyHistoryChooseFragment;
import lt.selsalix.vodafonezambia.fragments.LegacyOfferListFragment;
import lt.selsalix.vodafonezambia.fragments.MenuTutorialMainFragment;
import lt.selsalix.vodafonezambia.fragments.NetworkCoverageFragment;
import lt.selsalix.vodafonezambia.fragments.PaymentHistoryWithPanelFragment;
import lt.selsalix.vodafonezambia.fragments.PlansFragment;
import lt.selsalix.vodafonezambia.fragments.ProfileFragment;
import lt.selsalix.vodafonezambia.fragments.SettingsFragment;
import lt.selsalix.vodafonezambia.fragments.SpeedControlFragment;
import lt.selsalix.vodafonezambia.fragments.StoreFinderFragment;
import lt.selsalix.vodafonezambia.fragments.TopUpChooseFragment;
import lt.selsalix.vodafonezambia.fragments.TransferCreditFragment;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.models.SpeedControl;

public class DrawerUtils {

    /**
     * The result keeps the enum declaration order. A number from BuildConfig.MIN_EXCLUDED_ID to
     * MAX_EXCLUDED_ID hides Transfer Credit. A missing or non-numeric number makes parseLong throw
     * NumberFormatException, which leaves it shown.
     */
    public static List<Menu> getActiveMenus(Context context, @Nullable SpeedControl speedControl) {
        boolean isTest = PrefsUtils.isTestAccount(VodafoneApp.getInstance());

        boolean showTransferCredit = true;

        try {
            long phoneNumber = Long.parseLong(Profile.getCurrent(context).getPhoneNumber());
            // Both bounds are inclusive. Example: with bounds 100 and 199, both 100 and 199 hide
            // the entry and 200 shows it.
            if (phoneNumber >= BuildConfig.MIN_EXCLUDED_ID && phoneNumber <= BuildConfig.MAX_EXCLUDED_ID) {
                showTransferCredit = false;
            } else {
                showTransferCredit = true;
            }
        } catch (NumberFormatException nfe) {
            // do nothing
        }

        Logger.e("DrawerUtils", showTransferCredit);

        boolean showSpeedControl = false;
        // A null SpeedControl or a null flag keeps Speed Control hidden. getVisible returns a
        // boxed Boolean, so the null check also prevents an unboxing NullPointerException on the
        // assignment below.
        if (speedControl != null && speedControl.getVisible() != null) {
            Logger.e("DrawerUtils", "speedControl.getVisible(): " + speedControl.getVisible());

            showSpeedControl = speedControl.getVisible();
        }

        Logger.e("DrawerUtils", "showSpeedControl: " + showSpeedControl);

        List<Menu> activeMenus = new ArrayList<>();
        // i follows each constant's ordinal and is counted for every constant, including inactive
        // ones. Hybrid row positions therefore refer to the full enum order, not to the list being
        // built.
        int i = 0;
        for (Menu menu : Menu.values()) {
            if (menu.isActive()) {
                if (!menu.isOnlyForTest() || isTest) {
                    if (showRowForHybrid(context, i)) {
                        // Only these two entries have extra switches; every other entry that
                        // passed the filters above is added.
                        switch (menu) {
                            case SPEED_CONTROL:
                                if (showSpeedControl) {
                                    activeMenus.add(menu);
                                }
                                break;
                            case TRANSFER_CREDIT:
                                if (showTransferCredit) {
                                    activeMenus.add(menu);
                                }
                                break;
                            default:
                                activeMenus.add(menu);
                                break;
                        }
                    }
                }
            }
            i++;
        }
        return activeMenus;
    }

    /**
     * Returns shouldShow when both menus are the same constant, and false otherwise.
     */
    private static boolean specialMenuCase(Menu currentMenu, Menu specialCaseMenu, Boolean shouldShow) {
        if (currentMenu == specialCaseMenu) {
            return shouldShow;
        }
        return false;
    }

    /**
     * Private users see every row. Other users see only the rows whose enum position is listed in
     * BuildConfig.HYBRID_DRAWER_ROWS_TO_SHOW. Example: an array holding 0 and 3 keeps only HOME
     * and TOP_UP, and an empty array hides every row.
     */
    private static boolean showRowForHybrid(Context context, int position) {
        if (!PrefsUtils.isUserPrivate(context)) {
            boolean show = false;
            for (int i = 0; i < BuildConfig.HYBRID_DRAWER_ROWS_TO_SHOW.length; i++) {
                if (BuildConfig.HYBRID_DRAWER_ROWS_TO_SHOW[i] == position) {
                    show = true;
                    break;
                }
            }
            return show;
        }
        return true;
    }

    /**
     * Calls the fragment class's no-argument constructor through Class.newInstance. On
     * InstantiationException or IllegalAccessException the stack trace is printed and null is
     * returned, so callers must handle null. Exceptions thrown by the constructor itself are not
     * caught here.
     */
    public static BaseFragment getFragmentByMenu(Menu menu) {
        BaseFragment result = null;
        try {
            result = (BaseFragment) menu.getFragment().newInstance();
            result.setMenu(menu);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Declaration order sets both the drawer order and the positions used by the hybrid row
     * filter, so inserting or moving a constant changes which rows non-private users see.
     */
    public enum Menu {
        HOME(
                R.string.menu_home,
                R.drawable.ic_menu_home,
                HomeFragment.class),
        PAYMENT_HISTORY_WITH_PANEL(
                R.string.menu_payment_history,
                R.drawable.ic_menu_paymenthistory,
                PaymentHistoryWithPanelFragment.class),
        USAGE_HISTORY(
                R.string.menu_usage_history,
                R.drawable.ic_menu_usagehistory,
                LegacyHistoryChooseFragment.class),
        TOP_UP(
                R.string.menu_top_up,
                R.drawable.ic_menu_topup,
                TopUpChooseFragment.class),
        TRANSFER_CREDIT(
                R.string.menu_transfer_credit,
                R.drawable.ic_menu_transfercredit,
                TransferCreditFragment.class),
        PLANS(
                R.string.menu_plans,
                R.drawable.ic_menu_plans,
                PlansFragment.class),
        OFFERS(
                R.string.menu_specialOffers,
                R.drawable.ic_menu_offers,
                LegacyOfferListFragment.class),
        STORE_FINDER(
                R.string.menu_store_finder,
                R.drawable.ic_menu_storefinder,
                StoreFinderFragment.class),
        /**
         * The fourth argument is the active flag; false keeps the entry out of getActiveMenus
         * entirely.
         */
        NETWORK_COVERAGE(
                R.string.menu_network_coverage,
                R.drawable.ic_menu_coverage,
                NetworkCoverageFragment.class,
                false),
        MY_PROFILE(
                R.string.menu_my_profile,
                R.drawable.ic_menu_myprofile,
                ProfileFragment.class),
        INVITE_YOUR_FRIENDS(
                R.string.menu_invite_your_friends,
                R.drawable.ic_menu_inviteyourfriends,
                InviteFriendsFragment.class,
                false),
        SPEED_CONTROL(
                R.string.menu_speed_control,
                R.drawable.ic_menu_speedcontrol,
                SpeedControlFragment.class,
                false),
        SETTINGS(
                R.string.menu_settings,
                R.drawable.ic_menu_settings,
                SettingsFragment.class,
                false),
        FEEDBACK(
                R.string.menu_feedback,
                R.drawable.ic_menu_feedback,
                FeedbackFragment.class,
                false),
        HELP(
                R.string.menu_help,
                R.drawable.ic_menu_help,
                HelpFragment.class),
        TUTORIAL(
                R.string.menu_tutorial,
                R.drawable.ic_menu_tutorial,
                MenuTutorialMainFragment.class,
                true),
        /**
         * Inactive and test-only, and it reuses the store finder icon. Because getActiveMenus
         * checks active first, this entry is never listed while active is false, even for test
         * accounts.
         */
        BOOK(
                R.string.menu_book,
                R.drawable.ic_menu_storefinder,
                AppointmentBookFragment.class,
                false,
                true);

        private int titleId;
        private int iconId;
        private Class fragment;
        private boolean active;
        private boolean onlyForTest;

        /**
         * Entries built this way are active and not test-only.
         */
        Menu(int titleId, int iconId, Class fragment) {
            this.titleId = titleId;
            this.iconId = iconId;
            this.fragment = fragment;
            active = true;
            onlyForTest = false;
        }

        Menu(int titleId, int iconId, Class fragment, boolean active) {
            this.titleId = titleId;
            this.iconId = iconId;
            this.fragment = fragment;
            this.active = active;
            onlyForTest = false;
        }

        Menu(int titleId, int iconId, Class fragment, boolean active, boolean onlyForTest) {
            this.titleId = titleId;
            this.iconId = iconId;
            this.fragment = fragment;
            this.active = active;
            this.onlyForTest = onlyForTest;
        }

        public int getTitleId() {
            return titleId;
        }

        public int getIconId() {
            return iconId;
        }

        public boolean isActive() {
            return active;
        }

        public boolean isOnlyForTest() {
            return onlyForTest;
        }

        public Class getFragment() {
            return fragment;
        }
    }
}
