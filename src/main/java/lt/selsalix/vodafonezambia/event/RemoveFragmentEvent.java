package lt.selsalix.vodafonezambia.event;

/**
 * Asks for the current fragment to be finished.
 */
public class RemoveFragmentEvent {
}
