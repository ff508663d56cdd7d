package lt.selsalix.vodafonezambia.event;

/**
 * Posted when there is not enough money; the top-up screen is opened.
 */
public class MoneyErrorEvent {
}
