package lt.selsalix.vodafonezambia;

import org.greenrobot.eventbus.EventBus;

/**
 * A BaseFragment that receives EventBus events while it is started. Registering in onStart also
 * delivers sticky events posted before the fragment was shown.
 */
public abstract class BaseEventFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
