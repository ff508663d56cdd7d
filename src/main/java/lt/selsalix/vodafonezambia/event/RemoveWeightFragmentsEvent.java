package lt.selsalix.vodafonezambia.event;

import lt.selsalix.vodafonezambia.BaseFragment;

/**
 * Asks for the fragments of the given weight to be popped from the back stack.
 */
public class RemoveWeightFragmentsEvent {
    private final BaseFragment.Weights weight;

    public RemoveWeightFragmentsEvent(BaseFragment.Weights weight) {
        this.weight = weight;
    }

    public BaseFragment.Weights getWeight() {
        return weight;
    }
}
