/*
 * Collects a top-up amount, hands it to the card list, and then moves the chosen card on to the
 * success screen. onCreateView sets up the form by flavour: Cameroon hides the text field and
 * fills the spinner from the payment-amounts service, Ghana wires its back and close buttons, and
 * every other flavour hides the spinner. The Next button checks the amount and opens
 * TopUpCardsFragment with it. That fragment posts a sticky CardSelectedEvent, which this fragment
 * handles in its subscriber or in onStart by replacing itself with SuccessFragment, carrying the
 * card id and amount.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.CardSelectedEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.PaymentAmount;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.Toaster;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.utils.ValidationUtils;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.client.Response;

public class TopUpCardAmountFragment extends BaseFragment {
    @Bind(R.id.topup_card_amount_spinner_relative_layout)
    protected RelativeLayout amountSpinnerRelativeLayout;
    @Bind(R.id.topup_card_amount_edit)
    protected EditText amountEdit;
    @Bind(R.id.topup_card_amount_spinner)
    protected Spinner amountSpinner;
    @Bind(R.id.topup_card_amount_next)
    protected TextView amountNext;
    private View rootView;

    public TopUpCardAmountFragment() {
        replacementAnimations = new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // valueOf throws IllegalArgumentException if no Flavors constant matches. In this build (ZAMBIA)
        // neither named case applies, so the default branch runs.
        switch (Flavors.current()) {
            case CAMEROON:
                amountEdit.setVisibility(View.GONE);
                // Only the success callback below fills the spinner, so it stays empty until a
                // response arrives.
                setSpinnerValuesFromBackend();
                break;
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
            default:
                amountSpinnerRelativeLayout.setVisibility(View.GONE);
                BasicUtils.buttonClickOnDone(amountEdit, amountNext);
                break;
        }

        return rootView;
    }

    private void setSpinnerValuesFromBackend() {
        Api.services.paymentAmounts(new MyCallback<BaseModel<PaymentAmount>>() {
            @Override
            public void success(BaseModel<PaymentAmount> paymentAmountBaseModel, Response response) {
                super.success(paymentAmountBaseModel, response);
                List<String> options = new ArrayList<>();
                final String currency = getString(R.string.currency);
                // Each integer amount becomes a label such as "500 " plus the currency string.
                // onNextClick and loadAppropriateCardFragment strip "FCFA" and spaces from the
                // selected label, so this label format must stay in step with that stripping.
                for (int i : paymentAmountBaseModel.getData().getAmounts()) {
                    options.add(String.format("%d %s", i, currency));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_card_type, options);
                amountSpinner.setAdapter(adapter);
            }
        });
    }

    @OnClick(R.id.topup_card_amount_next)
    public void onNextClick() {
        String selectedNumber;
        switch (Flavors.current()) {
            case CAMEROON:
                selectedNumber = amountSpinner.getSelectedItem().toString();
                // For example, "500 FCFA" becomes "500" after both replacements.
                selectedNumber = selectedNumber.replaceAll("FCFA", "").replaceAll(" ", "");
                break;
            default:
                selectedNumber = amountEdit.getText().toString();
                break;
        }
        // The text is parsed only when checkNotEmpty returns true, and it must then be a positive
        // integer: "0" shows error_code_8, while "25" moves on.
        if (ValidationUtils.checkNotEmpty(getActivity(), selectedNumber)) {
            if (Integer.parseInt(selectedNumber) > 0) {
                loadAppropriateCardFragment();
            } else {
                Toaster.showError(getContext(), R.string.error_code_8);
            }
        }
    }

    /**
     * Reads the amount again exactly as onNextClick does, so the two switches must stay identical.
     * Here it is parsed as a float, so "25" is passed on as 25.0.
     */
    private void loadAppropriateCardFragment() {
        String selectedNumber;
        switch (Flavors.current()) {
            case CAMEROON:
                selectedNumber = amountSpinner.getSelectedItem().toString();
                selectedNumber = selectedNumber.replaceAll("FCFA", "").replaceAll(" ", "");
                break;
            default:
                selectedNumber = amountEdit.getText().toString();
                break;
        }
        TopUpCardsFragment fragment = new TopUpCardsFragment();
        fragment.setTopupAmount(Float.parseFloat(selectedNumber));
        changeFragment(fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Picks up a CardSelectedEvent that TopUpCardsFragment posted just before removing itself.
        // removeStickyEvent both returns the event and takes it off the bus, so it is handled at
        // most once here, and null means no card was chosen.
        CardSelectedEvent cardSelectedEvent = EventBus.getDefault().removeStickyEvent(CardSelectedEvent.class);
        if (cardSelectedEvent != null) {
            onEvent(cardSelectedEvent);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true)
    public void onEvent(CardSelectedEvent event) {
        // Builds the success screen from the card id and amount that the card list put into the
        // event.
        SuccessFragment fragment = new SuccessFragment();
        fragment.setCardId(event.getCardId());
        fragment.setTopupAmount(event.getTopupAmount());
        changeFragment(fragment);

        // Clearing the sticky event keeps a later onStart or sticky delivery from opening the
        // success screen a second time. When this is reached from onStart, the event was already
        // removed, so this call does nothing.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_TOPUP_CARD_AMOUNT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topup_card_amount;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.THIRD;
    }
}
