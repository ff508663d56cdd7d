/*
 * Shows the user's saved cards in a pull-to-refresh list and lets the user pick one for the amount
 * given through setTopupAmount, add a card, or confirm deleting one when a DeleteCardEvent
 * arrives. Every onResume, swipe refresh and successful delete reloads the cards service into one
 * shared list shown by CardAdapter. Picking a card posts a sticky CardSelectedEvent with the card
 * id and amount and removes this fragment, so the amount screen can open the success screen.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.CardAdapter;
import lt.selsalix.vodafonezambia.event.CardSelectedEvent;
import lt.selsalix.vodafonezambia.event.DeleteCardEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.CreditCard;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopUpCardsFragment extends BaseEventFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.topup_card_list)
    protected ListView cardList;
    @Bind(R.id.refreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list object is handed to each CardAdapter and is cleared and refilled in place
     * rather than replaced.
     */
    private final List<CreditCard> cards = new ArrayList<>();

    private View rootView;

    private CardAdapter adapter;
    public TopUpCardsFragment() {
        replacementAnimations = new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right};
    }

    /**
     * Stays 0 unless setTopupAmount is called; it is copied into the CardSelectedEvent.
     */
    private float topupAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        switch (Flavors.current()) {
            case GHANA:
                rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFragment();
                    }
                });
                rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFragment();
                    }
                });
                break;
        }
        swipeRefreshLayout.setOnRefreshListener(this);

        cardList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh is enabled only at the very top of the list: row 0 must be the
                // first visible row and its top edge must not be above the list. For example, row
                // 0 scrolled to top -12 disables it, and an empty list counts as top 0.
                int topRowVerticalPosition = (cardList == null || cardList.getChildCount() == 0) ? 0 : cardList.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        return rootView;

    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_TOPUP_CARDS;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, the cards are fetched again each time the fragment
        // returns, including after a card has been added.
        bindView();
    }

    private void bindView() {
        // The request starts before the adapter is created, and the success callback reads the
        // adapter field only when it runs.
        getMyCreditCards();
        adapter = new CardAdapter(getActivity(), cards);
        cardList.setAdapter(adapter);
        cardList.setOnItemClickListener(this);
    }

    @OnClick(R.id.topup_card_add)
    public void onAddClick() {
        changeFragment(new TopUpAddCardFragment());
    }

    private void getMyCreditCards() {
        swipeRefreshLayout.setRefreshing(true);
        Api.services.cards(new MyCallback<BaseModel<List<CreditCard>>>() {
            @Override
            public void success(BaseModel<List<CreditCard>> creditCards, Response response) {
                swipeRefreshLayout.setRefreshing(false);
                // Clearing first means repeated loads replace the cards rather than duplicating
                // them.
                cards.clear();
                cards.addAll(creditCards.getData());
                adapter.notifyDataSetChanged();
            }
            @Override
            public void failure(RetrofitError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topup_card;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.THIRD;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final long cardId = cards.get(position).getId();
        // The event is sticky so that it outlives this fragment, which is removed next, until
        // TopUpCardAmountFragment takes it in onStart.
        EventBus.getDefault().postSticky(new CardSelectedEvent(cardId, topupAmount));
        removeFragment();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final DeleteCardEvent event) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_card_confirm);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.findViewById(R.id.dialog_card_title).setVisibility(View.GONE);
        final TextView text = (TextView) dialog.findViewById(R.id.dialog_card_text);
        text.setText(getString(R.string.topup_card_remove));

        final Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel only closes the dialog; confirm closes it and then deletes the card with
                // the event's id.
                if (event != null)
                    Api.services.deleteCard(event.getId(), "", new MyCallback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            super.success(baseModel, response);
                            // The reload runs only if getContext is non-null, meaning the fragment
                            // is still attached when the response arrives.
                            if (getContext() != null)
                                getMyCreditCards();
                        }
                    });
            }
        });
        dialog.show();
    }

    @Override
    public void onRefresh() {
        getMyCreditCards();
    }

    /**
     * Call this before showing the fragment; TopUpCardAmountFragment passes in the entered amount.
     */
    public void setTopupAmount(float topupAmount) {
        this.topupAmount = topupAmount;
    }
}
