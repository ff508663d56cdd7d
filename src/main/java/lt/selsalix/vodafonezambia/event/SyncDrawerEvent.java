package lt.selsalix.vodafonezambia.event;

/**
 * Asks for the drawer selection to be synced with the current menu.
 */
public class SyncDrawerEvent {
}
