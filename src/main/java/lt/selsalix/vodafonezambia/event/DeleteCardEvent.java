package lt.selsalix.vodafonezambia.event;

/**
 * Asks for the saved card with this id to be deleted.
 */
public class DeleteCardEvent {
    private final Long id;

    public DeleteCardEvent(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
