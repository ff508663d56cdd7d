package lt.selsalix.vodafonezambia.models;

/**
 * Body of cardStates: the country whose states are wanted.
 */
public class CardStatesRequest {
    private String countryCode;

    public CardStatesRequest(String countryCode) {
        this.countryCode = countryCode;
    }
}
