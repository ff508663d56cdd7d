/*
 * Holds the card holder's address and the card details for one tokenize call. All twelve values
 * are set once through the constructor and have no setters; only the card number and card type can
 * be read back.
 */
package lt.selsalix.vodafonezambia.models;

/**
 * Body of tokenize: the card holder's address and the full card details. validUntil is the expiry
 * as the form builds it; number holds digits only.
 */
public class TokenizeRequest {
    private String addressCity;
    private String addressCountry;
    private String addressLine1;
    private String addressState;
    private String email;
    private String forename;
    private String surname;
    private String postalCode;
    private String cardType;
    private String cvv;
    private String number;
    private String validUntil;

    /**
     * Arguments are stored as given, with no trimming or checks. Callers must keep this exact
     * order, since most parameters are Strings and a swapped pair still compiles.
     */
    public TokenizeRequest(String addressCity, String addressCountry, String addressLine1, String addressState, String email,
            String forename, String surname, String postalCode, String cardType, String cvv, String number, String validUntil) {
        this.addressCity = addressCity;
        this.addressCountry = addressCountry;
        this.addressLine1 = addressLine1;
        this.addressState = addressState;
        this.email = email;
        this.forename = forename;
        this.surname = surname;
        this.postalCode = postalCode;
        this.cardType = cardType;
        this.cvv = cvv;
        this.number = number;
        this.validUntil = validUntil;
    }

    public String getNumber() {
        return number;
    }

    public String getCardType() {
        return cardType;
    }
}
