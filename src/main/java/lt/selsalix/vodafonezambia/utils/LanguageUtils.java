/*
 * Hides the view passed in as viewToShowHide and does nothing else with the spinner or the refresh
 * runnable.
 */
package lt.selsalix.vodafonezambia.utils;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import java.util.List;

public class LanguageUtils{

    private static List<String> languages;
    private static List<String> locales;
    private static Runnable refreshViewsRunnable;

    public static void setupSpinner(Context context, Spinner spinner, Runnable refreshViews) {
        // The spinner is passed as the view to hide, so the spinner itself becomes GONE.
        setupSpinner(context, spinner, spinner, refreshViews);
    }

    public static void setupSpinner(Context context, View viewToShowHide,
                                    Spinner spinner, Runnable refreshViews) {
        viewToShowHide.setVisibility(View.GONE);
    }
}
