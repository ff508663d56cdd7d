package lt.selsalix.vodafonezambia.utils;

import android.util.Log;

/**
 * The tag is either a String or the object whose class names the log line. A Throwable message
 * is logged with its stack trace.
 */
public class Logger {
    public static void e(Object tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tagOf(tag), String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(tagOf(tag), String.valueOf(msg));
        }
    }

    private static String tagOf(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        String name = tag.getClass().getSimpleName();
        // Anonymous classes have no simple name.
        return name.isEmpty() ? tag.getClass().getName() : name;
    }
}
