package lt.selsalix.vodafonezambia.models;

/**
 * Body of the authorize call: the full phone number and the login code sent by SMS.
 */
public class AuthorizationBody {
    private String msisdn;
    private String code;

    public AuthorizationBody(String msisdn, String code) {
        this.msisdn = msisdn;
        this.code = code;
    }
}
