/*
 * Shows the user's recharge history in a list that expands open on screen. onCreateView adds a
 * back button in the GHANA flavor, shrinks the top-up button to zero scale, and starts the history
 * request; its callback refills the shared history list and shows or hides the empty label.
 * onResume rebuilds the adapter over that list. After the next layout pass it expands the
 * container, then grows the button and marks the list as fully up. When the fragment finishes,
 * collapseList closes the container first if it is fully up, and only then posts
 * FragmentFinishedEvent.
 */
package lt.selsalix.vodafonezambia.fragments;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.PaymentHistoryAdapter;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.FloatWrapper;
import lt.selsalix.vodafonezambia.models.PaymentHistory;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.models.Usage;
import lt.selsalix.vodafonezambia.utils.CustomAnimationListener;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;

import retrofit.client.Response;

public class PaymentHistoryFragment extends BaseFragment {

    /**
     * Used for the expand and the collapse and for the button scale-in; for the
     * ViewPropertyAnimator scale this is 500 ms.
     */
    private static final int ANIMATION_DURATION = 500;

    @Bind(R.id.payment_history_container)
    protected RelativeLayout historyContainer;
    @Bind(R.id.history_list)
    protected RecyclerView historyList;
    @Bind(R.id.payment_history_empty)
    protected TextView empty;
    @Bind(R.id.payment_history_button)
    protected TextView topupButton;
    @Bind(R.id.progress_bar)
    protected ColoredProgressBar progress;
    /**
     * Replaced on every setupList call; the network callback notifies whichever adapter is current
     * at that moment.
     */
    PaymentHistoryAdapter adapter;
    /**
     * Set only when the expand animation completes, and read by collapseList to decide whether to
     * collapse before posting the finish event.
     */
    boolean panelIsFullyUp;
    /**
     * When true, the layout listener skips the expand; onCreateView resets it to false for each
     * new view.
     */
    boolean panelAnimationCancelled;
    private TransitionDrawable crossfader;
    private View rootView;
    /**
     * Every adapter is built over this one list instance, and the network callback refills it in
     * place and then notifies the current adapter.
     */
    final List<Usage> history = new ArrayList<Usage>();
    FloatWrapper currentMoneyBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onResume can attach its layout listener; the bound views are used just below, so
        // they must be set by the time super returns.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Only the GHANA flavor wires back_button to the activity's back handling; every other
        // flavor leaves it untouched.
        switch (Flavors.current()) {
            case GHANA:
                rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
                break;
            default:
                break; // We don't need to have back button in non ghana flavor
        }

        panelAnimationCancelled = false;
        // The button starts at zero scale so it can grow to full size after the list expands; for
        // non-private users it is GONE and the later scale has no visible effect.
        topupButton.setScaleX(0);
        topupButton.setScaleY(0);
        topupButton.setVisibility(PrefsUtils.isUserPrivate(getContext()) ? View.VISIBLE : View.GONE);

        createTopPanelTransitionDrawable();
        // Stays hidden until a response with data arrives.
        empty.setVisibility(View.GONE);

        // The request is made on each onCreateView, so every new view reloads the history.
        Api.services.paymentHistory(new MyCallback<BaseModel<PaymentHistory>>(progress) {
            @Override
            public void success(BaseModel<PaymentHistory> listBaseModel, Response response) {
                super.success(listBaseModel, response);

                // The response can arrive after the fragment is detached, when touching its views
                // or the activity would fail.
                if (!isAdded()) return;
                // A response with null data leaves the previous list and the empty label
                // unchanged.
                if (listBaseModel.getData() != null) {
                    history.clear();
                    history.addAll(listBaseModel.getData().getRechargeHistory());
                    // The adapter is first created in onResume, so a response that arrives earlier
                    // finds null here; the later setupList picks up the already filled list.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    // For example, a response with zero entries shows the label, and one with
                    // three entries hides it.
                    if (history.isEmpty()) empty.setVisibility(View.VISIBLE);
                    else empty.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    /**
     * Layer 0 is the one drawn first; a transition cross-fades toward layer 1.
     */
    private void createTopPanelTransitionDrawable() {
        Drawable[] backgrounds = new Drawable[2];
        Resources res = getResources();
        backgrounds[0] = res.getDrawable(R.drawable.bg_round_welcome_panel);
        backgrounds[1] = res.getDrawable(R.drawable.bg_round_welcome_panel_top);
        crossfader = new TransitionDrawable(backgrounds);
        crossfader.setCrossFadeEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh holder on each resume, seeded with the stored profile balance.
        currentMoneyBalance = new FloatWrapper();
        currentMoneyBalance.value = Profile.getCurrent(getActivity()).getBalance();

        // Binds the list right away so existing entries show before the first layout pass.
        setupList();

        // Waiting for a layout pass means historyContainer has been measured before expand
        // animates it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes the expand run once per resume;
                // otherwise every later layout pass would start it again.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (!panelAnimationCancelled) CustomAnimationUtils.expand(historyContainer, ANIMATION_DURATION, new Runnable() {
                    @Override
                    public void run() {
                        // The list is fully up, so leaving the screen collapses it first.
                        panelIsFullyUp = true;
                        topupButton.animate().scaleX(1).scaleY(1).setDuration(ANIMATION_DURATION).start();
                    }
                });
                // This builds a second adapter over the same history list, replacing the one from
                // the first call in onResume.
                setupList();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_payment_history;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_PAYMENT_HISTORY;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @OnClick(R.id.payment_history_button)
    public void onTopUpClick() {
        changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.TOP_UP));
    }

    @Override
    public void onFragmentFinish(final BaseFragment newFragment) {
        // The finish event is delayed until the collapse completes, so the list closes visibly
        // before the next fragment is handled.
        collapseList(newFragment);
    }

    private void collapseList(final BaseFragment newFragment) {
        // If the expand never completed, nothing is collapsed and the event is posted at once.
        if (panelIsFullyUp) {
            CustomAnimationUtils.collapse(historyContainer, ANIMATION_DURATION, new CustomAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
                }
            });
        } else {
            EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
        }
    }

    /**
     * Each call replaces both the adapter and the layout manager, giving a vertical list over
     * history.
     */
    private void setupList() {
        adapter = new PaymentHistoryAdapter(history, getActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(llm);
        historyList.setAdapter(adapter);
    }
}
