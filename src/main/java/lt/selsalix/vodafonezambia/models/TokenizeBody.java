package lt.selsalix.vodafonezambia.models;

/**
 * Answer of tokenize: the token that stands for the card details.
 */
public class TokenizeBody {
    private String token;

    public String getToken() {
        return token;
    }
}
