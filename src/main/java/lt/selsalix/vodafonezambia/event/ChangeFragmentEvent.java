package lt.selsalix.vodafonezambia.event;

import lt.selsalix.vodafonezambia.BaseFragment;

/**
 * Asks for the current fragment to be replaced by the given one.
 */
public class ChangeFragmentEvent {
    private final BaseFragment newFragment;

    public ChangeFragmentEvent(BaseFragment newFragment) {
        this.newFragment = newFragment;
    }

    public BaseFragment getNewFragment() {
        return newFragment;
    }
}
