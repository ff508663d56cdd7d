/*
 * Shows toasts: errors use LENGTH_LONG and info messages LENGTH_SHORT. Like any Toast, they must
 * be shown from a thread with a Looper, normally the UI thread.
 */
package lt.selsalix.vodafonezambia.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Errors stay on screen longer than information messages.
 */
public class Toaster {
    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, @StringRes int messageResId) {
        // Resolves the text first so that the resource overload shares the long duration.
        showError(context, context.getString(messageResId));
    }

    public static void showInfo(Context context, @StringRes int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }
}
