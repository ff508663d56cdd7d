/*
 * Collects a top-up code and opens SuccessFragment with it once ValidationUtils accepts the field
 * as not empty. The constructor sets slide animations used when this fragment replaces another.
 * Pressing done on the keyboard is linked to the confirm button. In the Ghana flavor, the back and
 * close buttons both call removeFragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.utils.ValidationUtils;
import lt.selsalix.vodafonezambia.views.LoadingButton;

public class TopUpCodeFragment extends BaseFragment {
	@Bind(R.id.topup_code_edit)protected EditText codeEdit;
	@Bind(R.id.topup_code_confirm)protected LoadingButton codeConfirm;

	private View rootView;

	public TopUpCodeFragment() {
		replacementAnimations = new int[]{
				R.anim.slide_in_from_right,
				R.anim.slide_out_to_left,
				R.anim.slide_in_from_left,
				R.anim.slide_out_to_right};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Links the keyboard's done action on codeEdit to the codeConfirm button.
		BasicUtils.buttonClickOnDone(codeEdit, codeConfirm);
		switch (Flavors.current()) {
			case GHANA:
				// findViewById runs only in the Ghana flavor, so other flavors need no back or
				// close button in their layout.
				rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { removeFragment(); }
				});
				rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { removeFragment(); }
				});
				break;
		}
		return rootView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_topup_code;
	}

	@Override
	public String getTrackScreenName() {
		return TrackerUtils.FRAGMENT_TOPUP_CODE;
	}

	@Override
	public Weights getFragmentWeight() {
		return Weights.THIRD;
	}

	@OnClick(R.id.topup_code_confirm)
	public void onCodeClick() {
		// When the check fails, nothing changes here. When it passes, the text is passed on
		// exactly as typed, with no trimming.
		if (ValidationUtils.checkNotEmpty(getActivity(), codeEdit)) {
			SuccessFragment fragment = new SuccessFragment();
			fragment.setCode(codeEdit.getText().toString());
			changeFragment(fragment);
		}
	}
}
