package lt.selsalix.vodafonezambia.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button that shows a progress text instead of its label while its request runs, and cannot be
 * clicked again until it is done.
 */
public class LoadingButton extends AppCompatButton {
    private static final String LOADING_TEXT = "...";

    private boolean loading = false;
    private CharSequence label;

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Repeated calls with the same value change nothing, so the label saved on the first call is
     * the one restored.
     */
    public void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;

        if (loading) {
            label = getText();
            setEnabled(false);
            setText(LOADING_TEXT);
        } else {
            setText(label);
            setEnabled(true);
        }
    }
}
