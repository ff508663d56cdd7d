package lt.selsalix.vodafonezambia.models;

/**
 * A help question and its answer. open is the list row's expanded state, not sent by the server.
 */
public class FAQ {
    private String question;
    private String answer;
    private transient boolean open;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
