package lt.selsalix.vodafonezambia.event;

/**
 * Asks for the default password dialog to be shown.
 */
public class DefaultPasswordDialogEvent {
}
