/*
 * Fetches transfers from the server with transferHistory and shows them in a list, with a progress
 * bar while the call runs. getTransfers is the single load path, used both when the view is
 * created and for each BalanceChangedEvent, so a reload replaces the whole list.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.TransferHistoryAdapter;
import lt.selsalix.vodafonezambia.event.BalanceChangedEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.Transfer;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.Subscribe;

import retrofit.client.Response;

/**
 * The "history" page of TransferCreditFragment: the current number's transfers, loaded when the
 * page's view is created and again after a payment (such as a transfer) changed the balance.
 */
public class TransferHistoryFragment extends BaseEventFragment {

    private RecyclerView transferList;
    private TextView emptyText;
    private ColoredProgressBar progressBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        transferList = (RecyclerView) view.findViewById(R.id.transfer_history_list_recycler);
        emptyText = (TextView) view.findViewById(R.id.transfer_history_list_empty);
        progressBar = (ColoredProgressBar) view.findViewById(R.id.transfer_history_list_progress);

        // The layout manager is set once here; each load only swaps the adapter.
        transferList.setLayoutManager(new LinearLayoutManager(getActivity()));
        getTransfers();
    }

    private void getTransfers() {
        Api.services.transferHistory(new MyCallback<BaseModel<List<Transfer>>>(progressBar) {
            @Override
            public void success(BaseModel<List<Transfer>> transfers, Response response) {
                // The answer can arrive after the fragment has left the screen; in that case it is
                // dropped and no view is touched.
                if (!isAdded()) return;
                super.success(transfers, response);
                // Null data leaves the list and the empty text as they were; otherwise a new
                // adapter replaces the previous one, and the empty text shows only for a list with
                // zero transfers.
                if (transfers.getData() != null) {
                    transferList.setAdapter(new TransferHistoryAdapter(transfers.getData(), getActivity()));
                    emptyText.setVisibility(transfers.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Reloads after each balance change, such as the one SuccessFragment posts after a payment, so
     * a new transfer appears in the list.
     */
    @Subscribe
    public void onEvent(BalanceChangedEvent event) {
        getTransfers();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transfer_history;
    }

    @Override
    public Weights getFragmentWeight() {
        // A page of TransferCreditFragment, so it shares its weight.
        return Weights.SECOND;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_TRANSFER_CREDIT;
    }
}
