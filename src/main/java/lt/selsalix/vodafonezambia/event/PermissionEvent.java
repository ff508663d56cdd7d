package lt.selsalix.vodafonezambia.event;

/**
 * Carries the result of a runtime permission request.
 */
public class PermissionEvent {
    private final boolean granted;

    public PermissionEvent(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
