package lt.selsalix.vodafonezambia.webservice;

import android.view.View;

import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.views.LoadingButton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base callback of every Api call. Given a LoadingButton or a ColoredProgressBar, it shows the
 * loading state from construction until the answer, and clears it in success and failure (so
 * subclasses that override them must call super, or clear it themselves). Errors need no handling
 * here: CustomErrorHandler has already posted an ErrorEvent when failure runs.
 */
public class MyCallback<T> implements Callback<T> {
    private LoadingButton loadingButton;
    private ColoredProgressBar progressBar;

    public MyCallback() {
    }

    public MyCallback(LoadingButton loadingButton) {
        this.loadingButton = loadingButton;
        loadingButton.setLoading(true);
    }

    public MyCallback(ColoredProgressBar progressBar) {
        this.progressBar = progressBar;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void success(T t, Response response) {
        stopLoading();
    }

    @Override
    public void failure(RetrofitError error) {
        stopLoading();
    }

    private void stopLoading() {
        if (loadingButton != null) {
            loadingButton.setLoading(false);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
