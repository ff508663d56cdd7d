/*
 * Shows the account balance in a top panel that slides up from low on the screen, then expands the
 * recharge history list beneath it. onCreateView starts the history request and installs a
 * two-layer crossfade background on the panel. onResume shows the stored balance, requests a fresh
 * profile, and after the first layout offsets the panel down and animates it up. When that slide
 * ends, the list expands, the chevron points down and the background fades to its second layer. On
 * finish the steps run in reverse: collapse the list if it is fully up, slide the panel down,
 * restore the chevron and background, then post FragmentFinishedEvent. Each BalanceChangedEvent
 * reruns the balance refresh.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.animation.Animator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.PaymentHistoryAdapter;
import lt.selsalix.vodafonezambia.event.BalanceChangedEvent;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.FloatWrapper;
import lt.selsalix.vodafonezambia.models.PaymentHistory;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.models.Usage;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationListener;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimatorListener;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.client.Response;

public class PaymentHistoryWithPanelFragment extends BaseEventFragment {

    /**
     * Serves as both the start delay and the duration of the slide-up, so the panel waits 500 ms
     * and then moves for 500 ms.
     */
    private static final int ANIMATION_DURATION = 500;

    @Bind(R.id.payment_history_current_balance)
    protected TextView moneyBalanceText;
    @Bind(R.id.payment_history_container)
    protected RelativeLayout historyContainer;
    @Bind(R.id.history_list)
    protected RecyclerView historyList;
    @Bind(R.id.payment_history_button)
    protected TextView topupButton;
    @Bind(R.id.top_panel)
    protected RelativeLayout topPanel;
    @Bind(R.id.progress_bar)
    protected ColoredProgressBar progress;
    @Bind(R.id.chevron)
    protected ImageView chevron;
    PaymentHistoryAdapter adapter;
    /**
     * Set when the slide-up ends, to the opposite of panelAnimationCancelled; collapseList reads
     * it to decide whether to collapse the list first.
     */
    boolean panelIsFullyUp;
    /**
     * Set when the slide-up is cancelled; it suppresses the expand and keeps panelIsFullyUp false.
     */
    boolean panelAnimationCancelled;
    /**
     * The panel's background; it fades forward when the panel arrives and back when the panel
     * leaves.
     */
    private TransitionDrawable crossfader;
    private View rootView;
    /**
     * Every adapter is built over this one list instance, and the network callback refills it in
     * place.
     */
    final List<Usage> history = new ArrayList<Usage>();
    /**
     * A mutable holder for the shown balance, handed to incrementPriceNumber together with the
     * newly stored balance.
     */
    FloatWrapper currentMoneyBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Reset for each new view so the slide-up can expand the list again.
        panelAnimationCancelled = false;
        topupButton.setScaleX(0);
        topupButton.setScaleY(0);
        topupButton.setVisibility(PrefsUtils.isUserPrivate(getContext()) ? View.VISIBLE : View.GONE);

        // This uses the bound topPanel, so it must run after super.onCreateView.
        createTopPanelTransitionDrawable();

        Api.services.paymentHistory(new MyCallback<BaseModel<PaymentHistory>>(progress) {
            @Override
            public void success(BaseModel<PaymentHistory> listBaseModel, Response response) {
                super.success(listBaseModel, response);

                // A late response after detach must not touch views or the activity.
                if (!isAdded()) return;
                if (listBaseModel.getData() != null) {
                    history.clear();
                    history.addAll(listBaseModel.getData().getRechargeHistory());
                    // The adapter does not exist until onResume, so an early response is picked up
                    // by the later setupList; this variant has no empty label.
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        });

        return rootView;
    }

    private void createTopPanelTransitionDrawable() {
        Drawable[] backgrounds = new Drawable[2];
        Resources res = getResources();
        backgrounds[0] = res.getDrawable(R.drawable.bg_round_welcome_panel);
        backgrounds[1] = res.getDrawable(R.drawable.bg_round_welcome_panel_top);
        crossfader = new TransitionDrawable(backgrounds);
        crossfader.setCrossFadeEnabled(true);
        // With cross-fade enabled, the outgoing layer fades out while the incoming one fades in,
        // instead of the new layer simply drawing over the old.
        topPanel.setBackground(crossfader);
    }

    @Override
    public void onResume() {
        super.onResume();
        currentMoneyBalance = new FloatWrapper();
        // The panel first shows the stored balance, and the profile request below then refreshes
        // it.
        currentMoneyBalance.value = Profile.getCurrent(getActivity()).getBalance();
        getMoneyBalance();

        setupList();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the panel setup run once per resume; otherwise later
                // layout passes would restart the slide.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // This is the same offset that animatePanelDown slides back to, so the panel
                // starts where it ends up after leaving.
                topPanel.setTranslationY(CustomAnimationUtils.getAmountOfScreen(getActivity(), 0.84f, true));
                animatePanelUp();
            }
        });
    }

    private void getMoneyBalance() {
        // Showing the stored value at once keeps the panel from being blank while the request is
        // running.
        moneyBalanceText.setText(BasicUtils.formatPrice(currentMoneyBalance.value, false, getActivity()));
        Api.services.profile(new MyCallback<BaseModel<Profile>>() {
            @Override
            public void success(BaseModel<Profile> profile, Response response) {
                if (!isAdded()) return;
                if (profile.getData() != null) {
                    // The new profile is saved first and then read back through getCurrent, so the
                    // text is driven toward the stored balance.
                    Profile.updateOrInsert(profile.getData());
                    CustomAnimationUtils.incrementPriceNumber(getActivity(), currentMoneyBalance, Profile.getCurrent(getActivity()).getBalance(), 2000, 20, moneyBalanceText);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_payment_history_with_panel;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_PAYMENT_HISTORY;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @OnClick(R.id.top_panel)
    public void OnHistoryClick() {
        // Tapping the panel asks for the HOME menu fragment.
        changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.HOME));
    }

    @OnClick(R.id.payment_history_button)
    public void onTopUpClick() {
        changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.TOP_UP));
    }

    @Override
    public void onFragmentFinish(BaseFragment newFragment) {
        collapseList(newFragment);
    }

    private void animatePanelUp() {
        // The listener replaces any earlier one on this view's animator; with delay plus duration,
        // the end arrives about 1000 ms after start.
        topPanel.animate().translationY(0).setStartDelay(ANIMATION_DURATION).setDuration(ANIMATION_DURATION).setListener(new CustomAnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animator) {
                // Android calls onAnimationEnd after onAnimationCancel, so the flag is already
                // true when the end handler checks it.
                panelAnimationCancelled = true;
                super.onAnimationCancel(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The end can fire after detach, when isAdded is false and the views should not be
                // animated.
                if (!isAdded()) return;
                if (!panelAnimationCancelled) CustomAnimationUtils.expand(historyContainer, ANIMATION_DURATION, new Runnable() {
                    @Override
                    public void run() {
                        topupButton.animate().scaleX(1).scaleY(1).setDuration(ANIMATION_DURATION).start();
                    }
                });
                // The adapter is rebuilt even when the expand was skipped.
                setupList();
                // For example, after a cancel this becomes false, so collapseList skips the
                // collapse and goes straight to sliding the panel down.
                panelIsFullyUp = !panelAnimationCancelled;
                chevron.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chevron_down));
                // Fades from layer 0 to layer 1 over 500 ms.
                crossfader.startTransition(ANIMATION_DURATION);
            }
        }).start();
    }

    private void collapseList(final BaseFragment newFragment) {
        // Without a completed expand there is nothing to collapse, so the panel slides down at
        // once.
        if (panelIsFullyUp) {
            CustomAnimationUtils.collapse(historyContainer, ANIMATION_DURATION, new CustomAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animatePanelDown(newFragment);
                }
            });
        } else {
            animatePanelDown(newFragment);
        }
    }

    private void animatePanelDown(final BaseFragment newFragment) {
        // The animator keeps the 500 ms start delay from the slide-up, so it must be reset to 0
        // here or the slide-down would wait.
        topPanel.animate().setStartDelay(0).translationY(CustomAnimationUtils.getAmountOfScreen(getActivity(), 0.84f, true)).setDuration(ANIMATION_DURATION).setListener(new CustomAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // After detach there is no activity for resources, so the visual reset is skipped
                // but the event is still posted.
                if (getActivity() != null) {
                    chevron.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chevron_up));
                    // Jumping to layer 1 first makes the reverse always fade from the second layer
                    // back to the first over 500 ms, whatever state the forward fade had reached.
                    crossfader.startTransition(0);
                    crossfader.reverseTransition(ANIMATION_DURATION);
                }
                // Posted in both branches, so the next fragment is never left waiting on this one.
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        }).start();
    }

    private void setupList() {
        // Each call replaces the adapter and layout manager with a new vertical list over history.
        adapter = new PaymentHistoryAdapter(history, getActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(llm);
        historyList.setAdapter(adapter);
    }

    @Subscribe
    public void onEvent(BalanceChangedEvent event) {
        // Repeats the stored-value display and the profile request, so the text moves to the
        // changed balance.
        getMoneyBalance();
    }
}
