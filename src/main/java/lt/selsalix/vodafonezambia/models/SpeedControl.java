package lt.selsalix.vodafonezambia.models;

/**
 * Speed control settings of the account; visible tells whether its menu entry is shown (null:
 * not known, hidden).
 */
public class SpeedControl {
    private Boolean visible;

    public Boolean getVisible() {
        return visible;
    }
}
