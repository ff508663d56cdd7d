package lt.selsalix.vodafonezambia.event;

import lt.selsalix.vodafonezambia.BaseFragment;

/**
 * Posted when a fragment finishes; a non-null new fragment is shown next, null pops back.
 */
public class FragmentFinishedEvent {
    private final BaseFragment newFragment;

    public FragmentFinishedEvent(BaseFragment newFragment) {
        this.newFragment = newFragment;
    }

    public BaseFragment getNewFragment() {
        return newFragment;
    }
}
