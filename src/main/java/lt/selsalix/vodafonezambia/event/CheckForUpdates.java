package lt.selsalix.vodafonezambia.event;

/**
 * Asks for the store page to be checked for a newer version.
 */
public class CheckForUpdates {
}
