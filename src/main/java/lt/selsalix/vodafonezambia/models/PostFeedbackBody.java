package lt.selsalix.vodafonezambia.models;

/**
 * The user's feedback: a star rating "1".."5" (sent as text) and a comment.
 */
public class PostFeedbackBody {
    private String rating;
    private String comment;

    public PostFeedbackBody(String rating, String comment) {
        this.rating = rating;
        this.comment = comment;
    }

    public String getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }
}
