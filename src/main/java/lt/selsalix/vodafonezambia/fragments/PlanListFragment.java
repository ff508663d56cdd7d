/*
 * Shows one category's offers as a vertical list built from the sticky AllBalanceEvent.
 * onCreateView wires an adapter to the shared offers list and replays any sticky event already
 * posted, and onEvent later rebuilds that list in place. Each rebuild takes the category's bundles
 * (or the gifts for GIFT), orders them monthly, weekly, then daily, and puts one header row first.
 * Category and subscription flag are plain fields, so the parent must set them before the view is
 * created. Row clicks go through planClick to showOfferFragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.PlansAdapter;
import lt.selsalix.vodafonezambia.event.AllBalanceEvent;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlanListFragment extends BaseEventFragment implements PlansAdapter.PlansListener {

    /**
     * The one list instance handed to the adapter; it is cleared and refilled, never replaced, so
     * the adapter keeps seeing current data.
     */
    private final List<Offer> offers       = new ArrayList<>();
    @Bind(R.id.plan_list)protected RecyclerView     planList;
    @Bind(R.id.progress_bar)protected ColoredProgressBar progress;
    PlansAdapter       adapter;
    private View rootView;
    /**
     * Stays DATA unless setCategory is called; it is read on every onEvent.
     */
    private Categories category     = Categories.DATA;
    /**
     * Read only when setupList builds the adapter, so setSubscription has effect only if called
     * before onCreateView.
     */
    private boolean    isSubscription = false;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setupList();
        // Replaying the sticky event fills the list when the balance was posted before this
        // fragment existed.
        AllBalanceEvent event = EventBus.getDefault().getStickyEvent(AllBalanceEvent.class);
        if (event != null) {
            onEvent(event);
        }
        return rootView;
    }

    private void setupList() {
        // The adapter holds the offers list itself, so onEvent's in-place edits plus
        // notifyDataSetChanged are enough to refresh it.
        adapter = new PlansAdapter(offers, getActivity(), this, isSubscription);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        planList.setLayoutManager(llm);
        planList.setAdapter(adapter);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_PLAN_LIST;
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_plan_list;
    }

    @Override public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @Subscribe public void onEvent(AllBalanceEvent event) {
        // Clearing first makes repeated events replace the list instead of appending to it.
        offers.clear();

        List<Offer> newOffers;
        // Non-gift categories filter the bundles by category; GIFT takes the gifts list
        // unfiltered.
        if (category != Categories.GIFT) {
            newOffers = BasicUtils.getOffersByCategory(event.getAllBalance().getBundles(), category);
        } else {
            newOffers = event.getAllBalance().getGifts();
        }

        for (Offer offer : sortOffers(newOffers)) {
            if (category == Categories.GIFT) {
                // Gift offers get their category set on the offer itself.
                offer.setCategory(Categories.GIFT);
            }

            offer.setAddon(false);
            offers.add(offer);
        }

        addHeaders();
        // The null check covers an event delivered before setupList has created the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Buckets offers by validity cast to int: 1, 7 and 30 go to daily, weekly and monthly, and any
     * other value (e.g. 14) is left out. Each bucket is sorted with offerDataComparator, then
     * joined longest first; validities 1, 30, 7, 30 come out as both 30s, then the 7, then the 1.
     */
    private List<Offer> sortOffers(List<Offer> newOffers) {

        List<Offer> daily = new ArrayList<>();
        List<Offer> weekly = new ArrayList<>();
        List<Offer> monthly = new ArrayList<>();

        for (Offer offer : newOffers) {
            switch ((int) offer.getValidity()) {
                case 1:
                    daily.add(offer);
                    break;
                case 7:
                    weekly.add(offer);
                    break;
                case 30:
                    monthly.add(offer);
                    break;
            }
        }

        Collections.sort(daily, Offer.offerDataComparator);
        Collections.sort(weekly, Offer.offerDataComparator);
        Collections.sort(monthly, Offer.offerDataComparator);

        List<Offer> sortedOffers = new ArrayList<>();
        sortedOffers.addAll(monthly);
        sortedOffers.addAll(weekly);
        sortedOffers.addAll(daily);

        return sortedOffers;
    }


    /**
     * Rebuilds the single header row at index 0. Categories other than SOCIAL and GIFT always get
     * a header: the empty message when there are no offers, otherwise the reminder, plus the guide
     * on the ZAMBIA flavour. SOCIAL and GIFT get a header only when empty, without the guide.
     */
    @SuppressWarnings("IfCanBeSwitch") private void addHeaders() {
        Iterator<Offer> iterator = offers.iterator();

        //Remove all headers from list to add new
        while (iterator.hasNext()) {
            Offer o = iterator.next();
            if (o.getHeaderTitle() != null) {
                iterator.remove();
            }
        }

        String guideToOffers = "";
        // Only the ZAMBIA flavour adds the guide text, on its own line.
        switch (Flavors.current()) {
            case ZAMBIA:
                guideToOffers = "\n" + getActivity().getString(R.string.plans_offers_guide);
                break;
        }

        if (!category.equals(Categories.SOCIAL) && !category.equals(Categories.GIFT)) {
            // Headers were just removed, so size 0 here means no real offers.
            if (offers.size() == 0) {
                offers.add(0, new Offer(getActivity().getString(R.string.plans_empty) + guideToOffers));
            } else {
                offers.add(0, new Offer(getActivity().getString(R.string.plans_remember) + guideToOffers));
            }
        } else if (offers.size() == 0) {
            offers.add(0, new Offer(getActivity().getString(R.string.plans_empty)));
        }
    }

    public void setCategory(Categories category) {
        this.category = category;
    }

    public void setSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    /**
     * Forwards row clicks from the adapter to showOfferFragment unchanged.
     */
    @Override
    public void planClick(Offer offer, boolean subscription) {
        showOfferFragment(offer, subscription);
    }
}
