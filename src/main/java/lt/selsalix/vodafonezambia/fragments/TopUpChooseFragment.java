/*
 * Shows the top-up method choices (code, card, mobile money) and sends each choice on through
 * changeFragment. The card option is visible only for test accounts. Where it leads depends on the
 * build flavor and on whether an amount was set earlier through setTopupAmount. A
 * CardSelectedEvent, whether delivered live or found as a sticky event in onStart, opens
 * SuccessFragment with the card id plus the stored amount and bundle id. On each resume the views
 * slide up from off-screen; on exit they slide back down, and FragmentFinishedEvent is posted when
 * the title's animation ends.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.CardSelectedEvent;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.models.PaymentMethod;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopUpChooseFragment extends BaseFragment {
	@Bind(R.id.topup_choose_method_title)protected View title;
	@Bind(R.id.topup_card_method)protected View cardMethod;
	@Bind(R.id.topup_card_label)protected TextView cardLabel;
	@Bind(R.id.topup_code_method)protected View codeMethod;
	@Bind(R.id.topup_code_label)protected TextView codeLabel;
	@Bind(R.id.topup_mobile_money_method)protected View mobileMoneyMethod;
	@Bind(R.id.topup_choose_method_cancel)protected TextView cancel;

	/**
	 * Null until setTopupAmount is called. It picks the card path and is passed to SuccessFragment
	 * unchanged, even when still null.
	 */
	private Float mTopupAmount = null;
	/**
	 * Stays null unless setBundleId is called, and in that case SuccessFragment receives a null
	 * price plan code.
	 */
	private String mBundleId = null;

	public TopUpChooseFragment() {
		isRootThirdFragment = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// bindView and the visibility line below both use the bound views, so they must run after
		// this call returns.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		bindView();
		// GONE also removes the card row from the layout. Its click listener is still set in
		// bindView, so a card click can only happen for test accounts.
		cardMethod.setVisibility(PrefsUtils.isTestAccount(getContext()) ? View.VISIBLE : View.GONE);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so coming back to this fragment replays the entrance from
		// off-screen.
		animateUp();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_topup_choose;
	}

	@Override
	public String getTrackScreenName() {
		return TrackerUtils.FRAGMENT_TOPUP_CHOOSE;
	}

	@Override
	public Weights getFragmentWeight() {
		return Weights.THIRD;
	}

	private void bindView() {
		// The labels are parsed as HTML so that markup in the string resources shows as styled
		// text.
		cardLabel.setText(Html.fromHtml(getString(R.string.topup_using_card)));
		codeLabel.setText(Html.fromHtml(getString(R.string.topup_using_code)));

		codeMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeFragment(new TopUpCodeFragment());
			}
		});
		cardMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadAppropriateCardFragment();
			}
		});
		mobileMoneyMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeFragment(new PaymentFragment());
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeFragment();
			}
		});
	}

	/*
	Loads the card fragment for the current flavor. Ghana goes straight to the Payment Fragment
	with the card payment method; others open the CardAmount Fragment unless an amount is already set.
	 */
	private void loadAppropriateCardFragment() {
		// The build flavor is fixed per build, so every call takes the same branch. Flavors.valueOf
		// throws IllegalArgumentException if no constant with that name exists.
		switch (Flavors.current()) {
			case GHANA:
				PaymentFragment fragment = new PaymentFragment();
				// Ghana skips amount entry entirely and tells PaymentFragment to use the
				// card_zenith method.
				fragment.setPaymentMethod(PaymentMethod.card_zenith);
				changeFragment(fragment);
				break;
			default:
				// With no preset amount, the user picks one in TopUpCardAmountFragment. With a
				// preset amount, for example 25.0f, the flow goes straight to the card list.
				if (mTopupAmount == null) {
					changeFragment(new TopUpCardAmountFragment());
				} else {
					// The amount goes through a String here: 25.0f becomes "25.0", and the
					// overload below parses it back to 25.0f.
					loadAppropriateCardFragment(String.valueOf(mTopupAmount));
				}
				break;
		}
	}

	/**
	 * Float.parseFloat throws NumberFormatException on text that is not a number. The parsed value
	 * is handed to TopUpCardsFragment.
	 */
	private void loadAppropriateCardFragment(String selectedNumber) {
		TopUpCardsFragment fragment = new TopUpCardsFragment();
		fragment.setTopupAmount(Float.parseFloat(selectedNumber));
		changeFragment(fragment);
	}

	private void animateUp() {
		// This offset is the hidden starting position given to every view that animates in.
		float pixelsOffScreen = CustomAnimationUtils.getAmountOfScreen(getActivity(), 1, true);
		title.setTranslationY(pixelsOffScreen);
		codeMethod.setTranslationY(pixelsOffScreen);
		cardMethod.setTranslationY(pixelsOffScreen);
		// mobileMoneyMethod is moved off-screen and animated only in the Ghana flavor. Elsewhere
		// it keeps its layout position.
		if (Flavors.current().equals(Flavors.GHANA)) {
			mobileMoneyMethod.setTranslationY(pixelsOffScreen);
		}
		cancel.setTranslationY(pixelsOffScreen);

		switch (Flavors.current()) {
			case GHANA:
				// In Ghana the rows enter top to bottom 200 ms apart (title 200, code 400, card
				// 600, mobile money 800), while cancel starts at once.
				title.animate().translationY(0).setDuration(500).setStartDelay(200).start();
				codeMethod.animate().translationY(0).setDuration(500).setStartDelay(400).start();
				cardMethod.animate().translationY(0).setDuration(500).setStartDelay(600).start();
				mobileMoneyMethod.animate().translationY(0).setDuration(500).setStartDelay(800).start();
				cancel.animate().translationY(0).setDuration(500).setStartDelay(0).start();
				break;
			default:
				// In other flavors the title, code, card and cancel start at 0, 200, 400 and 600
				// ms, each lasting 500 ms.
				title.animate().translationY(0).setDuration(500).setStartDelay(0).start();
				codeMethod.animate().translationY(0).setDuration(500).setStartDelay(200).start();
				cardMethod.animate().translationY(0).setDuration(500).setStartDelay(400).start();
				cancel.animate().translationY(0).setDuration(500).setStartDelay(600).start();
				break;
		}
	}

	/**
	 * Called through onFragmentFinish. It slides the views back off-screen and hands newFragment
	 * on inside FragmentFinishedEvent.
	 */
	private void animateDown(BaseFragment newFragment) {
		float pixelsOffScreen = CustomAnimationUtils.getAmountOfScreen(getActivity(), 1, true);

		switch (Flavors.current()) {
			case GHANA:
				// Only the title carries the end action, so the event is posted 1100 ms after this
				// call (600 ms delay plus 500 ms duration).
				title.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(600).withEndAction(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
					}
				}).start();

				codeMethod.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(400).start();
				cardMethod.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(200).start();
				mobileMoneyMethod.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(0).start();
				cancel.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(800).start();

				break;
			default:
				title.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(600).withEndAction(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
					}
				}).start();

				codeMethod.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(400).start();
				cardMethod.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(200).start();
				cancel.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(0).start();

				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Consume a pending sticky card selection, if any.
		CardSelectedEvent cardSelectedEvent = EventBus.getDefault().removeStickyEvent(CardSelectedEvent.class);
		if (cardSelectedEvent != null) {
			// Handle it directly, which opens the new fragment
			onEvent(cardSelectedEvent);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// EVENTS
	///////////////////////////////////////////////////////////////////////////
	@Subscribe(sticky = true)
	public void onEvent(CardSelectedEvent event) {
		// If setTopupAmount or setBundleId was never called, the amount or the price plan code
		// passed here is null.
		SuccessFragment fragment = new SuccessFragment();
		fragment.setCardId(event.getCardId());
		fragment.setTopupAmount(mTopupAmount);
		fragment.setPricePlanCode(mBundleId);
		changeFragment(fragment);
		// Clearing the sticky event stops it from being handed again to later subscribers or to
		// onStart.
		EventBus.getDefault().removeStickyEvent(event);
	}
	///////////////////////////////////////////////////////////////////////////
	// END of EVENTS
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onFragmentFinish(BaseFragment newFragment) {
		// newFragment is not shown here. It is carried in the event that animateDown posts once
		// the exit animation ends.
		animateDown(newFragment);
	}

	/*
	If set, proceeds to CardsFragment when the proper method is pressed. If not set, proceeds to
	TopUpCardAmountFragment first.
	*/
	public void setTopupAmount(Float topupAmount) { mTopupAmount = topupAmount; }

	//When set, passed on as the price plan code of the payment
	public void setBundleId(String bundleId) {
		this.mBundleId = bundleId;
	}
}
