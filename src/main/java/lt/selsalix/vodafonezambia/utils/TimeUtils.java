/*
 * Both public methods classify the current hour through getTimeOfDay, which reads the device's
 * default calendar and time zone, and then pick matching color or string resources. Each call
 * reads the clock again, so the background and the greeting can disagree if they are fetched on
 * either side of an hour boundary.
 */
package lt.selsalix.vodafonezambia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;

import lt.selsalix.vodafonezambia.R;

/**
 * Picks the screen background and the greeting by the local time of day: morning from 5 to 12,
 * afternoon from 12 to 18, evening otherwise.
 */
public class TimeUtils {
    /**
     * Each start hour is inclusive and the next one exclusive: 5:00 is morning, 11:59 is still
     * morning, 12:00 is afternoon and 18:00 is evening.
     */
    private static final int MORNING_START_HOUR = 5;
    private static final int AFTERNOON_START_HOUR = 12;
    private static final int EVENING_START_HOUR = 18;

    private enum TimeOfDay {
        MORNING,
        AFTERNOON,
        EVENING
    }

    /**
     * A new top-to-bottom gradient on every call, so each view owns its background.
     */
    public static Drawable getAppBackground(Context context) {
        int topColorResId;
        int bottomColorResId;
        switch (getTimeOfDay()) {
            case MORNING:
                topColorResId = R.color.background_morning_top;
                bottomColorResId = R.color.background_morning_bottom;
                break;
            case AFTERNOON:
                topColorResId = R.color.background_afternoon_top;
                bottomColorResId = R.color.background_afternoon_bottom;
                break;
            default:
                topColorResId = R.color.background_evening_top;
                bottomColorResId = R.color.background_evening_bottom;
                break;
        }
        // Colors are resolved through the given context at call time, and the first array entry is
        // drawn at the top.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                ContextCompat.getColor(context, topColorResId),
                ContextCompat.getColor(context, bottomColorResId)});
    }

    public static String getWelcomeText(Context context) {
        switch (getTimeOfDay()) {
            case MORNING:
                return context.getString(R.string.welcome_morning);
            case AFTERNOON:
                return context.getString(R.string.welcome_afternoon);
            default:
                return context.getString(R.string.welcome_evening);
        }
    }

    private static TimeOfDay getTimeOfDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 4 fail both ranges and fall through to evening, as do hours 18 to 23; for
        // example, hour 3 gives EVENING.
        if (hour >= MORNING_START_HOUR && hour < AFTERNOON_START_HOUR) {
            return TimeOfDay.MORNING;
        } else if (hour >= AFTERNOON_START_HOUR && hour < EVENING_START_HOUR) {
            return TimeOfDay.AFTERNOON;
        }
        return TimeOfDay.EVENING;
    }
}
