package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.NetworkCoverageListAdapter;
import lt.selsalix.vodafonezambia.event.NetworkCoverageList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The list page of NetworkCoverageFragment: the covered cities, each followed by its locations.
 */
public class NetworkCoverageListFragment extends Fragment {

    @Bind(R.id.network_coverage_list)
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_coverage_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // get() runs before register: a list already stored is then delivered once, by the
        // sticky replay of register, and a fetched one arrives later through the subscriber.
        NetworkCoverageList.get();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkCoverageList networkCoverageList) {
        recyclerView.setAdapter(new NetworkCoverageListAdapter(networkCoverageList));
    }
}
