package lt.selsalix.vodafonezambia.fragments;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

/**
 * The Speed control menu screen. The drawer lists it only when the SpeedControl given to
 * DrawerUtils.getActiveMenus is visible; the screen explains the service.
 */
public class SpeedControlFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_speed_control;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_SPEED_CONTROL;
    }
}
