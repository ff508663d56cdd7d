/*
 * Collects a payment for a purchase: the amount, a mobile or card method, and for mobile methods a
 * phone number, plus a voucher code for mobile_vodafone. When setBundle has supplied an offer, the
 * amount is fixed to that offer's price and the field is disabled; otherwise the user types the
 * amount. A radio listener keeps paymentMethod and the visible fields in step. The method given
 * through setPaymentMethod decides whether the mobile or the card options are shown.
 * onConfirmClick checks the fields, builds a GhanaPaymentBody and hands it to SuccessFragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.GhanaPaymentBody;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.models.PaymentMethod;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Toaster;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.utils.ValidationUtils;
import lt.selsalix.vodafonezambia.views.LoadingButton;

public class PaymentFragment extends BaseFragment {
	@Bind(R.id.payment_title) protected TextView title;
	@Bind(R.id.payment_amount_edit) protected EditText amountEdit;
	@Bind(R.id.payment_number_edit) protected EditText numberEdit;
	@Bind(R.id.payment_code_edit) protected EditText codeEdit;
	@Bind(R.id.payment_confirm) protected LoadingButton paymentConfirm;
	private View rootView;
	/**
	 * Read when the view is created to choose between the card and mobile options, and then
	 * overwritten by the radio listener. A null value shows the mobile options.
	 */
	private PaymentMethod paymentMethod;
	/**
	 * The offer being paid for. When it is null, the user enters the amount.
	 */
	private Offer bundle;
	private boolean subscription;

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

	public PaymentFragment() {
		replacementAnimations = new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		BasicUtils.buttonClickOnDone(amountEdit, paymentConfirm);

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

		if (bundle != null) {
			title.setText(R.string.payment_title_alt);
			amountEdit.setEnabled(false);
			// This field only displays the formatted price; onConfirmClick takes the amount from
			// the offer, not from this text.
			amountEdit.setText(BasicUtils.formatPrice(bundle.getPrice(), true, getActivity()));
		} else {
			title.setText(R.string.payment_title);
		}

		((RadioGroup) rootView.findViewById(R.id.topup_mobile_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Each choice sets paymentMethod and shows only the fields that method needs: a number
			// for the mobile methods, a voucher code as well for mobile_vodafone, and neither for
			// the cards.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				BasicUtils.hideKeyboard(getActivity());
				switch (checkedId) {
					case R.id.mobile_mtn:
						// because important editor actions
						numberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
						numberEdit.setVisibility(View.VISIBLE);
						codeEdit.setVisibility(View.GONE);
						paymentMethod = PaymentMethod.mobile_mtn;
						break;
					case R.id.mobile_airtel:
						// because important editor actions
						numberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
						numberEdit.setVisibility(View.VISIBLE);
						codeEdit.setVisibility(View.GONE);
						paymentMethod = PaymentMethod.mobile_airtel;
						break;
					case R.id.mobile_tigo:
						// because important editor actions
						numberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
						numberEdit.setVisibility(View.VISIBLE);
						codeEdit.setVisibility(View.GONE);
						paymentMethod = PaymentMethod.mobile_tigo;
						break;
					case R.id.mobile_vodafone:
						// because important editor actions
						numberEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

						// NEXT lets the keyboard move on to the voucher code field, which only
						// this method shows. The other mobile methods end on the number, so they
						// use DONE.
						numberEdit.setVisibility(View.VISIBLE);
						codeEdit.setVisibility(View.VISIBLE);
						paymentMethod = PaymentMethod.mobile_vodafone;
						break;
					case R.id.card_zenith:
						// No number field is shown for cards, so the amount field is the last
						// input and gets DONE.
						amountEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
						numberEdit.setVisibility(View.GONE);
						codeEdit.setVisibility(View.GONE);
						paymentMethod = PaymentMethod.card_zenith;
						break;
					case R.id.card_stanbic:
						amountEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
						numberEdit.setVisibility(View.GONE);
						codeEdit.setVisibility(View.GONE);
						paymentMethod = PaymentMethod.card_stanbic;
						break;
				}
			}
		});

		// The card and mobile options are never shown together. The starting method decides which
		// set appears and which button is checked first. The listener is registered before that
		// check, so it also sets paymentMethod and the fields whenever the checked button belongs
		// to its group.
		if (paymentMethod == PaymentMethod.card_zenith || paymentMethod == PaymentMethod.card_stanbic) {
			rootView.findViewById(R.id.mobile_mtn).setVisibility(View.GONE);
			rootView.findViewById(R.id.mobile_airtel).setVisibility(View.GONE);
			rootView.findViewById(R.id.mobile_tigo).setVisibility(View.GONE);
			rootView.findViewById(R.id.mobile_vodafone).setVisibility(View.GONE);

			rootView.findViewById(R.id.card_zenith).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.card_stanbic).setVisibility(View.VISIBLE);
			((RadioButton) rootView.findViewById(R.id.card_zenith)).setChecked(true);
		} else {
			rootView.findViewById(R.id.mobile_mtn).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.mobile_airtel).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.mobile_tigo).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.mobile_vodafone).setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.card_zenith).setVisibility(View.GONE);
			rootView.findViewById(R.id.card_stanbic).setVisibility(View.GONE);
			((RadioButton) rootView.findViewById(R.id.mobile_mtn)).setChecked(true);
		}

		return rootView;
	}

	@OnClick(R.id.payment_confirm)
	public void onConfirmClick() {
		if (!ValidationUtils.checkNotEmpty(getActivity(), amountEdit)) {
			return;
		}

		// either the voucher code or the phone number is missing
		if ((paymentMethod == PaymentMethod.mobile_vodafone && codeEdit.getText().length() == 0)
			|| (paymentMethod != PaymentMethod.card_zenith && paymentMethod != PaymentMethod.card_stanbic && numberEdit.getText().length() == 0)) {
			// A null paymentMethod counts as a mobile method in this check, so a number is
			// required for it.
			Toaster.showError(getActivity(), R.string.error_fill_fields);
			return;
		}

		SuccessFragment fragment = new SuccessFragment();


		// Float.parseFloat throws NumberFormatException on text it cannot read, such as a comma
		// decimal, and nothing here catches it.
		float amount = bundle != null
			? bundle.getPrice()
			: Float.parseFloat(amountEdit.getText().toString());


		// visibility of numbers already checked and we should be good
		String contactNumber = paymentMethod != PaymentMethod.card_zenith && paymentMethod != PaymentMethod.card_stanbic
			? numberEdit.getText().toString()
			: null;
		// Card methods send neither a number nor a code, and mobile methods other than
		// mobile_vodafone send only the number.
		String voucherCode = paymentMethod == PaymentMethod.mobile_vodafone
			? codeEdit.getText().toString()
			: null;

		// The payment type is 1 for an offer purchase and 2 for a typed amount, and 3 for a
		// subscription overrides both. For example, no offer with subscription true gives 2 and
		// then 3.
		int paymentType = 1;

		if (bundle == null) {
			paymentType = 2;
		}

		if (subscription) {
			paymentType = 3;
		}

		// Integer.parseInt needs the offer id to be a decimal integer and throws
		// NumberFormatException otherwise. Without an offer the code is null.
		Integer pricePlanCode = bundle != null
			? Integer.parseInt(bundle.getId())
			: null;

		GhanaPaymentBody ghanaPaymentBody = new GhanaPaymentBody(amount, contactNumber, voucherCode, paymentMethod, paymentType, pricePlanCode);

		fragment.setGhanaPaymentBody(ghanaPaymentBody);

		changeFragment(fragment);
	}

	/**
	 * Affects which options are shown only if it is called before the view is created.
	 */
	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setBundle(Offer offer) {
		this.bundle = offer;
	}

	@Override
	public String getTrackScreenName() {
		return TrackerUtils.FRAGMENT_TOPUP_MOBILE;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_payment;
	}

	@Override
	public Weights getFragmentWeight() {
		return Weights.THIRD;
	}
}
