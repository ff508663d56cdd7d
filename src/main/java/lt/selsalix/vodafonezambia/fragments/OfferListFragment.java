/*
 * Lists the offers from the latest AllBalanceEvent and opens OfferFragment for the one that is
 * clicked. The adapter is built over the same offers list that onEvent refills in place, so a
 * refill followed by notifyDataSetChanged redraws it. A sticky event already on the bus is
 * replayed as soon as the list has been set up.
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
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.PlansAdapter;
import lt.selsalix.vodafonezambia.event.AllBalanceEvent;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OfferListFragment extends BaseEventFragment implements PlansAdapter.PlansListener {
	@Bind(R.id.offers_recycler) protected RecyclerView offerList;
	@Bind(R.id.progress_bar) protected ColoredProgressBar progress;
	PlansAdapter adapter;
	/**
	 * Shared with PlansAdapter. Being final, the adapter always holds the list that onEvent clears
	 * and refills.
	 */
	private final List<Offer> offers = new ArrayList<>();
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		setupList();

		// Shows a balance that was posted before this view existed.
		AllBalanceEvent event = EventBus.getDefault().getStickyEvent(AllBalanceEvent.class);
		if (event != null) {
			onEvent(event);
		}

		return rootView;
	}


	@Subscribe
	public void onEvent(AllBalanceEvent event) {
		offers.clear();
		offers.addAll(event.getAllBalance().getOffers());
		// Every listed offer is flagged as an add-on, so OfferFragment describes it by its expiry
		// date rather than by its validity.
		for (Offer offer : offers) {
			offer.setAddon(true);
		}
		setupHeaders();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void setupHeaders() {
		// An empty result gets one placeholder offer carrying the offer_empty text, so the list
		// shows that message instead of nothing.
		if (offers.size() == 0) {
			offers.add(0, new Offer(getActivity().getString(R.string.offer_empty)));
		}
	}

	@Override
	public String getTrackScreenName() {
		return TrackerUtils.FRAGMENT_OFFER_LIST;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_offer_list;
	}

	@Override
	public Weights getFragmentWeight() {
		return Weights.SECOND;
	}

	private void setupList() {
		adapter = new PlansAdapter(offers, getActivity(), this, false);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		offerList.setLayoutManager(llm);
		offerList.setAdapter(adapter);
	}


	@Override
	public void planClick(Offer offer, boolean subscription) {
		showOfferFragment(offer, subscription);
	}
}
