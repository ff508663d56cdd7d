package lt.selsalix.vodafonezambia;

/**
 * The unit that usage history amounts of data are given in (BuildConfig.USAGE_HISTORY_UNIT).
 */
public enum DataUnit {
    BYTES,
    MEGABYTES
}
