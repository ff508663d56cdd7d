package lt.selsalix.vodafonezambia.event;

/**
 * Tells whether the PayGo dialog should be shown.
 */
public class PayGoDialogEvent {
    private final boolean show;

    public PayGoDialogEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
