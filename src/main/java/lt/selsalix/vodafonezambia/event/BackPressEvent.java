package lt.selsalix.vodafonezambia.event;

/**
 * Posted when the back key is pressed, before the activity handles it.
 */
public class BackPressEvent {
}
