package lt.selsalix.vodafonezambia.models;

import java.util.List;

/**
 * Answer of allBalance: the bundle balances, the offers for sale and the home prompts. A new
 * AllBalance is an empty placeholder with empty balances.
 */
public class AllBalance {
    private TotalBalance balance = new TotalBalance();
    private String message;
    private List<Offer> bundles;
    private List<Offer> offers;
    private List<Offer> gifts;
    private boolean showPaygoDialog;
    private boolean hasDefaultPassword;

    public TotalBalance getBalance() {
        return balance;
    }

    public String getMessage() {
        return message;
    }

    public List<Offer> getBundles() {
        return bundles;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public List<Offer> getGifts() {
        return gifts;
    }

    public boolean isShowPaygoDialog() {
        return showPaygoDialog;
    }

    public boolean isHasDefaultPassword() {
        return hasDefaultPassword;
    }
}
