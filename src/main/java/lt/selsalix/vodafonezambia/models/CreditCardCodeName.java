package lt.selsalix.vodafonezambia.models;

/**
 * A country or state of the card address form: its code and the name shown in the spinner.
 */
public class CreditCardCodeName {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
