package lt.selsalix.vodafonezambia.models;

/**
 * File formats of the downloadable usage history report.
 */
public enum UsegeHistoryFormat {
    PDF,
    XLS
}
