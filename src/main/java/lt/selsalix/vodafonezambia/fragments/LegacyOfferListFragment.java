/*
 * Shows the special offers taken from the all-balance response in a list, with slide animations on
 * resume and on leaving. onCreateView sets the title, wires the back button on GHANA, builds the
 * adapter over the shared offers list and fetches once, and a BalanceChangedEvent fetches again. A
 * plan click opens the offer screen. When the fragment finishes, the list slides down before a
 * FragmentFinishedEvent is posted for the next fragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.PlansAdapter;
import lt.selsalix.vodafonezambia.event.BalanceChangedEvent;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.models.AllBalance;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.client.Response;

public class LegacyOfferListFragment extends BaseEventFragment implements PlansAdapter.PlansListener {

    private View rootView;
    /**
     * Backing list of the adapter, refilled in place on every fetch.
     */
    private final List<Offer> offers = new ArrayList<>();
    PlansAdapter adapter;

    @Bind(R.id.offer_list_title)
    protected TextView title;
    @Bind(R.id.offers_recycler)
    protected RecyclerView offerList;
    @Bind(R.id.progress_bar)
    protected ColoredProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        title.setText(getString(R.string.menu_specialOffers));

        switch (Flavors.current()) {
            case GHANA:
                rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFragment();
                    }
                });
                break;
            default:
                break;
        }

        //Setup list
        setupList();

        //Get data
        getOffers();

        return rootView;
    }

    /**
     * The success path runs only while the fragment is added, since setupHeaders reads
     * getActivity(). Each fetched offer is marked as an addon before the adapter is notified.
     */
    private void getOffers() {
        Api.services.allBalance(new MyCallback<BaseModel<AllBalance>>(progress) {
            @Override
            public void success(BaseModel<AllBalance> offersResponse, Response response) {
                super.success(offersResponse, response);
                if (isAdded()) {
                    offers.clear();
                    offers.addAll(offersResponse.getData().getOffers());

                    for (Offer offer : offers) offer.setAddon(true);

                    setupHeaders();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * An empty result becomes a single placeholder Offer holding the offer_empty text, so the list
     * shows one row instead of none after a fetch.
     */
    private void setupHeaders() {
        if (offers.size() == 0)
                offers.add(0, new Offer(getActivity().getString(R.string.offer_empty)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener removes itself before animating, so the slide-up runs once per resume,
        // after the next layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateUp();
            }
        });
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_OFFER_LIST;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_offer_list_legacy;
    }

    @Override
    public Weights getFragmentWeight() {
        // The weight is fixed for every flavor.
        return Weights.SECOND;
    }

    private void setupList() {
        // The adapter wraps offers directly, so clearing and refilling that list plus
        // notifyDataSetChanged refreshes the screen.
        adapter = new PlansAdapter(offers, getActivity(), this, false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        offerList.setLayoutManager(llm);
        offerList.setAdapter(adapter);
    }

    @Subscribe
    public void onEvent(BalanceChangedEvent event) {
        getOffers();
    }

    @Override
    public void planClick(Offer offer, boolean subscription) {
        showOfferFragment(offer, subscription);
    }

    @Override
    public void onFragmentFinish(BaseFragment newFragment) {
        animateDown(newFragment);
    }

    private void animateUp() {
        // Both views slide up with no delay.
        CustomAnimationUtils.animateUp(getActivity(), offerList, 0);
        CustomAnimationUtils.animateUp(getActivity(), progress, 0);
    }

    private void animateDown(final BaseFragment newFragment) {
        // FragmentFinishedEvent is posted only when the list's slide-out, started after 200 ms,
        // ends. The progress bar slides out at the same time without a callback.
        CustomAnimationUtils.animateDown(getActivity(), offerList, 200, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        });
        CustomAnimationUtils.animateDown(getActivity(), progress, 200, null);
    }

}
