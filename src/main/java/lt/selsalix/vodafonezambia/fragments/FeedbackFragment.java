package lt.selsalix.vodafonezambia.fragments;

import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

/**
 * The Feedback menu screen: a short intro whose button opens the FeedbackRateUsFragment panel on
 * top of it. Closing the panel (cancel, a rating of 3, or the store dialog) comes back here.
 */
public class FeedbackFragment extends BaseFragment {
    @OnClick(R.id.feedback_rate_us)
    public void onClickRateUs() {
        changeFragment(new FeedbackRateUsFragment());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_FEEDBACK;
    }
}
