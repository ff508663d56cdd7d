package lt.selsalix.vodafonezambia.models;

/**
 * Body of a mobile money payment. paymentType: 1 a bundle, 2 a top-up, 3 a subscription;
 * pricePlanCode is the bundle's id, null for a top-up.
 */
public class GhanaPaymentBody {
    private float amount;
    private String contactNumber;
    private String voucherCode;
    private PaymentMethod method;
    private int paymentType;
    private Integer pricePlanCode;

    public GhanaPaymentBody(float amount, String contactNumber, String voucherCode, PaymentMethod method, int paymentType, Integer pricePlanCode) {
        this.amount = amount;
        this.contactNumber = contactNumber;
        this.voucherCode = voucherCode;
        this.method = method;
        this.paymentType = paymentType;
        this.pricePlanCode = pricePlanCode;
    }
}
