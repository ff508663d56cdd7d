package lt.selsalix.vodafonezambia.models;

import java.util.List;

/**
 * Answer of authorize: one access token for every number of the account.
 */
public class AuthResponseBody {
    private String accessToken;
    private List<String> msisdns;
    private boolean testAccount;

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getMsisdns() {
        return msisdns;
    }

    public boolean isTestAccount() {
        return testAccount;
    }
}
