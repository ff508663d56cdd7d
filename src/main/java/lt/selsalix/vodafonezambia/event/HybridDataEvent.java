package lt.selsalix.vodafonezambia.event;

/**
 * Posted when the hybrid data balance changed; the home ring is redrawn.
 */
public class HybridDataEvent {
}
