/*
 * Collects a cardholder name, phone number and amount, checks them, and passes them to
 * SuccessFragment as a CreditCardRequest. The Next button runs the checks in a fixed order and
 * shows one error toast for the first check that fails.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.CreditCardRequest;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Toaster;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.utils.ValidationUtils;

public class TopUpCardFullFragment extends BaseFragment {
    @Bind(R.id.topup_card_name_edit)
    protected EditText nameEdit;
    @Bind(R.id.topup_card_phone_edit)
    protected EditText phoneEdit;
    @Bind(R.id.topup_card_amount_edit)
    protected EditText amountEdit;
    @Bind(R.id.topup_card_amount_next)
    protected TextView amountNext;

    public TopUpCardFullFragment() {
        replacementAnimations = new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        BasicUtils.buttonClickOnDone(amountEdit, amountNext);
        return v;
    }

    @OnClick(R.id.topup_card_amount_next)
    public void onNextClick() {
        // Checks run in this order: all three fields non-empty, the amount a positive integer, and
        // the phone starting with the country_code string. For example, amount "0" shows
        // error_code_8 even when the phone is also wrong.
        if (ValidationUtils.checkNotEmpty(getActivity(), nameEdit, phoneEdit, amountEdit)) {
            if (Integer.parseInt(amountEdit.getText().toString()) > 0) {
                if (phoneEdit.getText().toString().startsWith(getString(R.string.country_code))) {
                    CreditCardRequest request = new CreditCardRequest();

                    // The amount was checked as an integer but is stored as a float, so "40"
                    // becomes 40.0.
                    request.setAmount(Float.parseFloat(amountEdit.getText().toString()));
                    request.setFullname(nameEdit.getText().toString());
                    request.setPhone(phoneEdit.getText().toString());
                    final SuccessFragment fragment = new SuccessFragment();
                    // Nothing is sent from here; the filled request travels to SuccessFragment,
                    // which receives it before the fragment change.
                    fragment.setCardRequest(request);
                    changeFragment(fragment);
                } else
                    Toaster.showError(getContext(), R.string.error_invalid_phone);
            } else
                Toaster.showError(getContext(), R.string.error_code_8);
        }
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_TOPUP_CARD_AMOUNT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topup_card_full;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.THIRD;
    }
}
