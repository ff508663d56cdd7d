package lt.selsalix.vodafonezambia.event;

/**
 * Carries the version name found on the store page.
 */
public class NewVersionAvailable {
    private final String newVersion;

    public NewVersionAvailable(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }
}
