package lt.selsalix.vodafonezambia.models;

/**
 * Answer of paymentAmounts: the card top-up amounts offered, in whole currency units.
 */
public class PaymentAmount {
    private int[] amounts;

    public int[] getAmounts() {
        return amounts;
    }
}
