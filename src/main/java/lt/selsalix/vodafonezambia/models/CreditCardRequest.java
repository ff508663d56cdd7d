package lt.selsalix.vodafonezambia.models;

/**
 * Body of a card top-up with the card details entered on the payment page (topUpCardFull).
 */
public class CreditCardRequest {
    private float amount;
    private String fullname;
    private String phone;

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
