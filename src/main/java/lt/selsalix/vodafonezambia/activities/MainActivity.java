/*
 * Runs the main signed-in screen: a content area and a navigation drawer that slides in from the
 * end edge and pushes the content aside. A pick in the drawer, whether a menu row, a stored
 * profile or, for corporate users, the private/corporate choice, only records nextFragment and
 * closes the drawer. onDrawerClosed then passes nextFragment to finishCurrentFragment. That method
 * either asks the current fragment to finish in favour of the new one or calls
 * changeFragmentByWeight, which picks how to show a fragment from its FIRST, SECOND or THIRD
 * weight. EventBus events from fragments drive the same navigation and also rebuild the drawer,
 * open dialogs or log the user out. Each back stack change rechecks the drawer row and fades the
 * logo.
 */
package lt.selsalix.vodafonezambia.activities;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventActivity;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.DrawerAdapter;
import lt.selsalix.vodafonezambia.adapters.DrawerNumberAdapter;
import lt.selsalix.vodafonezambia.event.BackPressEvent;
import lt.selsalix.vodafonezambia.event.BalanceChangedEvent;
import lt.selsalix.vodafonezambia.event.ChangeFragmentEvent;
import lt.selsalix.vodafonezambia.event.DefaultPasswordDialogEvent;
import lt.selsalix.vodafonezambia.event.ErrorEvent;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.event.HybridDataEvent;
import lt.selsalix.vodafonezambia.event.MoneyErrorEvent;
import lt.selsalix.vodafonezambia.event.PayGoDialogEvent;
import lt.selsalix.vodafonezambia.event.RemoveFragmentEvent;
import lt.selsalix.vodafonezambia.event.RemoveWeightFragmentsEvent;
import lt.selsalix.vodafonezambia.event.SyncDrawerEvent;
import lt.selsalix.vodafonezambia.event.UpdateDrawerEvent;
import lt.selsalix.vodafonezambia.fragments.AllContactsFragment;
import lt.selsalix.vodafonezambia.fragments.LogOutMenuFragment;
import lt.selsalix.vodafonezambia.fragments.TransferToContactFragment;
import lt.selsalix.vodafonezambia.fragments.dialogs.SimpleDialogFragment;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.ErrorCodes;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.models.SpeedControl;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.Logger;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.Toaster;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.InviteFriendsDialogView;
import lt.selsalix.vodafonezambia.views.LoadingButton;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseEventActivity implements AdapterView.OnItemClickListener, FragmentManager.OnBackStackChangedListener {

    @Bind(R.id.hamburger)
    protected ImageView drawerIcon;
    @Bind(R.id.auth_logo)
    protected View logo;
    @Bind(R.id.auth_logo_light)
    protected View logoLight;
    @Bind(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;
    @Bind(R.id.main_view)
    protected View mainView;
    @Bind(R.id.drawer_main)
    protected ListView drawerMainList;
    @Bind(R.id.drawer_numbers)
    protected ListView drawerNumberList;
    @Bind(R.id.drawer_item_chevron)
    protected ImageView drawerChevron;

    @Bind(R.id.drawer_header_layout)
    protected View drawerHeader;
    @Bind(R.id.numbers_layout)
    protected View drawerNumbersLayout;

    /**
     * Looked up in setupHeader rather than bound, so it is set only after setupDrawer has run
     * once; OnLogoutClick depends on that.
     */
    private LoadingButton logout;

    /**
     * Public accessor that exposes the inherited current fragment to other classes.
     */
    public BaseFragment getCurrentFragment() {
        return getCurrentBaseFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerUtils.trackActivityScreen(this, TrackerUtils.MAIN_ACTIVITY);
        setupDrawer();
        setupDrawerListener();


        // Registered before the first fragment change, so the back stack changes made while
        // showing HOME also reach onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // With no fragment shown yet, getCurrentBaseFragment is null, so the guard in
        // changeFragmentByWeight lets HOME through.
        changeFragmentByWeight(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.HOME));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Waits for a layout pass so that translateLogo measures real view sizes. Each onResume
        // adds a fresh listener, which removes itself after its first call, so the logo is placed
        // once per resume.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The build flavor resolves to the ZAMBIA constant, so the GHANA case never runs in
                // this build. The same holds for every Flavors switch below.
                switch (Flavors.current()) {
                    case GHANA:
                        break;

                    default:
                        translateLogo();
                        break;
                }


                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    /**
     * Stretches logoLight horizontally by a fixed scale, then moves both logo views by the same
     * corner offsets taken from rootView. The boolean argument picks the axis: true gives Y and
     * false gives X.
     */
    private void translateLogo() {
        logoLight.setScaleX(CustomAnimationUtils.LOGO_ROMBUS_SCALE_X);
        float translationY = CustomAnimationUtils.getVodafoneLogoCornerTranslation(rootView, true);
        Logger.e(this, translationY);

        float translationX = CustomAnimationUtils.getVodafoneLogoCornerTranslation(rootView, false);

        logo.setTranslationX(translationX);
        logo.setTranslationY(translationY);

        logoLight.setTranslationX(translationX);
        logoLight.setTranslationY(translationY);
    }
    @Bind(R.id.auth_logo_container)
    protected View logoContainer;
    /**
     * Fades the logo container in or out over 300 ms. The hamburger icon follows its own rule and
     * not fadeIn: it is hidden only while the current fragment's menu is
     * PAYMENT_HISTORY_WITH_PANEL. The current fragment must be non-null, which onBackStackChanged
     * checks before calling this.
     */
    private void fadeLogo(boolean fadeIn) {
        logoContainer.animate().alpha(fadeIn ? 1f : 0f).setDuration(300).start();

        final boolean isPaymentHistory = (getCurrentBaseFragment().getMenu() != null &&
                getCurrentBaseFragment().getMenu() == DrawerUtils.Menu.PAYMENT_HISTORY_WITH_PANEL);

        drawerIcon.animate().alpha(isPaymentHistory ? 0f : 1f).setDuration(300).start();
    }

    /**
     * Passed to every getActiveMenus call. The same value must reach all of them, so that the list
     * the adapter was built from and the lists later indexed by position line up.
     */
    private SpeedControl mSpeedControl;

    /**
     * Rebuilds the whole drawer: the header, then the number list (the private/corporate pair for
     * corporate users, otherwise the stored profiles), then a new menu adapter. It runs on create,
     * after a hybrid switch, and on BalanceChangedEvent and UpdateDrawerEvent.
     */
    private void setupDrawer() {
        Logger.e(this, "setupDrawer: " + mSpeedControl);

        setupHeader();


        if(PrefsUtils.hasUserCorporate(this))
            setupDrawerHybridList();
        else
            setupDrawerNumberList();


        // The order of this list defines the row positions that onItemClick and syncDrawerWithMenu
        // translate back into menus.
        drawerAdapter = new DrawerAdapter(this, DrawerUtils.getActiveMenus(this, mSpeedControl));
        drawerMainList.setAdapter(drawerAdapter);
        drawerMainList.setOnItemClickListener(this);
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Offers two fixed rows, 0 for private and 1 for corporate. The checked row comes from
     * PrefsUtils.isUserPrivate, so a private user sees row 0 checked.
     */
    private void setupDrawerHybridList() {
        List<Profile> profiles = new ArrayList<>();
        profiles.add(new Profile(getString(R.string.hybrid_private)));
        profiles.add(new Profile(getString(R.string.hybrid_corporate)));

        drawerNumberAdapter = new DrawerNumberAdapter(this, profiles, true);
        drawerNumberList.setAdapter(drawerNumberAdapter);
        drawerNumberList.setItemChecked(PrefsUtils.isUserPrivate(this) ? 0 : 1, true);

        drawerNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the choice first, so that listeners of HybridDataEvent and the
                // setupDrawer call below both read the new mode.
                PrefsUtils.setUserPrivate(MainActivity.this, position == 0);
                EventBus.getDefault().post(new HybridDataEvent());

                // closeDrawer animates, so onDrawerClosed fires after nextFragment is set on the
                // next line and then shows HOME.
                drawerLayout.closeDrawer(Gravity.END);
                nextFragment = DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.HOME);
                setupDrawer();
            }
        });
    }
    /**
     * Lists every stored profile and checks the one that equals the current profile; indexOf gives
     * -1 when no stored profile matches.
     */
    private void setupDrawerNumberList(){
        List<Profile> profiles = Profile.getAll();
        drawerNumberAdapter = new DrawerNumberAdapter(this, profiles, false);
        drawerNumberList.setAdapter(drawerNumberAdapter);

        int pos = profiles.indexOf(Profile.getCurrent(this));
        drawerNumberList.setItemChecked(pos, true);

        drawerNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the profile that is already current does nothing, and the drawer stays
                // open.
                Profile newProfile = (Profile) drawerNumberList.getAdapter().getItem(position);
                if (!Profile.getCurrent(MainActivity.this).equals(newProfile)) {

                    TrackerUtils.eventSwitchNumber(MainActivity.this);
                    drawerNumberList.setItemChecked(position, true);
                    Profile.setCurrent(MainActivity.this, newProfile);
                    drawerLayout.closeDrawer(Gravity.END);

                    nextFragment = DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.HOME);
                    // Simulates a header tap. In the default flavor that toggles the numbers
                    // panel, which is open at this point, back to the main menu and flips the
                    // chevron down.
                    drawerHeader.performClick();
                }

            }
        });

    }
    /**
     * Checks the row at the menu's position in the getActiveMenus list the adapter was built from.
     * Fragments with no menu, or whose menu has no row, leave the check as it is.
     */
    private void syncDrawerWithMenu() {
        BaseFragment fragment = getCurrentBaseFragment();
        // None mid-swap (see onBackStackChanged): the add's own report syncs the drawer.
        if (fragment == null) return;
        int row = DrawerUtils.getActiveMenus(this, mSpeedControl).indexOf(fragment.getMenu());
        if (row >= 0)
            drawerMainList.setItemChecked(row, true);
        ((DrawerAdapter) drawerMainList.getAdapter()).notifyDataSetChanged();
    }

    private void setupHeader() {


            TextView headerNumber = ButterKnife.findById(drawerHeader, R.id.drawer_header_number);
            TextView headerLabel = ButterKnife.findById(drawerHeader, R.id.drawer_header_label);

            // Numbers in this range show the contact number instead of the phone number
            boolean hideProfileId = false;
            // Long.parseLong throws NumberFormatException on a null or non-digit phone number, for
            // example one with spaces. The catch then keeps the visible phone number in the
            // header.
            try {
                long number = Long.parseLong(Profile.getCurrent(this).getPhoneNumber());
                if (number >= BuildConfig.MIN_EXCLUDED_ID && number <= BuildConfig.MAX_EXCLUDED_ID) {
                    hideProfileId = true;
                }
            }
            catch (NumberFormatException e) {
                hideProfileId = false;
            }

        headerNumber.setText(hideProfileId ?
                    Profile.getCurrent(this).getContactNumber() :
                    Profile.getCurrent(this).getVisiblePhoneNumber());

            // The logout button lives inside the numbers panel. It is found again on every
            // rebuild, so the field always points at the current view.
            logout = ButterKnife.findById(drawerNumbersLayout, R.id.drawer_item_logout);
            logout.setText(getString(R.string.general_logout));


        headerLabel.setText(getString(R.string.drawer_phone_label, Profile.getCurrent(this).getName()));

        // Sets what a header tap does. In the default case the tap swaps between the numbers panel
        // and the menu list.
        switch (Flavors.current()) {
            case GHANA:
                drawerHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.add(android.R.id.content, new LogOutMenuFragment(), null);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });

                break;

            default:
                drawerHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The numbers panel is toggled first, and the menu list and chevron then
                        // read its new state, so the two panels always end up opposite. Example:
                        // the panel goes from GONE to VISIBLE, the menu list becomes GONE and the
                        // chevron turns up.
                        drawerNumbersLayout.setVisibility(drawerNumbersLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        drawerMainList.setVisibility(drawerNumbersLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);

                        drawerChevron.setImageDrawable(drawerNumbersLayout.getVisibility() == View.VISIBLE ?
                                getResources().getDrawable(R.drawable.chevron_up) : getResources().getDrawable(R.drawable.chevron_down));
                    }
                });
                break;
        }


    }

    /**
     * The slide handler moves the content together with the drawer, and the close handler carries
     * out any pending drawer pick.
     */
    private void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The negative sign pushes the content toward the start edge. Example: a 300 px
                // drawer at slideOffset 0.5 shifts mainView by -150 px.
                mainView.setTranslationX(-1 * slideOffset * drawerView.getWidth());

                // Keeps the drawer drawn above the shifted content; requestLayout applies the new
                // child order.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
                // Runs the pick only once the close animation ends, then clears it. Closing the
                // drawer without a pick changes nothing.
                if (nextFragment != null) {
                    finishCurrentFragment(nextFragment);
                    nextFragment = null;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private DrawerAdapter drawerAdapter;
    private DrawerNumberAdapter drawerNumberAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * An open drawer takes the press and only closes. Otherwise BackPressEvent is posted first,
     * even if the fragment then ignores the press. If the fragment does not ignore it, the
     * fragment finishes itself while the support back stack has entries, and the activity handles
     * the press when the stack is empty.
     */
    @Override
    public void onBackPressed() {

        switch (Flavors.current()) {
            case GHANA:
                if (getFragmentManager().findFragmentById(android.R.id.content) != null &&
                        getFragmentManager().findFragmentById(android.R.id.content) instanceof LogOutMenuFragment) {

                    getFragmentManager().popBackStack();
                } else {
                    // The GHANA case first closes a LogOutMenuFragment overlay held by the
                    // framework fragment manager and only then falls back to the same steps as the
                    // default case.
                    if (drawerLayout.isDrawerOpen(Gravity.END))
                        drawerLayout.closeDrawer(Gravity.END);
                    else {
                        EventBus.getDefault().post(new BackPressEvent());
                        if (!getCurrentBaseFragment().isIgnoreBackButton()) {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getCurrentBaseFragment().onFragmentFinish(null);
                            } else {
                                super.onBackPressed();
                            }
                        }
                    }
                }
                break;

            default:
                if (drawerLayout.isDrawerOpen(Gravity.END))
                    drawerLayout.closeDrawer(Gravity.END);
                else {
                    EventBus.getDefault().post(new BackPressEvent());
                    if (!getCurrentBaseFragment().isIgnoreBackButton()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getCurrentBaseFragment().onFragmentFinish(null);
                        } else {
                            super.onBackPressed();
                        }
                    }
                }
                break;
        }




    }

    @Override
    public void onBackStackChanged() {
        // Pops queued with an add run as their own batch, which reports while the add's entry is
        // already on top but its fragment not yet added; the add reports again once it is.
        if (getCurrentBaseFragment() == null) return;
        syncDrawerWithMenu();

        // The logo shows for every weight except SECOND. Example: a FIRST or THIRD fragment fades
        // it in, and a SECOND fragment fades it out.
        switch (Flavors.current()) {
            case GHANA:
                if (getCurrentBaseFragment() instanceof TransferToContactFragment) {
                    fadeLogo(false);
                } else if (getCurrentBaseFragment() instanceof AllContactsFragment) {
                        fadeLogo(false);
                } else
                    fadeLogo(getCurrentBaseFragment().getFragmentWeight() != BaseFragment.Weights.SECOND);
                break;

            default:
                fadeLogo(getCurrentBaseFragment().getFragmentWeight() != BaseFragment.Weights.SECOND);
                break;
        }
    }

    /**
     * The pending destination picked from the drawer; onDrawerClosed consumes it and resets it to
     * null.
     */
    private BaseFragment nextFragment;


    /**
     * Toggles the drawer at the end edge, the side every drawer call in this class uses.
     */
    @OnClick(R.id.hamburger)
    public void OnDrawerClick() {
        if (drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Limits the automatic logout to the first HTTP 401. Later 401 events fall through to the
     * error-code checks in onEvent(ErrorEvent).
     */
    private boolean unauthorizedOnce = false;

    @OnClick(R.id.drawer_item_logout)
    public void OnLogoutClick() {
        logout.setLoading(true);
        performLogout();
    }

    /**
     * Success and failure do the same thing: clear the local session, track the logout, open
     * AuthActivity and finish. So the user is signed out locally whatever the server answers. The
     * isFinishing check skips this work once the activity is already closing.
     */
    private void performLogout(){
        Api.services.logout("", new MyCallback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                if (!MainActivity.this.isFinishing()) {
                    logout.setLoading(false);
                    PrefsUtils.logout(MainActivity.this);

                    TrackerUtils.eventLogout(MainActivity.this);
                    startActivity(new Intent(MainActivity.this, AuthActivity.class));
                    MainActivity.this.finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!MainActivity.this.isFinishing()) {
                    logout.setLoading(false);
                    PrefsUtils.logout(MainActivity.this);

                    TrackerUtils.eventLogout(MainActivity.this);
                    startActivity(new Intent(MainActivity.this, AuthActivity.class));
                    MainActivity.this.finish();
                }
            }
        });
    }


    /**
     * Only checks the row and closes the drawer. The menu at the same position in getActiveMenus
     * becomes nextFragment, and it is shown once the drawer has closed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        drawerMainList.setItemChecked(position, true);
        drawerLayout.closeDrawer(Gravity.END);

        nextFragment = DrawerUtils.getFragmentByMenu(DrawerUtils.getActiveMenus(this, mSpeedControl).get(position));
    }

    /**
     * Acts only when no fragment is shown, the target has no menu, the target is HOME, or its menu
     * differs from the current one. Picking the screen that is already showing therefore does
     * nothing, except for HOME.
     */
    private void finishCurrentFragment(BaseFragment fragment) {
        if (getCurrentBaseFragment() == null || fragment.getMenu() == null ||
                fragment.getMenu() == DrawerUtils.Menu.HOME ||
                getCurrentBaseFragment().getMenu() != fragment.getMenu()) {
            // A THIRD-weight target is shown on top right away. Any other weight is handed to the
            // current fragment's onFragmentFinish.
            if (fragment.getFragmentWeight() != BaseFragment.Weights.THIRD) {
                getCurrentBaseFragment().onFragmentFinish(fragment);
            } else {
                changeFragmentByWeight(fragment);
            }
        }
    }

    /**
     * Uses the same guard as finishCurrentFragment and tracks the screen before showing anything.
     */
    private void changeFragmentByWeight(BaseFragment fragment) {
        if (getCurrentBaseFragment() == null || fragment.getMenu() == null ||
                fragment.getMenu() == DrawerUtils.Menu.HOME ||
                getCurrentBaseFragment().getMenu() != fragment.getMenu()) {
            TrackerUtils.trackBaseFragmentScreen(fragment);

            // FIRST always shows. SECOND shows if it is not yet added; if it is, the THIRD-weight
            // entries above it are popped instead, which returns to it. THIRD shows only if it is
            // not yet added and is otherwise ignored.
            switch (fragment.getFragmentWeight()) {
                case FIRST:
                    showFirstWeightFragment(fragment);
                    break;
                case SECOND:
                    if (!alreadyAdded(fragment)) {
                        showSecondWeightFragment(fragment);
                    } else {
                        popWeightsFromBackStack(BaseFragment.Weights.THIRD);
                    }
                    break;
                case THIRD:
                    if (!alreadyAdded(fragment)) {
                        showThirdWeightFragment(fragment);
                    }
                    break;
            }
        }
    }

    /**
     * A non-null new fragment is routed by its weight. A null one, as onBackPressed and
     * RemoveFragmentEvent pass, pops one back stack entry.
     */
    @Subscribe
    public void onEvent(FragmentFinishedEvent event) {
        if (event.getNewFragment() != null) {
            changeFragmentByWeight(event.getNewFragment());
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Goes through finishCurrentFragment, so the same-menu guard applies to fragment requests too.
     */
    @Subscribe
    public void onEvent(ChangeFragmentEvent event) {
        finishCurrentFragment(event.getNewFragment());
    }

    /**
     * A money error sends the user to the top-up screen through the same guard.
     */
    @Subscribe
    public void onEvent(MoneyErrorEvent event) {
        finishCurrentFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.TOP_UP));
    }

    /**
     * Same as a back press that is not ignored, but without the drawer and back stack checks.
     */
    @Subscribe
    public void onEvent(RemoveFragmentEvent event) {
        getCurrentBaseFragment().onFragmentFinish(null);
    }

    @Subscribe
    public void onEvent(SyncDrawerEvent event) {
        syncDrawerWithMenu();
    }

    /**
     * Pops back stack entries of the given weight; changeFragmentByWeight uses the same helper
     * with THIRD.
     */
    @Subscribe
    public void onEvent(RemoveWeightFragmentsEvent event) {
        popWeightsFromBackStack(event.getWeight());
    }

    /**
     * A balance change rebuilds the drawer, since getActiveMenus receives this activity and may
     * list different menus.
     */
    @Subscribe
    public void onEvent(BalanceChangedEvent event) {
        setupDrawer();
    }

    /**
     * Only a true isShow opens the dialog; a false one is ignored.
     */
    @Subscribe
    public void onEvent(PayGoDialogEvent event) {
        if (event.isShow()) {
            showPayGoDialog();
        }
    }

    /**
     * Shows the dialog on every event, with no condition checked.
     */
    @Subscribe
    public void onEvent(DefaultPasswordDialogEvent event) {
            showDefaultPasswordDialog();
    }

    /**
     * Rebuilds the drawer, then checks the row for the current fragment's menu in the new adapter.
     */
    @Subscribe
    public void onEvent(UpdateDrawerEvent event) {
        setupDrawer();
        syncDrawerWithMenu();
    }

    /**
     * Checks run in order. The first 401 logs out. Otherwise a matching error id for
     * OFFER_NOT_ENOUGH_BALANCE opens the top-up dialog, UNIQUE or INTERNAL_SERVER_ERROR shows the
     * network error, and anything else shows the message as a toast. Example: a second 401 with an
     * unrelated code ends as a toast. Past the first branch, getErrorCode must be non-null.
     */
    @Subscribe
    public void onEvent(ErrorEvent event) {
        if (event.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && !unauthorizedOnce) {
            unauthorizedOnce = true;
            performLogout();
        } else if (event.getErrorCode().getErrorId() == ErrorCodes.OFFER_NOT_ENOUGH_BALANCE.getErrorId()) {
            showTopupDialog();
        } else if (event.getErrorCode() == ErrorCodes.UNIQUE || event.getErrorCode() == ErrorCodes.INTERNAL_SERVER_ERROR) {
            showNetworkError();
        } else {
            Toaster.showError(this, event.getMessage());
        }
    }

    /**
     * Cancel only dismisses. Confirm dismisses and goes to TOP_UP at once, without waiting for a
     * drawer close.
     */
    private void showTopupDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_card_confirm);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        TextView label = (TextView) dialog.findViewById(R.id.dialog_card_title);
        label.setText(getString(R.string.topup_error_money_dialog_title));

        TextView text = (TextView) dialog.findViewById(R.id.dialog_card_text);
        text.setText(getString(R.string.topup_error_money_dialog_text));

        Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        dialogConfirm.setText(getString(R.string.topup_error_money_dialog_button));
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                BaseFragment fragment = DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.TOP_UP);
                finishCurrentFragment(fragment);
            }
        });

        dialog.show();
    }

    /**
     * Cannot be dismissed with back or an outside tap, so the user must answer. Each answer sends
     * its request and closes the dialog at once, without waiting for the reply. The title is
     * filled in but hidden.
     */
    private void showPayGoDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_card_confirm);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.setCancelable(false);

        TextView label = (TextView) dialog.findViewById(R.id.dialog_card_title);
        label.setText(getString(R.string.paygo_dialog_title));
        label.setVisibility(View.GONE);

        TextView text = (TextView) dialog.findViewById(R.id.dialog_card_text);
        text.setText(getString(R.string.paygo_dialog_description));

        Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        String cancelText = getString(R.string.general_no);
        String confirmText = getString(R.string.general_yes);

        dialogCancel.setText(cancelText);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bare MyCallback is passed, so this screen does not react to the result itself.
                Api.services.payGoDecline("", new MyCallback<BaseModel>());
                dialog.dismiss();
            }
        });

        Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        dialogConfirm.setText(confirmText);
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Api.services.payGoConfirm("", new MyCallback<BaseModel>());
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void showInviteFriendsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final InviteFriendsDialogView view = new InviteFriendsDialogView(this);
        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();

        view.setOnProceedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Navigates right away through finishCurrentFragment rather than through
                // onDrawerClosed.
                nextFragment = DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.INVITE_YOUR_FRIENDS);
                finishCurrentFragment(nextFragment);
            }
        });
        view.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * The localized string doubles as the fragment manager tag.
     */
    private void showDefaultPasswordDialog() {
        new SimpleDialogFragment().show(getSupportFragmentManager(), getString(R.string.home_popup_change_password));

    }

    /**
     * Takes the same path as the hardware back button.
     */
    @OnClick(R.id.close_button)
    void closeButton(){
        onBackPressed();
    }

    /**
     * Switches to the profile at the given row of the number list, as a tap on that list does, and
     * then closes a LogOutMenuFragment overlay if one is showing. The overlay is popped even when
     * the same profile was picked.
     */
    public void changeUser(int position) {
        Profile newProfile = (Profile) drawerNumberList.getAdapter().getItem(position);
        if (!Profile.getCurrent(this).equals(newProfile)) {
            TrackerUtils.eventSwitchNumber(this);

            // The row is checked only in the default case; GHANA skips it.
            switch (Flavors.current()) {
                case GHANA:
                    break;

                default:
                    drawerNumberList.setItemChecked(position, true);
                    break;
            }

            Profile.setCurrent(this, newProfile);
            drawerLayout.closeDrawer(Gravity.END);

            nextFragment = DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.HOME);
            drawerHeader.performClick();
        }

        if (getFragmentManager().findFragmentById(android.R.id.content) != null &&
                getFragmentManager().findFragmentById(android.R.id.content) instanceof LogOutMenuFragment) {

            getFragmentManager().popBackStack();
        }

    }
}
