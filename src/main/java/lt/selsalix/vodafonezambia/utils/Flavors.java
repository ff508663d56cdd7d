package lt.selsalix.vodafonezambia.utils;

/**
 * Build flavors; the current one is BuildConfig.FLAVOR in upper case.
 */
public enum Flavors {
    ZAMBIA,
    GHANA,
    UGANDA,
    CAMEROON
}
