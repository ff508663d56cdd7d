package lt.selsalix.vodafonezambia.event;

/**
 * Asks for the drawer to be rebuilt and synced.
 */
public class UpdateDrawerEvent {
}
