package lt.selsalix.vodafonezambia.models;

/**
 * A card type (e.g. Visa): the id sent when registering a card and the label shown.
 */
public class CreditCardType {
    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
