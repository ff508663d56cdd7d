package lt.selsalix.vodafonezambia.models;

/**
 * Mobile money and card payment channels (sent by name).
 */
public enum PaymentMethod {
    mobile_mtn,
    mobile_airtel,
    mobile_tigo,
    mobile_vodafone,
    card_zenith,
    card_stanbic
}
