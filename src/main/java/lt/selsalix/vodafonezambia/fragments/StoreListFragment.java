/*
 * Lists the stores of one category in a RecyclerView backed by a StoreAdapter that shares the
 * stores list. When the view is built, it applies any sticky location, then fetches all stores and
 * keeps those whose category string equals the enum name. After each fetch it shows either the
 * list or the empty text. Each LocationUpdateEvent the subscriber receives gives the adapter the
 * new location and redraws the rows, so distances follow the latest location.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.StoreAdapter;
import lt.selsalix.vodafonezambia.event.LocationUpdateEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.Store;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.client.Response;

/**
 * One page of the store finder: the stores of one category with their distance from the user's
 * location, once StoreFinderFragment has posted it.
 */
public class StoreListFragment extends BaseEventFragment {

    /**
     * Handed to StoreAdapter and refilled in place rather than replaced; the adapter is notified
     * after each refill.
     */
    private final List<Store> stores = new ArrayList<>();
    @Bind(R.id.store_list_recycler)
    protected RecyclerView storeList;
    @Bind(R.id.store_list_empty)
    protected TextView empty;
    @Bind(R.id.progress_bar)
    protected ColoredProgressBar progress;
    StoreAdapter adapter;
    /**
     * SHOP when setCategory was not called before the view was built.
     */
    private StoreFinderFragment.Category category = StoreFinderFragment.Category.SHOP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter has to exist before onEvent below uses it.
        setupList();
        // A location posted before this page existed is taken from the sticky event.
        LocationUpdateEvent event = EventBus.getDefault().getStickyEvent(LocationUpdateEvent.class);
        if (event != null) {
            onEvent(event);
        }
        getStores();

        return rootView;
    }

    private void setupList() {
        adapter = new StoreAdapter(stores, getActivity(), category);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        storeList.setLayoutManager(llm);
        storeList.setAdapter(adapter);
    }

    private void getStores() {
        // The list is shown and the empty text hidden until the reply decides which one stays.
        storeList.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);

        Api.services.stores(new MyCallback<BaseModel<List<Store>>>(progress) {
            @Override
            public void success(BaseModel<List<Store>> listBaseModel, Response response) {
                super.success(listBaseModel, response);
                // A reply that arrives after the fragment was removed is ignored, so detached
                // views are not touched.
                if (!isAdded()) return;

                // Clearing first keeps a repeated fetch from adding the stores twice; a reply
                // without data leaves the list empty.
                stores.clear();
                if (listBaseModel.getData() != null) {
                    for (Store store : listBaseModel.getData()) {
                        // For category WIFI, a store whose category is "WIFI" is kept; "wifi" or
                        // null is dropped, because equals is case-sensitive and false for null.
                        if (isOfCategory(store)) {
                            stores.add(store);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

                // If no store matched, only the empty text is shown.
                storeList.setVisibility(stores.isEmpty() ? View.GONE : View.VISIBLE);
                empty.setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private boolean isOfCategory(Store store) {
        return category.name().equals(store.getCategory());
    }

    @Subscribe
    public void onEvent(LocationUpdateEvent event) {
        adapter.setMyLocation(event.getLocation());
        // Every row is redrawn, since each distance depends on the new location.
        adapter.notifyDataSetChanged();
    }

    /**
     * Must be called before the view is created; the adapter is built with it.
     */
    public void setCategory(StoreFinderFragment.Category category) {
        this.category = category;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_STORE_FINDER;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_store_list;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }
}
