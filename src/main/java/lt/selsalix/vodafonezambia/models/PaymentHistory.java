package lt.selsalix.vodafonezambia.models;

import java.util.List;

/**
 * Answer of paymentHistory: the account's top-ups and purchases.
 */
public class PaymentHistory {
    private List<Usage> rechargeHistory;

    public List<Usage> getRechargeHistory() {
        return rechargeHistory;
    }
}
