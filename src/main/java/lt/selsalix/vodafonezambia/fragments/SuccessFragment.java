package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.BalanceChangedEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.CreditCardRequest;
import lt.selsalix.vodafonezambia.models.GhanaPaymentBody;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Last screen of every payment flow (top up by code, saved card, card details or mobile money,
 * buying, gifting or subscribing to an offer, a credit transfer, a booked appointment). The caller
 * sets what to pay; when shown, this screen makes the one matching call and shows its result. As
 * a root third-weight screen it replaces the flow's screens, so closing it returns to where the
 * flow began.
 */
public class SuccessFragment extends BaseFragment {

    private String code;
    /**
     * Null unless a saved card was chosen.
     */
    private Long cardId;
    /**
     * May stay null: a saved-card top-up can come without a preset amount.
     */
    private Float topupAmount;
    private String pricePlanCode;
    private CreditCardRequest cardRequest;
    private GhanaPaymentBody ghanaPaymentBody;
    private Offer offer;
    private Offer subscriptionOffer;
    /**
     * The number an offer is sent to as a gift; null buys it for the current number.
     */
    private String number;
    private boolean appointment;
    private String transferNumber;
    private float transferAmount;
    private float transferData;

    private ColoredProgressBar progressBar;
    private TextView title;
    private TextView message;
    private View close;

    public SuccessFragment() {
        isRootThirdFragment = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ColoredProgressBar) view.findViewById(R.id.success_progress);
        title = (TextView) view.findViewById(R.id.success_title);
        message = (TextView) view.findViewById(R.id.success_message);
        close = view.findViewById(R.id.success_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });

        if (appointment) {
            // The appointment was already booked by AppointmentConfirmFragment.
            showResult(getString(R.string.success_title_appointment), null);
        } else {
            pay();
        }
    }

    /**
     * Makes the one call that matches what was set.
     */
    private void pay() {
        if (code != null) {
            Api.services.topUpCode(code, new PaymentCallback(getString(R.string.success_title_topup)));
        } else if (cardRequest != null) {
            Api.services.topUpCardFull(cardRequest, new PaymentCallback(getString(R.string.success_title_topup)));
        } else if (cardId != null) {
            Api.services.topUpCard(cardId, topupAmount, pricePlanCode, new PaymentCallback(getString(R.string.success_title_topup)));
        } else if (ghanaPaymentBody != null) {
            Api.services.mobilePayment(ghanaPaymentBody, new PaymentCallback(getString(R.string.success_title_payment)));
        } else if (subscriptionOffer != null) {
            Api.services.subscribeOffer(subscriptionOffer.getId(),
                    new PaymentCallback(getString(R.string.success_title_subscription, subscriptionOffer.getTitle())));
        } else if (offer != null) {
            String successTitle = number != null
                    ? getString(R.string.success_title_gift, offer.getTitle(), number)
                    : getString(R.string.success_title_offer, offer.getTitle());
            Api.services.buyOffer(offer.getId(), number, new PaymentCallback(successTitle));
        } else if (transferNumber != null) {
            Api.services.transferCredit(transferNumber, transferAmount, transferData,
                    new PaymentCallback(getString(R.string.success_title_transfer,
                            BasicUtils.formatPrice(transferAmount, false, getContext()), transferNumber)));
        }
    }

    private void showResult(String titleText, String messageText) {
        title.setText(titleText);
        title.setVisibility(View.VISIBLE);
        if (messageText != null) {
            message.setText(messageText);
            message.setVisibility(View.VISIBLE);
        }
        close.setVisibility(View.VISIBLE);
    }

    /**
     * Every payment call answers the updated profile. Success stores its balance and tells the
     * screens showing the balance; failure shows the server's message.
     */
    private class PaymentCallback extends MyCallback<BaseModel<Profile>> {
        private final String successTitle;

        PaymentCallback(String successTitle) {
            super(progressBar);
            this.successTitle = successTitle;
        }

        @Override
        public void success(BaseModel<Profile> profile, Response response) {
            // The payment is done even if the user has left this screen, so the new balance is
            // stored and announced in any case.
            if (profile.getData() != null) {
                Profile.updateOrInsert(profile.getData());
            }
            EventBus.getDefault().post(new BalanceChangedEvent());
            if (!isAdded()) return;
            super.success(profile, response);
            showResult(successTitle, profile.getData() != null
                    ? getString(R.string.success_balance, BasicUtils.formatPrice(profile.getData().getBalance(), false, getContext()))
                    : null);
        }

        @Override
        public void failure(RetrofitError error) {
            if (!isAdded()) return;
            super.failure(error);
            BaseModel body = null;
            // Only an HTTP error has a body; one that is not the API's JSON cannot be read.
            if (error.getKind() == RetrofitError.Kind.HTTP) {
                try {
                    body = (BaseModel) error.getBodyAs(BaseModel.class);
                } catch (RuntimeException e) {
                    // left null: the generic message is shown
                }
            }
            showResult(getString(R.string.success_title_error),
                    body != null && body.getMessage() != null ? body.getMessage() : getString(R.string.success_error_message));
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public void setTopupAmount(Float topupAmount) {
        this.topupAmount = topupAmount;
    }

    public void setPricePlanCode(String pricePlanCode) {
        this.pricePlanCode = pricePlanCode;
    }

    public void setCardRequest(CreditCardRequest cardRequest) {
        this.cardRequest = cardRequest;
    }

    public void setGhanaPaymentBody(GhanaPaymentBody ghanaPaymentBody) {
        this.ghanaPaymentBody = ghanaPaymentBody;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public void setSubscriptionOffer(Offer subscriptionOffer) {
        this.subscriptionOffer = subscriptionOffer;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setAppointment(boolean appointment) {
        this.appointment = appointment;
    }

    /**
     * A credit transfer of amount (money) and data (megabytes) to msisdn.
     */
    public void setTransfer(String msisdn, float amount, float data) {
        this.transferNumber = msisdn;
        this.transferAmount = amount;
        this.transferData = data;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_success;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.THIRD;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_SUCCESS;
    }
}
