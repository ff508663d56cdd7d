/*
 * Runs the home screen: it shows the account's money balance, a DecoView ring for the selected
 * balance type, toggle bubbles placed around that ring, and up to four offer buttons fanned around
 * it. onResume shows the cached profile balance and requests a fresh profile. After the first
 * layout pass it places the bubbles, builds the ring series and calls fetchBalance, whose response
 * fills allBalance and the three offer lists that later toggle clicks read. Each click or balance
 * event re-runs setupToggles, changeOfferButtons and animateCircleAndNumber in that order. Most
 * steps branch on Flavors.current(), with GHANA, ZAMBIA and the default using different angles,
 * sizes and visibility.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.VodafoneApp;
import lt.selsalix.vodafonezambia.event.AllBalanceEvent;
import lt.selsalix.vodafonezambia.event.BalanceChangedEvent;
import lt.selsalix.vodafonezambia.event.DefaultPasswordDialogEvent;
import lt.selsalix.vodafonezambia.event.HybridDataEvent;
import lt.selsalix.vodafonezambia.event.PayGoDialogEvent;
import lt.selsalix.vodafonezambia.event.UpdateDrawerEvent;
import lt.selsalix.vodafonezambia.models.AllBalance;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.FloatWrapper;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.models.TotalBalance;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TimeUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseEventFragment {
    /**
     * Smallest ring fraction ever drawn, so an empty, zero-total or tiny balance still shows a
     * sliver instead of no arc.
     */
    private static final float MIN_CIRCLE_AMOUNT = 0.01f;
    /**
     * Ring fractions up to and including 0.20 are drawn red, up to and including 0.50 yellow, and
     * white above that; GHANA ignores these colours.
     */
    private static final float CIRCLE_RED_LIMIT = 0.20f;
    private static final float CIRCLE_YELLOW_LIMIT = 0.50f;
    /**
     * A validity date whose calendar year is below this value is treated as unset, and the default
     * flavor hides the validity row for it.
     */
    private static final int VODAFONE_CREATION = 2015;
    /**
     * Milliseconds for both the ring animation and the data-left number count-up in
     * animateCircleAndNumber.
     */
    private static final int DURATION = 1000;
    /**
     * Ring line widths in dp, converted with dp2px in setupDataCircleDefault: the gray background
     * ring is 6 and the coloured indicator ring is 12.
     */
    private int GRAY_CIRCLE_WIDTH = 6;
    private int WHITE_CIRCLE_WIDTH = 12;
    /**
     * Degrees between neighbouring bubbles or offer buttons around the ring; set per flavor in the
     * static block at the end, as 29 for GHANA and 22 otherwise.
     */
    private static float TOGGLE_ANGLE_STEP;

    /**
     * Starting angle for bubble placement: 194 for GHANA and -50 otherwise. ZAMBIA places its
     * bubbles relative to 0 instead.
     */
    private static float FIRST_BUTTON_ANGLE;
    /**
     * Mutable holder for the money balance on screen, passed as the starting value when the new
     * profile balance is animated in.
     */
    private FloatWrapper currentMoneyBalance;
    /**
     * Index returned by addSeries for the indicator series; every DecoEvent in
     * animateCircleAndNumber targets it, so setupDataCircle must run before any ring animation.
     */
    private int circleIndicatorIndex;
    /**
     * Latest all-balance response. It starts as an empty AllBalance in onCreateView so the first
     * layout pass has something to read, and fetchBalance replaces it.
     */
    AllBalance allBalance;

    /**
     * Running angle for the default flavor's setupToggle overload, which reads it and then
     * advances it by one step per bubble placed.
     */
    private float currentToggleAngle;
    /**
     * Whether the offer fan is open; it drives enableOfferButtons, the fan animations and the
     * expand icon rotation. GHANA's setupToggles forces it to true.
     */
    private boolean isOffersContainerOpen;

    /**
     * Number of bubbles placed by GHANA's setupToggles; animateOfferButtonsGhana starts its offer
     * angles after these slots.
     */
    private int bubblePosition;

    private View rootView;

    @Bind(R.id.circle_data)
    protected DecoView dataCircle;

    @Bind(R.id.progress_bar)
    protected ColoredProgressBar progress;

    @Bind(R.id.some_container)
    protected View contentContainer;

    @Bind(R.id.top_panel)
    protected RelativeLayout topPanel;

    @Bind(R.id.payment_history_current_balance)
    protected TextView moneyBalanceText;

    @Bind(R.id.data_left)
    protected TextView dataLeft;

    @Bind(R.id.button_data)
    protected ViewGroup dataButton;

    @Bind(R.id.button_sms)
    protected ViewGroup smsButton;

    @Bind(R.id.button_minute)
    protected ViewGroup minuteButton;

    @Bind(R.id.button_bonus)
    protected ViewGroup bonusButton;

    @Bind(R.id.button_night_bonus)
    protected ViewGroup nightBonusButton;

    @Bind(R.id.button_wifi_bonus)
    protected ViewGroup wifiBonusButton;

    @Bind(R.id.button_social_data)
    protected ViewGroup socialDataButton;

    @Bind(R.id.button_youtube_data)
    protected ViewGroup youtubeDataButton;

    @Bind(R.id.button_new_data)
    protected ViewGroup newDataButton;

    @Bind(R.id.button_free_data)
    protected ViewGroup freeDataButton;

    @Bind(R.id.button_staff_data)
    protected ViewGroup staffDataButton;

    @Bind(R.id.button_daily_data)
    protected ViewGroup dailyDataButton;

    /**
     * Every toggle bubble in one list, so the selected one can be looked up and the checked state
     * set across all of them at once.
     */
    @Bind({R.id.button_data, R.id.button_minute, R.id.button_sms, R.id.button_bonus, R.id.button_night_bonus,
            R.id.button_wifi_bonus, R.id.button_social_data, R.id.button_staff_data, R.id.button_daily_data,
    R.id.button_youtube_data, R.id.button_new_data, R.id.button_free_data})
    protected List<ViewGroup> toggleButtons;

    /**
     * The four offer slots; changeOfferButtons fills them from the offer list for the selected
     * toggle.
     */
    @Bind({R.id.home_offer_button_1, R.id.home_offer_button_2, R.id.home_offer_button_3, R.id.home_offer_button_4})
    protected List<View> offerButtons;

    @Bind(R.id.home_support_container)
    protected View support;

    @Bind(R.id.home_offer_expand)
    protected ImageView offerExpand;

    @Bind(R.id.offer_expand_bg)
    protected ImageView offerExpandBg;

    @Bind(R.id.home_refresh_icon)
    protected ImageView refreshIcon;

    @Bind(R.id.home_validity_container)
    protected View validityContainer;

    @Bind(R.id.home_validity)
    protected TextView validity;

    @Bind(R.id.home_validity_refresh)
    protected TextView validityRefresh;

    @Bind(R.id.circle_data_view)
    protected View dataCircleView;

    @Bind(R.id.welcome_panel)
    protected RelativeLayout welcomePanel;

    @Bind(R.id.welcome_texts)
    protected LinearLayout welcomeTexts;

    @Bind(R.id.panel_home_welcome_title)
    protected TextView welcomeTitle;

    @Bind(R.id.panel_home_welcome_subtitle)
    protected TextView welcomeSubtitle;

    /**
     * Server-provided subtitle; once it is set, setupWelcomePanel no longer overwrites the
     * subtitle with the default welcome string.
     */
    private String welcomeMessage;

    @Bind(R.id.version_code)
    protected TextView version;

    /**
     * Offers for the data, voice plus SMS, and social categories, filtered and trimmed in
     * fetchBalance; they are empty until the first response arrives.
     */
    private List<Offer> dataOffers;
    private List<Offer> minuteOffers;
    private List<Offer> socialOffers;

    /**
     * One-shot flags: the default-password dialog is checked on the first response after the
     * fragment is created, and the pay-go dialog is posted the first time the server asks for it.
     */
    private boolean mIsPasswordMessageLoadedFirstTime = true;
    private boolean mIsPaygoMessageLoadedFirstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound views are used right after this call, so they must already be bound when super
        // returns.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        isOffersContainerOpen = false;

        // All bubbles share one listener, and it tells them apart only through the selection state
        // set by checkButton.
        for (View v : toggleButtons) {
            v.setOnClickListener(onToggleClick);
        }

        // GHANA never shows the expand control, because its offer fan is always open; other
        // flavors show it only for private users and remove it from the layout for others.
        switch (Flavors.current()) {
            case GHANA:
                offerExpand.setVisibility(View.INVISIBLE);
                offerExpandBg.setVisibility(View.INVISIBLE);
                break;
            default:
                offerExpand.setVisibility(PrefsUtils.isUserPrivate(getContext()) ? View.VISIBLE : View.GONE);
                offerExpandBg.setVisibility(PrefsUtils.isUserPrivate(getContext()) ? View.VISIBLE : View.GONE);
        }

        // Fresh empty models so that setupToggles and changeOfferButtons, which run in the first
        // layout pass before any response, find no nulls.
        allBalance = new AllBalance();
        dataOffers = new ArrayList<Offer>();
        minuteOffers = new ArrayList<Offer>();
        socialOffers = new ArrayList<Offer>();

        version.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Grows the welcome panel from its bottom-left corner, from the zero scale set in onResume,
     * and fills its title. It runs on both success and failure of the profile call, so the panel
     * always appears once that call ends.
     */
    private void setupWelcomePanel() {
        welcomePanel.setPivotX(0);
        // The pivot needs the real height, which is only known after layout; this runs from a
        // network callback, which is normally after the first layout.
        welcomePanel.setPivotY(welcomePanel.getHeight());
        welcomePanel.animate().scaleX(1f).scaleY(1f).start();

        welcomeTitle.setText(TimeUtils.getWelcomeText(VodafoneApp.getInstance().getApplicationContext()));

        // Keeps a server message from fetchBalance instead of replacing it with the generic
        // welcome text.
        if (welcomeMessage == null) {
            welcomeSubtitle.setText(Html.fromHtml(getString(R.string.home_welcome, getString(R.string.friendly_app_name))));
        }

    }

    /**
     * Each resume rebuilds the whole screen: it resets the ring, shows cached values and starts
     * both network calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // Clears the ring's animation state; the series are added again later by
            // setupDataCircle in the layout listener.
            dataCircle.executeReset();
            dataLeft.setText("");
            currentMoneyBalance = new FloatWrapper();
            // Shows the cached profile balance straight away; getMoneyBalance then animates from
            // this value to the fresh one.
            currentMoneyBalance.value = Profile.getCurrent(getContext()).getBalance();
            getMoneyBalance();

            // Hidden at zero scale until setupWelcomePanel grows it after the profile call ends.
            welcomePanel.setScaleX(0);
            welcomePanel.setScaleY(0);
            // The steps below need measured positions (getTop, getLeft, width, circle centre) for
            // pivots and translations, so they wait for a layout pass.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the setup runs only once per resume, even though later
                    // layout passes would call the listener again.
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Order matters: bubbles are hidden, the data bubble is selected so
                    // changeOfferButtons and setupToggles know the current toggle, and the ring
                    // series exist before fetchBalance's response animates them.
                    hideBubbles();
                    enableOfferButtons();
                    checkButton(dataButton);
                    changeOfferButtons();
                    setupDataCircle();
                    translateViews();
                    setupToggles();
                    animateSupport();

                    fetchBalance();

                }
            });
        }
    }

    private void hideBubbles() {
        CustomAnimationUtils.setVisibility(dataButton, false, false);
        CustomAnimationUtils.setVisibility(smsButton, false, false);
        CustomAnimationUtils.setVisibility(minuteButton, false, false);
        CustomAnimationUtils.setVisibility(bonusButton, false, false);
        CustomAnimationUtils.setVisibility(nightBonusButton, false, false);
        CustomAnimationUtils.setVisibility(wifiBonusButton, false, false);
        CustomAnimationUtils.setVisibility(socialDataButton, false, false);
        CustomAnimationUtils.setVisibility(youtubeDataButton, false, false);
        CustomAnimationUtils.setVisibility(newDataButton, false, false);
        CustomAnimationUtils.setVisibility(freeDataButton, false, false);
        CustomAnimationUtils.setVisibility(staffDataButton, false, false);
        CustomAnimationUtils.setVisibility(dailyDataButton, false, false);
    }

    private TotalBalance.Balance createDummyData() {
        TotalBalance.Balance dummy = new TotalBalance.Balance();
        dummy.expires = 1512140791000L;
        dummy.current = 1132.5938f;
        dummy.total = 1124;
        return dummy;
    }

    /**
     * Loads all balances and bundles. On success it updates shared state, posts EventBus events
     * and refreshes the bubbles, ring and offer buttons. The progress view is handed to
     * MyCallback.
     */
    private void fetchBalance() {

        Api.services.allBalance(new MyCallback<BaseModel<AllBalance>>(progress) {
            @Override
            public void success(BaseModel<AllBalance> allBalanceResponse, Response response) {
                super.success(allBalanceResponse, response);
                // The sticky event is posted before the isAdded check, so later subscribers
                // receive the balances even if this fragment has already been detached.
                EventBus.getDefault().postSticky(new AllBalanceEvent(allBalanceResponse.getData()));
                if (isAdded()) {

                    // The flag is cleared only when the dialog is actually posted, so later
                    // refreshes can still show it if the first response did not request it.
                    if (mIsPaygoMessageLoadedFirstTime && allBalanceResponse.getData().isShowPaygoDialog()) {
                        EventBus.getDefault().post(new PayGoDialogEvent(true));
                        mIsPaygoMessageLoadedFirstTime = false;
                    }

                    allBalance = allBalanceResponse.getData();

                    // A non-null hybridData bucket marks the user as corporate in prefs; the
                    // drawer event lets the menu react to the change.
                    PrefsUtils.setHasUserCorporate(getContext(), allBalanceResponse.getData().getBalance().hybridData != null);
                    EventBus.getDefault().post(new UpdateDrawerEvent());


                    // A server message replaces the default subtitle and is kept in welcomeMessage
                    // so setupWelcomePanel won't overwrite it; GHANA also left-aligns the texts
                    // and uses 16 sp and 12 sp sizes.
                    if (allBalanceResponse.getData().getMessage() != null) {
                        welcomeMessage = allBalanceResponse.getData().getMessage();
                        welcomeSubtitle.setText(welcomeMessage);

                        switch (Flavors.current()) {
                            case GHANA:
                                welcomeTexts.setGravity(Gravity.START);
                                welcomeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                welcomeSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                break;
                            default:
                                break;
                        }
                    }

                    // Bubble visibility depends on which fields allBalance now has, so the toggles
                    // are placed again before the ring reads the selected bucket.
                    setupToggles();
                    animateCircleAndNumber();
                    // The voice and SMS bundles share one list, matching changeOfferButtons, which
                    // maps both the minute and SMS bubbles to minuteOffers.
                    dataOffers = BasicUtils.getOffersByCategory(allBalanceResponse.getData().getBundles(), Categories.DATA);
                    minuteOffers = BasicUtils.getOffersByCategory(allBalanceResponse.getData().getBundles(), Categories.VOICE, Categories.SMS);
                    socialOffers = BasicUtils.getOffersByCategory(allBalanceResponse.getData().getBundles(), Categories.SOCIAL);

                    // Every home offer is marked as not an add-on before it can be opened from an
                    // offer button.
                    for (Offer o : dataOffers) {
                        o.setAddon(false);
                    }
                    for (Offer o : minuteOffers) {
                        o.setAddon(false);
                    }
                    for (Offer o : socialOffers) {
                        o.setAddon(false);
                    }

                    // Trimmed to leave room in the four slots: GHANA keeps up to three offers plus
                    // the dots slot, and the default keeps two offers plus dots, leaving the
                    // fourth slot hidden.
                    switch (Flavors.current()) {
                        case GHANA:
                            BasicUtils.truncateList(dataOffers, 3);
                            BasicUtils.truncateList(minuteOffers, 3);
                            BasicUtils.truncateList(socialOffers, 3);
                            break;
                        default:
                            BasicUtils.truncateList(dataOffers, 2);
                            BasicUtils.truncateList(minuteOffers, 2);
                            BasicUtils.truncateList(socialOffers, 2);
                            break;
                    }

                    changeOfferButtons();

                    // The password check runs once, on the first response that reaches a fragment
                    // still attached, and only UGANDA acts on it; the flag is cleared whether or
                    // not the dialog was posted.
                    if (mIsPasswordMessageLoadedFirstTime) {
                        switch (Flavors.current()) {
                            case UGANDA:
                                if (allBalanceResponse.getData().isHasDefaultPassword()) {
                                    EventBus.getDefault().post(new DefaultPasswordDialogEvent());
                                }
                                break;
                            default:
                                break;
                        }

                        mIsPasswordMessageLoadedFirstTime = false;
                    }

                }
            }

        });
    }

    /**
     * Shifts panels by fractions of the screen from getAmountOfScreen. The top panel moves by 0.84
     * in every flavor, and the validity row moves up by 0.13 (GHANA) or 0.18; the default also
     * moves the content down and the support button up.
     */
    private void translateViews() {
        switch (Flavors.current()) {
            case GHANA:
                topPanel.setTranslationY(CustomAnimationUtils.getAmountOfScreen(getActivity(), 0.84f, true));
                validityContainer.setTranslationY(CustomAnimationUtils.getAmountOfScreen(getActivity(), 0.13f, true) * -1);
                break;
            default:
                contentContainer.setTranslationY(CustomAnimationUtils.getAmountOfScreen(getActivity(), 0.05f, true));
                topPanel.setTranslationY(CustomAnimationUtils.getAmountOfScreen(getActivity(), 0.84f, true));
                support.setTranslationY(CustomAnimationUtils.getAmountOfScreen(getActivity(), 0.18f, true) * -1);
                validityContainer.setTranslationY(CustomAnimationUtils.getAmountOfScreen(getActivity(), 0.18f, true) * -1);
        }
    }

    /**
     * Shows the held balance right away, then asks for the profile. On success it stores the
     * profile, shows the welcome panel, refreshes the drawer and animates the number from the held
     * value to the new balance.
     */
    private void getMoneyBalance() {
        moneyBalanceText.setText(BasicUtils.formatPrice(currentMoneyBalance.value, false, getActivity()));
        Api.services.profile(new MyCallback<BaseModel<Profile>>() {
            @Override
            public void success(BaseModel<Profile> profile, Response response) {
                // Skipped when the fragment is detached or the body has no data; in the no-data
                // case the welcome panel stays at zero scale.
                if (isAdded() && profile.getData() != null) {
                    Profile.updateOrInsert(profile.getData());
                    setupWelcomePanel();
                    EventBus.getDefault().post(new UpdateDrawerEvent());
                    CustomAnimationUtils.incrementPriceNumber(getActivity(), currentMoneyBalance, profile.getData().getBalance(), 2000, 20, moneyBalanceText);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    setupWelcomePanel();
                }
            }
        });
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_HOME;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public BaseFragment.Weights getFragmentWeight() {
        return BaseFragment.Weights.FIRST;
    }

    @OnClick(R.id.main_circle_view)
    public void onClickMainCircle() {
        changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.USAGE_HISTORY));
    }

    @OnClick(R.id.current_balance_container)
    public void OnHistoryClick() {
        changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.PAYMENT_HISTORY_WITH_PANEL));
    }

    @OnClick(R.id.button_top_up)
    public void OnTopUpClick() {
        changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.TOP_UP));
    }

    @OnClick(R.id.home_support_container)
    public void OnSupportClick() {
        changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.HELP));
    }

    @OnClick(R.id.home_offer_expand)
    public void OnMoreClick() {
        // Flips the fan state; animateOfferButtons then animates towards the new state and enables
        // or disables the buttons to match.
        isOffersContainerOpen = !isOffersContainerOpen;
        animateOfferButtons();
    }

    @OnClick({R.id.home_validity_refresh, R.id.home_refresh_icon})
    public void OnValidityClick() {
        // Spins the refresh icon one full turn in 500 ms as feedback while the balances are
        // fetched again.
        refreshIcon.animate().rotationBy(360).setDuration(500).setStartDelay(0).start();
        fetchBalance();
    }

    /**
     * Shows when the selected balance expires and when it was last refreshed. GHANA always shows
     * the row but hides the expiry line when the amount is exactly 0. The default hides the whole
     * row when the date is 0 or falls before year 2015, for example a date in 1970.
     */
    private void setupValidity(long date, float amount) {
        switch (Flavors.current()) {
            case GHANA:
                validityContainer.setVisibility(View.VISIBLE);
                if (amount == 0) {
                    validity.setVisibility(View.GONE);
                } else {
                    validity.setVisibility(View.VISIBLE);
                    validity.setText(Html.fromHtml(getString(R.string.home_validity,
                            VodafoneApp.getInstance().getDateHourFormat().format(date))));
                }

                // Refresh time is the current clock time, formatted when the validity row is
                // filled, which happens on each ring update.
                validityRefresh.setText(getString(R.string.home_validity_refreshed,
                        VodafoneApp.getInstance().getHourFormat().format(Calendar.getInstance().getTime())));
                break;
            default:
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                if (date == 0 || calendar.get(Calendar.YEAR) < VODAFONE_CREATION) {
                    validityContainer.setVisibility(View.GONE);
                } else {
                    validityContainer.setVisibility(View.VISIBLE);

                    validity.setText(Html.fromHtml(getString(R.string.home_validity,
                            VodafoneApp.getInstance().getDateHourFormat().format(date))));
                    validityRefresh.setText(getString(R.string.home_validity_refreshed,
                            VodafoneApp.getInstance().getHourFormat().format(Calendar.getInstance().getTime())));
                }
        }

    }

    /**
     * Fills the four offer slots from the list that matches the selected bubble. With two offers,
     * slots 0 and 1 show titles and open that offer, slot 2 shows dots that open the plans screen,
     * and slot 3 is hidden. A bubble with no list leaves the list empty, so slot 0 becomes the
     * dots slot and the rest are hidden.
     */
    private void changeOfferButtons() {
        List<Offer> offers = new ArrayList<Offer>();

        switch (BasicUtils.selectedButtonId(toggleButtons)) {
            case R.id.button_data:
                offers = dataOffers;
                break;
            case R.id.button_sms:
            case R.id.button_minute:
                offers = minuteOffers;
                break;
            case R.id.button_social_data:
                offers = socialOffers;
                break;
            default:
                break;
        }

        // A null list leaves the buttons as they were.
        if (offers != null) {
            for (int i = 0; i < offerButtons.size(); i++) {
                ImageView dots = (ImageView) offerButtons.get(i).findViewById(R.id.offer_button_dots);
                TextView label = (TextView) offerButtons.get(i).findViewById(R.id.offer_button_label);

                if (i < offers.size()) {
                    offerButtons.get(i).setVisibility(View.VISIBLE);
                    dots.setVisibility(View.GONE);
                    label.setVisibility(View.VISIBLE);
                    label.setText(offers.get(i).getTitle());
                    // The offer is stored in the tag and read back in the click listener, so each
                    // listener opens its own slot's offer.
                    offerButtons.get(i).setTag(offers.get(i));
                    offerButtons.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOfferFragment((Offer) v.getTag(), false);
                        }
                    });
                } else if (i == offers.size()) {
                    offerButtons.get(i).setVisibility(View.VISIBLE);
                    dots.setVisibility(View.VISIBLE);
                    label.setVisibility(View.GONE);
                    offerButtons.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.PLANS));
                        }
                    });
                } else {
                    offerButtons.get(i).setVisibility(View.GONE);
                }

            }

            // Re-fans the buttons when the fan is open, so buttons that have just become visible
            // get their angle, pivot and alpha.
            if (isOffersContainerOpen) {
                animateOfferButtons();
            }
        }


    }

    private void setupDataCircle() {
        switch (Flavors.current()) {
            case GHANA:
                setupDataCircleGhana();
                break;
            default:
                setupDataCircleDefault();
                break;
        }
    }

    /**
     * GHANA uses one wide translucent series over a 280-degree arc, turned 70 degrees, and no
     * background ring.
     */
    private void setupDataCircleGhana() {
        dataCircle.configureAngles(280, 0);
        dataCircle.setRotation(70.0f);

        SeriesItem seriesItem1 = new SeriesItem.Builder(ActivityCompat.getColor(getActivity(), R.color.transparent_white2))
                .setRange(0, 1, MIN_CIRCLE_AMOUNT)
                .setLineWidth(BasicUtils.dp2px(getResources(), 54))
                .setCapRounded(false)
                .build();

        // The returned index is saved so later DecoEvents move this series.
        circleIndicatorIndex = dataCircle.addSeries(seriesItem1);
    }

    /**
     * Draws a full gray background ring (range 0 to 1, starting at 1) under a coloured indicator
     * that starts at the minimum fraction; only the indicator's index is kept for animation.
     */
    private void setupDataCircleDefault() {
        dataCircle.addSeries(new SeriesItem.Builder(getActivity().getResources().getColor(R.color.circle_gray))
                .setRange(0, 1, 1)
                .setLineWidth(BasicUtils.dp2px(getResources(), GRAY_CIRCLE_WIDTH))
                .build());

        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.RED)
                .setRange(0, 1, MIN_CIRCLE_AMOUNT)
                .setLineWidth(BasicUtils.dp2px(getResources(), WHITE_CIRCLE_WIDTH))
                .build();

        circleIndicatorIndex = dataCircle.addSeries(seriesItem1);
    }

    /**
     * Selection must change first, because the other three calls read the selected bubble through
     * toggleButtons.
     */
    OnClickListener onToggleClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            checkButton(v);
            setupToggles();
            changeOfferButtons();
            animateCircleAndNumber();
        }
    };


    /**
     * Places each visible bubble at an angle around the ring centre, in a fixed order per flavor.
     * Visibility is recomputed first, so hidden bubbles take no angle slot.
     */
    private void setupToggles() {
        hideExtrasIfNeeded();
        currentToggleAngle = FIRST_BUTTON_ANGLE;
        switch (Flavors.current()) {
            case ZAMBIA:
                // ZAMBIA pins data, minutes and SMS at 0, 22 and 44 degrees, and puts the extras
                // on the other side at -22, -44 and so on, in the order they are visible.
                int multiplier = -1;

                if (dataButton.getVisibility() == View.VISIBLE)
                    setupToggle(dataButton, 0, R.string.offer_data_bundles);

                if (minuteButton.getVisibility() == View.VISIBLE)
                    setupToggle(minuteButton, TOGGLE_ANGLE_STEP, R.string.general_mins);

                if (smsButton.getVisibility() == View.VISIBLE)
                    setupToggle(smsButton, TOGGLE_ANGLE_STEP * 2, R.string.general_sms);

                if (bonusButton.getVisibility() == View.VISIBLE) {
                    setupToggle(bonusButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_bonus);
                    multiplier--;
                }

                if (nightBonusButton.getVisibility() == View.VISIBLE) {
                    setupToggle(nightBonusButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_bonus_night);
                    multiplier--;
                }

                if (wifiBonusButton.getVisibility() == View.VISIBLE) {
                    setupToggle(wifiBonusButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_bonus_wifi);
                    multiplier--;
                }


                if (socialDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(socialDataButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_data_social);
                    multiplier--;
                }

                if (youtubeDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(youtubeDataButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_data_youtube);
                    multiplier--;
                }

                if (newDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(newDataButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_data_new);
                    multiplier--;
                }

                if (freeDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(freeDataButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_data_jump);
                    multiplier--;
                }

                if (staffDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(staffDataButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_data_staff);
                    multiplier--;
                }

                if (dailyDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(dailyDataButton, TOGGLE_ANGLE_STEP * multiplier, R.string.offer_data_daily);
                    multiplier--;
                }

                break;
            case GHANA:
                // GHANA fills slots with getDegreesByPosition, giving 194, 223, 252, 281 and then
                // 165 and 136, for up to seven bubbles; night, wifi and free bubbles are forced
                // gone.
                bubblePosition = 0;
                if (dataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(dataButton, getDegreesByPosition(bubblePosition), R.string.general_data);
                    bubblePosition++;
                }

                if (minuteButton.getVisibility() == View.VISIBLE) {
                    setupToggle(minuteButton, getDegreesByPosition(bubblePosition), R.string.general_mins);
                    bubblePosition++;
                }

                if (smsButton.getVisibility() == View.VISIBLE) {
                    setupToggle(smsButton, getDegreesByPosition(bubblePosition), R.string.general_sms);
                    bubblePosition++;
                }

                if (bonusButton.getVisibility() == View.VISIBLE) {
                    setupToggle(bonusButton, getDegreesByPosition(bubblePosition), R.string.offer_bonus);
                    bubblePosition++;
                }

                if (youtubeDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(youtubeDataButton, getDegreesByPosition(bubblePosition), R.string.offer_data_youtube);
                    bubblePosition++;
                }

                if (socialDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(socialDataButton, getDegreesByPosition(bubblePosition), R.string.offer_data_social);
                    bubblePosition++;
                }

                if (newDataButton.getVisibility() == View.VISIBLE) {
                    setupToggle(newDataButton, getDegreesByPosition(bubblePosition), R.string.offer_data_new);
                    bubblePosition++;
                }

                if (nightBonusButton.getVisibility() == View.VISIBLE) {
                    nightBonusButton.setVisibility(View.GONE);
                }

                if (wifiBonusButton.getVisibility() == View.VISIBLE) {
                    wifiBonusButton.setVisibility(View.GONE);
                }

                if (freeDataButton.getVisibility() == View.VISIBLE) {
                    freeDataButton.setVisibility(View.GONE);
                }

                // In GHANA the offer fan is always treated as open, so changeOfferButtons always
                // fans the offers out.
                isOffersContainerOpen = true;

                break;
            // Default flavor: the bonus slot is kept even when that bubble is hidden. Starting at
            // -50, bonus takes -50 (or the angle is skipped to -28 if bonus is hidden), and each
            // later visible bubble takes the next 22-degree step.
            default:
                if (bonusButton.getVisibility() == View.VISIBLE)
                    setupToggle(bonusButton, R.string.offer_bonus);
                else
                    currentToggleAngle += TOGGLE_ANGLE_STEP;

                if (nightBonusButton.getVisibility() == View.VISIBLE)
                    setupToggle(nightBonusButton, R.string.offer_bonus_night);

                if (wifiBonusButton.getVisibility() == View.VISIBLE)
                    setupToggle(wifiBonusButton, R.string.offer_bonus_wifi);

                if (dataButton.getVisibility() == View.VISIBLE)
                    setupToggle(dataButton, R.string.offer_data_bundles);

                if (minuteButton.getVisibility() == View.VISIBLE)
                    setupToggle(minuteButton, R.string.general_mins);


                if (smsButton.getVisibility() == View.VISIBLE)
                    setupToggle(smsButton, R.string.general_sms);

                if (socialDataButton.getVisibility() == View.VISIBLE)
                    setupToggle(socialDataButton, R.string.offer_data_social);

                if (youtubeDataButton.getVisibility() == View.VISIBLE)
                    setupToggle(youtubeDataButton, R.string.offer_data_youtube);

                if (newDataButton.getVisibility() == View.VISIBLE)
                    setupToggle(newDataButton, R.string.offer_data_new);

                if (freeDataButton.getVisibility() == View.VISIBLE)
                    setupToggle(freeDataButton, R.string.offer_data_jump);

                if (staffDataButton.getVisibility() == View.VISIBLE)
                    setupToggle(staffDataButton, R.string.offer_data_staff);

                if (dailyDataButton.getVisibility() == View.VISIBLE)
                    setupToggle(dailyDataButton, R.string.offer_data_daily);
        }
    }

    /**
     * Slots 0 to 3 run upward from FIRST_BUTTON_ANGLE, and later slots run downward from it. For
     * GHANA, position 2 gives 194 + 58 = 252 and position 5 gives 194 - 29 * 2 = 136.
     */
    private float getDegreesByPosition(int position) {
        return position < 4 ? FIRST_BUTTON_ANGLE + TOGGLE_ANGLE_STEP * position : FIRST_BUTTON_ANGLE - TOGGLE_ANGLE_STEP * (position - 3);
    }

    /**
     * Shows the data, SMS and minute bubbles only when their balance fields are non-null, then
     * decides which extra bubbles to show. With data selected, each extra is shown when its field
     * exists; with SMS or minutes selected, every extra is hidden. With an extra selected, the
     * method returns early so the extras stay as they are and the selected one doesn't vanish.
     */
    private void hideExtrasIfNeeded() {
        boolean hideBonus;
        boolean hideNight;
        boolean hideWifi;
        boolean hideSocial;
        boolean hideYoutube;
        boolean hideNewData;
        boolean hideFreeData;
        boolean hideStaffData;
        boolean hideDailyData;

        CustomAnimationUtils.setVisibility(dataButton, allBalance.getBalance().data != null);
        CustomAnimationUtils.setVisibility(smsButton, allBalance.getBalance().sms != null);
        CustomAnimationUtils.setVisibility(minuteButton, allBalance.getBalance().minutes != null);

        TotalBalance totalBalance = allBalance.getBalance();

        if (dataButton.isSelected()) {
            hideBonus = totalBalance.bonus == null;
            hideNight = totalBalance.nightBonus == null;
            hideWifi = totalBalance.wifiData == null;
            hideSocial = totalBalance.socialData == null;
            hideYoutube = totalBalance.youtubeData == null;
            hideNewData = totalBalance.newData == null;
            hideFreeData = totalBalance.freeData == null;
            hideStaffData = totalBalance.staffData == null;
            hideDailyData = totalBalance.dailyData == null;
        } else if (smsButton.isSelected() || minuteButton.isSelected()) {
            hideBonus = true;
            hideNight = true;
            hideWifi = true;
            hideSocial = true;
            hideYoutube = true;
            hideNewData = true;
            hideFreeData = true;
            hideStaffData = true;
            hideDailyData = true;
        } else {
            return;
        }

        CustomAnimationUtils.setVisibility(bonusButton, !hideBonus);
        CustomAnimationUtils.setVisibility(nightBonusButton, !hideNight);
        CustomAnimationUtils.setVisibility(wifiBonusButton, !hideWifi);
        CustomAnimationUtils.setVisibility(socialDataButton, !hideSocial);
        CustomAnimationUtils.setVisibility(youtubeDataButton, !hideYoutube);
        CustomAnimationUtils.setVisibility(newDataButton, !hideNewData);
        CustomAnimationUtils.setVisibility(freeDataButton, !hideFreeData);
        CustomAnimationUtils.setVisibility(staffDataButton, !hideStaffData);
        CustomAnimationUtils.setVisibility(dailyDataButton, !hideDailyData);
    }

    /**
     * Rotates a bubble around the ring centre: the pivot is the centre minus the button's top-left
     * position, so it is in the button's own coordinates. The first child must be a TextView; it
     * is rotated back by the same angle so its label stays upright.
     */
    private void setupToggle(ViewGroup button, float angle, int title) {
        if (Flavors.current().equals(Flavors.GHANA)) {
            // GHANA measures the centre of dataCircleView and the other flavors measure
            // dataCircle.
            button.setPivotY(CustomAnimationUtils.centerCoordinatesY(dataCircleView) - button.getTop());
            button.setPivotX(CustomAnimationUtils.centerCoordinatesX(dataCircleView) - button.getLeft());
        } else {
            button.setPivotY(CustomAnimationUtils.centerCoordinatesY(dataCircle) - button.getTop());
            button.setPivotX(CustomAnimationUtils.centerCoordinatesX(dataCircle) - button.getLeft());
        }



        button.setRotation(-angle);
        ((TextView) button.getChildAt(0)).setText(title);
        button.getChildAt(0).setRotation(angle);
    }

    /**
     * Default-flavor placement: takes the running angle, then advances it so the next visible
     * bubble sits one step further around.
     */
    private void setupToggle(ViewGroup button, int title) {
        setupToggle(button, currentToggleAngle, title);
        currentToggleAngle += TOGGLE_ANGLE_STEP;
    }

    /**
     * GHANA fades the support button in over 300 ms. The default moves it five widths to the right
     * and slides it back over 1000 ms while also playing the scale_in_bottom_right animation.
     */
    private void animateSupport() {
        switch (Flavors.current()) {
            case GHANA:
                support.setVisibility(View.VISIBLE);
                support.animate().alpha(1).setDuration(300).start();
                break;
            default:
                support.setTranslationX(support.getWidth() * 5);
                support.animate().setDuration(1000).translationX(0).start();

                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_bottom_right);
                anim.setDuration(1000);
                support.startAnimation(anim);
                break;
        }

    }

    /**
     * Refreshes the expand control, then animates the ring and number for the bucket that matches
     * the selected bubble. A null bucket is skipped by the overload below, so the ring keeps its
     * previous state.
     */
    private void animateCircleAndNumber() {
        switch (Flavors.current()) {
            case GHANA:
                offerExpand.setVisibility(View.INVISIBLE);
                offerExpandBg.setVisibility(View.INVISIBLE);
                break;
            default:
                offerExpand.setVisibility(PrefsUtils.isUserPrivate(getContext()) ? View.VISIBLE : View.GONE);
                offerExpandBg.setVisibility(PrefsUtils.isUserPrivate(getContext()) ? View.VISIBLE : View.GONE);
                break;
        }

        switch (BasicUtils.selectedButtonId(toggleButtons)) {
            case R.id.button_data:
                // For the data bubble, private users see the data bucket and other users see
                // hybridData.
                if (PrefsUtils.isUserPrivate(getContext()))
                    animateCircleAndNumber(allBalance.getBalance().data, Categories.DATA);
                else
                    animateCircleAndNumber(allBalance.getBalance().hybridData, Categories.DATA);
                break;
            case R.id.button_minute:
                animateCircleAndNumber(allBalance.getBalance().minutes, Categories.VOICE);
                break;
            case R.id.button_sms:
                animateCircleAndNumber(allBalance.getBalance().sms, Categories.SMS);
                break;
            case R.id.button_bonus:
                animateCircleAndNumber(allBalance.getBalance().bonus, Categories.DATA);
                break;
            case R.id.button_night_bonus:
                animateCircleAndNumber(allBalance.getBalance().nightBonus, Categories.DATA);
                break;
            case R.id.button_wifi_bonus:
                animateCircleAndNumber(allBalance.getBalance().wifiData, Categories.DATA);
                break;
            case R.id.button_social_data:
                animateCircleAndNumber(allBalance.getBalance().socialData, Categories.DATA);
                break;
            case R.id.button_youtube_data:
                animateCircleAndNumber(allBalance.getBalance().youtubeData, Categories.DATA);
                break;
            case R.id.button_new_data:
                animateCircleAndNumber(allBalance.getBalance().newData, Categories.DATA);
                break;
            case R.id.button_free_data:
                animateCircleAndNumber(allBalance.getBalance().freeData, Categories.DATA);
                break;
            case R.id.button_staff_data:
                animateCircleAndNumber(allBalance.getBalance().staffData, Categories.DATA);
                break;
            case R.id.button_daily_data:
                animateCircleAndNumber(allBalance.getBalance().dailyData, Categories.DATA);
                break;
            default:
                break;

        }
    }

    /**
     * Sets the validity row, counts the data-left text up from 0 to the current amount, and
     * animates the indicator to current / total. For example, 30 of 100 gives 0.3, which is
     * yellow; a total of 0 or a ratio of 0.01 or less is drawn at 0.01 in red. Ratios above 1 are
     * not capped here.
     */
    private void animateCircleAndNumber(TotalBalance.Balance walletItem, Categories category) {
        if (walletItem != null) {
            setupValidity(walletItem.expires, walletItem.current);
            CustomAnimationUtils.incrementDataNumber(category, getActivity(), new FloatWrapper(), walletItem.current, DURATION, 20, dataLeft);

            float newCirclePosition = walletItem.total != 0 && (walletItem.current / walletItem.total) > MIN_CIRCLE_AMOUNT ? (walletItem.current / walletItem.total) : MIN_CIRCLE_AMOUNT;

            int newColor;

            if (newCirclePosition <= CIRCLE_RED_LIMIT) {
                newColor = Color.RED;
            } else if (newCirclePosition <= CIRCLE_YELLOW_LIMIT) {
                newColor = Color.YELLOW;
            } else {
                newColor = Color.WHITE;
            }

            // GHANA keeps its fixed translucent colour; only the default flavor uses the red,
            // yellow or white colour chosen above.
            switch (Flavors.current()) {
                case GHANA:
                    int colorData = ActivityCompat.getColor(getActivity(), R.color.transparent_white2);
                    dataCircle.addEvent(new DecoEvent.Builder(newCirclePosition).setColor(colorData).setInterpolator(new AccelerateInterpolator()).setIndex(circleIndicatorIndex).setDuration(DURATION).build());
                    break;
                default:
                    dataCircle.addEvent(new DecoEvent.Builder(newCirclePosition).setColor(newColor).setInterpolator(new AccelerateInterpolator()).setIndex(circleIndicatorIndex).setDuration(DURATION).build());
                    break;
            }
        }

    }

    /**
     * Marks v as the selected bubble among toggleButtons.
     */
    private void checkButton(View v) {
        BasicUtils.simulateViewGroupCheck(v, toggleButtons);
    }

    /**
     * Offer buttons accept clicks only while the fan is open, so buttons hidden at alpha 0 can't
     * be tapped.
     */
    private void enableOfferButtons() {
        for (int i = 0; i < offerButtons.size(); i++) {
            offerButtons.get(i).setEnabled(isOffersContainerOpen);
        }
    }

    /**
     * Dispatches the offer fan animation by flavor; the GHANA version does nothing while the fan
     * is closed.
     */
    private void animateOfferButtons() {
        switch (Flavors.current()) {
            case GHANA:
                animateOfferButtonsGhana();
                break;
            default:
                animateOfferButtonsDefault();
                break;
        }
    }

    /**
     * Places the visible offer buttons right after the bubbles, walking backwards through the
     * slots. With bubblePosition 6, the last visible button gets 194 - 29 * 3 = 107 and earlier
     * ones get 78, 49 and 20. Fewer than four bubbles still start at slot 4, which is 165.
     */
    private void animateOfferButtonsGhana() {
        if (isOffersContainerOpen) {
            enableOfferButtons();

            float angle = getDegreesByPosition(bubblePosition >= 4 ? bubblePosition : 4);

            for (int i = offerButtons.size() - 1; i >= 0; i--) {
                if (offerButtons.get(i).getVisibility() == View.VISIBLE) {
                    ImageView dots = (ImageView) offerButtons.get(i).findViewById(R.id.offer_button_dots);
                    TextView label = (TextView) offerButtons.get(i).findViewById(R.id.offer_button_label);

                    // Labels are turned by +angle while the button is turned by -angle, so the
                    // text stays level.
                    dots.setRotation(angle);
                    label.setRotation(angle);

                    offerButtons.get(i).setPivotX(CustomAnimationUtils.centerCoordinatesX(dataCircleView) - offerButtons.get(i).getLeft());
                    offerButtons.get(i).setPivotY(CustomAnimationUtils.centerCoordinatesY(dataCircleView) - offerButtons.get(i).getTop());
                    offerButtons.get(i).setRotation(-angle);
                    offerButtons.get(i).setAlpha(1);

                    angle -= TOGGLE_ANGLE_STEP;
                }
            }
        }
    }

    /**
     * Fans the four buttons to 30, 60, 90 and 120 degrees around the ring centre and fades them
     * in, or rotates them back to 0 and fades them out when closing. Labels counter-rotate so they
     * stay level, and the expand icon turns 45 degrees to show the open state.
     */
    private void animateOfferButtonsDefault() {
        enableOfferButtons();
        offerExpand.animate().rotation(isOffersContainerOpen ? 45 : 0).setDuration(500).start();

        float angle = 30;

        for (View v : offerButtons) {
            ImageView dots = (ImageView) v.findViewById(R.id.offer_button_dots);
            TextView label = (TextView) v.findViewById(R.id.offer_button_label);

            dots.animate().rotation(isOffersContainerOpen ? -angle : 0).setDuration(500).start();
            label.animate().rotation(isOffersContainerOpen ? -angle : 0).setDuration(500).start();

            v.setPivotX(CustomAnimationUtils.centerCoordinatesX(dataCircle) - v.getLeft());
            v.setPivotY(CustomAnimationUtils.centerCoordinatesY(dataCircle) - v.getTop());
            v.animate().rotation(isOffersContainerOpen ? angle : 0).alpha(isOffersContainerOpen ? 1 : 0).setDuration(500).start();

            angle += 30;
        }
    }

    /**
     * A balance change elsewhere refreshes only the money balance; the ring buckets are not
     * refetched.
     */
    @Subscribe
    public void onEvent(BalanceChangedEvent event) {
        getMoneyBalance();
    }

    /**
     * Closes an open fan, then redraws the ring; a private or hybrid switch changes which bucket
     * the data bubble reads.
     */
    @Subscribe
    public void onEvent(HybridDataEvent event) {
        if (isOffersContainerOpen) {
            isOffersContainerOpen = false;
            animateOfferButtons();
        }

        animateCircleAndNumber();
    }

    static {
        // The angles depend only on the flavor, so they are set once when the class loads and are
        // shared by all instances.
        switch (Flavors.current()) {
            case GHANA:
                FIRST_BUTTON_ANGLE = 194;
                TOGGLE_ANGLE_STEP = 29;
                break;
            default:
                FIRST_BUTTON_ANGLE = -50;
                TOGGLE_ANGLE_STEP = 22;
        }
    }
}
