package lt.selsalix.vodafonezambia.models;

/**
 * Body of registerCard: the token of a tokenized card, its last four digits and its type id.
 */
public class RegisterCardBody {
    private String digits;
    private String token;
    private String typeId;

    public void setDigits(String digits) {
        this.digits = digits;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
