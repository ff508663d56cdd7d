package lt.selsalix.vodafonezambia.models;

/**
 * Categories of offers, balances and usage history (sent by name).
 */
public enum Categories {
    DATA,
    VOICE,
    SMS,
    VOICESMS,
    SOCIAL,
    GIFT
}
