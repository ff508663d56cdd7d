/*
 * Shows the details of one Offer and sends the purchase on to the next screen. setOffer, and
 * setSubscription if needed, must be called before the view is created. onCreateView checks the
 * offer, and bindView then fills the labels and wires the buy and cancel buttons. A gift is bought
 * through buyNow with a typed number; any other category goes through buyMobile, whose target
 * depends on the build flavor. A card chosen on TopUpCardsFragment comes back as a sticky
 * CardSelectedEvent, which onStart or the subscriber turns into a card top-up on SuccessFragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.VodafoneApp;
import lt.selsalix.vodafonezambia.event.CardSelectedEvent;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.Toaster;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OfferFragment extends BaseFragment {
	@Bind(R.id.offer_amount) protected TextView amount;
	@Bind(R.id.offer_validity) protected TextView validity;
	@Bind(R.id.offer_description) protected TextView description;
	@Bind(R.id.offer_cost) protected TextView cost;
	@Bind(R.id.offer_buy_now) protected TextView buyNow;
	@Bind(R.id.offer_buy_card) protected TextView buyCard;
	@Bind(R.id.offer_buy_mobile) protected TextView buyMobile;
	@Bind(R.id.offer_cancel) protected TextView cancel;
	@Bind(R.id.offer_gift_number) protected EditText number;
	@Bind(R.id.offer_gift_container) protected View giftContainer;
	/**
	 * Decides whether SuccessFragment gets the offer through setSubscriptionOffer or setOffer, and
	 * is handed on to PaymentFragment.
	 */
	private boolean subscription;

	private Offer offer;
	/**
	 * The elapsedRealtime of the last gift send click, in milliseconds. It starts at 0, so the gap
	 * measured on the first click is the time since boot.
	 */
	private long lastGiftSendStart;

	public OfferFragment() {
		this.isRootThirdFragment = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Without an offer there is nothing to bind, so the fragment shows an error, removes
		// itself and returns the inflated view unbound.
		if (offer == null) {
			Toaster.showInfo(getContext(), R.string.error_load_offer);
			removeFragment();
			return v;
		}

		bindView();

		return v;
	}

	/**
	 * Every step here reads offer, so it runs only after the null check in onCreateView has
	 * passed.
	 */
	private void bindView() {
		String offerTitleText = offer.getTitle();
		// cost type
		String costText;

		// This build's flavor resolves to ZAMBIA. ZAMBIA has no case of its own and
		// takes the default branch.
		switch (Flavors.current()) {
			default:
				// The boolean given to formatPrice is false here and true for GHANA. An add-on is
				// described by its expiry date and hour, and any other offer by its validity
				// period.
				costText = BasicUtils.formatPrice(offer.getPrice(), false, getActivity());

				if (offer.isAddon()) {
					description.setText(Html.fromHtml(getString(R.string.offer_description,
						VodafoneApp.getInstance().getDateHourFormat().format(offer.getExpires()))));
					description.setVisibility(View.VISIBLE);
				} else {
					description.setText(Html.fromHtml(getString(R.string.offer_description_bundle,
						BasicUtils.formatValidity(getContext(), offer.getValidity(), false))));
				}
				break;

			case GHANA:
				costText = BasicUtils.formatPrice(offer.getPrice(), true, getActivity());

				// For GHANA the expiry or validity text goes into its own validity view, and the
				// description holds only the fixed label text.
				if (offer.isAddon()) {
					description.setVisibility(View.VISIBLE);
					validity.setVisibility(View.VISIBLE);
					description.setText(getString(R.string.offer_description));
					validity.setText(VodafoneApp.getInstance().getDateHourFormat().format(offer.getExpires()));
				} else {
					description.setText(getString(R.string.offer_description_bundle));
					validity.setText(BasicUtils.formatValidity(getContext(), offer.getValidity(), false));
				}
				break;
		}

		if (offer.getCategory() != Categories.GIFT) {
			giftContainer.setVisibility(View.GONE);
			switch (Flavors.current()) {
				default:
					buyNow.setText(R.string.general_buy_now);
					break;
				case GHANA:
					buyNow.setText(R.string.offer_buy_option_cash);
					break;
			}
		} else {
			giftContainer.setVisibility(View.VISIBLE);
			buyNow.setText(R.string.offer_gift_send);
			// The number field starts with the country code, so it is empty only if the user
			// clears it.
			number.setText(R.string.country_code);
		}

		amount.setText(offerTitleText);
		cost.setText(getString(R.string.offer_fragment_cost, costText));

		buyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// put {gift number} when clicked to get into Success
				if (offer.getCategory() == Categories.GIFT) {
					if (number.getText().toString().isEmpty()) {
						Toaster.showError(getContext(), R.string.error_invalid_phone);
						return;
					}

					// Two gift send clicks less than 5000 ms apart are logged as a custom event
					// along with the gap. For example, clicks at 60000 and 62500 give a diff of
					// 2500. The send still goes ahead either way. Any exception from this logging
					// is reported to Crashlytics and does not stop the navigation below.
					try {
						long currentTime = SystemClock.elapsedRealtime();
						long diff = currentTime - lastGiftSendStart;
						if (diff < 5000) // anything less is weird
						{
							CustomEvent doubleGiftEvent = new CustomEvent("double-click-buy-now");
							doubleGiftEvent.putCustomAttribute("diff", diff);

							Answers.getInstance().logCustom(doubleGiftEvent);
						}

						lastGiftSendStart = currentTime;
					} catch (Exception e) {
						Crashlytics.logException(e);
					}


					SuccessFragment fragment = new SuccessFragment();
					fragment.setNumber(BasicUtils.replaceNumberSuffix(getContext(), number.getText().toString()));
					if (subscription) {
						fragment.setSubscriptionOffer(offer);
					} else {
						fragment.setOffer(offer);
					}
					changeFragment(fragment);
				} else {
					SuccessFragment fragment = new SuccessFragment();
					if (subscription) {
						fragment.setSubscriptionOffer(offer);
					} else {
						fragment.setOffer(offer);
					}
					changeFragment(fragment);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeFragment();
			}
		});

		// Only one buy route is visible at a time: buyNow for gifts, and buyMobile for every other
		// category.
		buyCard.setVisibility(View.GONE);
		// A gift goes out through buyNow, which sends it to the typed number.
		buyMobile.setVisibility(offer.getCategory() == Categories.GIFT ? View.GONE : View.VISIBLE);
		buyNow.setVisibility(offer.getCategory() == Categories.GIFT ? View.VISIBLE : View.GONE);
	}

	/**
	 * The card picked on TopUpCardsFragment comes back to this fragment as a sticky
	 * CardSelectedEvent.
	 */
	@OnClick(R.id.offer_buy_card)
	public void onBuyCardClick() {
		changeFragment(new TopUpCardsFragment());
	}

	@Override
	public void onStart() {
		super.onStart();
		// This handles a card that was chosen while the fragment was not receiving events. Taking
		// the event off the bus first stops it from being handled a second time.
		CardSelectedEvent cardSelectedEvent = EventBus.getDefault().removeStickyEvent(CardSelectedEvent.class);
		if (cardSelectedEvent != null) {
			onEvent(cardSelectedEvent);
		}
	}

	/**
	 * Builds a card top-up in which the offer price is the top-up amount and the offer id is the
	 * price plan code.
	 */
	@Subscribe(sticky = true)
	public void onEvent(CardSelectedEvent e) {
		SuccessFragment fragment = new SuccessFragment();
		fragment.setCardId(e.getCardId());
		fragment.setTopupAmount(offer.getPrice());
		fragment.setPricePlanCode(offer.getId());
		changeFragment(fragment);

		// this was sticky event, remove so it doesn't repeat
		EventBus.getDefault().removeStickyEvent(e);
	}

	/**
	 * Only ZAMBIA and GHANA have cases, so under any other flavor this click does nothing.
	 */
	@OnClick(R.id.offer_buy_mobile)
	public void onBuyMobileClick() {
		// Same build flavor as bindView. ZAMBIA goes straight to the success screen; GHANA
		// collects payment details first.
		switch (Flavors.current()) {
			case ZAMBIA:
				SuccessFragment fragment = new SuccessFragment();
				if (subscription) {
					fragment.setSubscriptionOffer(offer);
				} else {
					fragment.setOffer(offer);
				}
				changeFragment(fragment);
				break;

			case GHANA:
				PaymentFragment paymentFragment = new PaymentFragment();
				paymentFragment.setBundle(offer);
				paymentFragment.setSubscription(subscription);
				changeFragment(paymentFragment);
				break;
		}
	}

	@Override
	public String getTrackScreenName() {
		return TrackerUtils.FRAGMENT_OFFER;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_offer;
	}

	@Override
	public Weights getFragmentWeight() {
		return Weights.THIRD;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}
}
