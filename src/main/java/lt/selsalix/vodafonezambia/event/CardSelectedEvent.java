package lt.selsalix.vodafonezambia.event;

/**
 * Carries the card picked for a top-up and the amount chosen before it (posted sticky).
 */
public class CardSelectedEvent {
    private final long cardId;
    private final float topupAmount;

    public CardSelectedEvent(long cardId, float topupAmount) {
        this.cardId = cardId;
        this.topupAmount = topupAmount;
    }

    public long getCardId() {
        return cardId;
    }

    public float getTopupAmount() {
        return topupAmount;
    }
}
