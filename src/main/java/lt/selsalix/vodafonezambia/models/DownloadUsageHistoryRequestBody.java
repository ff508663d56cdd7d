package lt.selsalix.vodafonezambia.models;

/**
 * Body of downloadUsageHistory. Dates are timestamps in ms; null filters are left out.
 */
public class DownloadUsageHistoryRequestBody {
    private Long amount;
    private Long endDate;
    private UsegeHistoryFormat format;
    private Long startDate;
    private String type;

    public DownloadUsageHistoryRequestBody(Long amount, Long endDate, UsegeHistoryFormat format, Long startDate, String type) {
        this.amount = amount;
        this.endDate = endDate;
        this.format = format;
        this.startDate = startDate;
        this.type = type;
    }
}
