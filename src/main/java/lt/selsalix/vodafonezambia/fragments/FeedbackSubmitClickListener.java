package lt.selsalix.vodafonezambia.fragments;

import android.view.View;
import android.widget.EditText;

import com.selsalix.ridesharerewrite.ui.view.CustomRatingBar;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.PostFeedbackBody;
import lt.selsalix.vodafonezambia.views.LoadingButton;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import retrofit.client.Response;

/**
 * The submit button of FeedbackRateUsFragment: it sends the selected stars and the comment of the
 * panel (postFeedback) and, once the server has them, hands them to the fragment's onFeedback,
 * which routes on the rating. With no star selected the rating is "0", which onFeedback ignores.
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

        final PostFeedbackBody feedback = new PostFeedbackBody(String.valueOf(ratingBar.getSelectedStars()),
                comment.getText().toString());
        Api.services.postFeedback(feedback, new MyCallback<BaseModel<PostFeedbackBody>>((LoadingButton) v) {
            @Override
            public void success(BaseModel<PostFeedbackBody> feedbackModel, Response response) {
                super.success(feedbackModel, response);
                if (!fragment.isAdded()) return;
                fragment.onFeedback(feedback);
            }
        });
    }
}
