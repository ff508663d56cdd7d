package lt.selsalix.vodafonezambia.models;

/**
 * A reason to book a store visit. A VisitReason made from a title only is a spinner hint row.
 */
public class VisitReason {
    private long id;
    private String title;

    public VisitReason(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
