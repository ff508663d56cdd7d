package lt.selsalix.vodafonezambia.event;

/**
 * Posted after a payment changed the money balance; balance views reload it.
 */
public class BalanceChangedEvent {
}
