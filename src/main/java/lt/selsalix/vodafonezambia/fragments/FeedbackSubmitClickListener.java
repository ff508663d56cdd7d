package lt.selsalix.vodafonezambia.fragments;

import android.view.View;
import android.widget.EditText;

import com.selsalix.ridesharerewrite.ui.view.CustomRatingBar;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.PostFeedbackBody;

/**
 * The submit button of FeedbackRateUsFragment: it takes the selected stars and the comment from
 * the panel and hands them to the fragment's onFeedback, which routes on the rating. With no star
 * selected the rating is "0", which onFeedback ignores.
 */
public class FeedbackSubmitClickListener implements View.OnClickListener {
    private final FeedbackRateUsFragment fragment;

    public FeedbackSubmitClickListener(FeedbackRateUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View view = fragment.requireView();
        CustomRatingBar ratingBar = (CustomRatingBar) view.findViewById(R.id.feedbackUsRatingBar);
        EditText comment = (EditText) view.findViewById(R.id.feedbackUsComment);

        PostFeedbackBody feedback = new PostFeedbackBody(String.valueOf(ratingBar.getSelectedStars()),
                comment.getText().toString());
        fragment.onFeedback(feedback);
    }
}
