package lt.selsalix.vodafonezambia.models;

/**
 * A saved card: its id, last four digits and type.
 */
public class CreditCard {
    private long id;
    private String digits;
    private CreditCardType type;

    public long getId() {
        return id;
    }

    public String getDigits() {
        return digits;
    }

    public CreditCardType getType() {
        return type;
    }
}
