package lt.selsalix.vodafonezambia.utils;

import java.util.Locale;

import lt.selsalix.vodafonezambia.BuildConfig;

/**
 * Build flavors; the current one is BuildConfig.FLAVOR in upper case.
 */
public enum Flavors {
    ZAMBIA,
    GHANA,
    UGANDA,
    CAMEROON;

    /**
     * This build's flavor. The name is upper-cased in English, so a device locale such as Turkish
     * still names the constant; valueOf throws IllegalArgumentException if none matches.
     */
    public static Flavors current() {
        return valueOf(BuildConfig.FLAVOR.toUpperCase(Locale.ENGLISH));
    }
}
