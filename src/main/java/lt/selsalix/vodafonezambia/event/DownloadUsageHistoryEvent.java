package lt.selsalix.vodafonezambia.event;

import lt.selsalix.vodafonezambia.models.UsegeHistoryFormat;

/**
 * Asks for the usage history report to be downloaded in the given format.
 */
public class DownloadUsageHistoryEvent {
    private final UsegeHistoryFormat downloadFormat;

    public DownloadUsageHistoryEvent(UsegeHistoryFormat downloadFormat) {
        this.downloadFormat = downloadFormat;
    }

    public UsegeHistoryFormat getDownloadFormat() {
        return downloadFormat;
    }
}
