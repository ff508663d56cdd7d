/*
 * Carries a top-up card's id, amount, price plan code and card type, set only by the constructor
 * and exposed through no getters.
 */
package lt.selsalix.vodafonezambia.models;

public class TopupCardBody {
    long id;
    float amount;
    String price_plan_code;
    TopupCardType type;

    public TopupCardBody(long id, float amount, String price_plan_code, TopupCardType type) {
        this.id = id;
        this.amount = amount;
        this.price_plan_code = price_plan_code;
        this.type = type;
    }
}
