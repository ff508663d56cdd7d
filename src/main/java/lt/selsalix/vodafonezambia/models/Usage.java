package lt.selsalix.vodafonezambia.models;

/**
 * One usage (call, data session, SMS) or payment entry. usedFor tells what a payment was
 * (topup_voucher, topup_card, purchase, ...), number the other party, area where it was used,
 * amount the units used (minutes, MB, messages) and cost the money (negative when spent).
 * An Usage made from a timestamp is a day header row; a download row is marked with setDownload.
 */
public class Usage implements Comparable<Usage> {
    private long timestamp;
    private String number;
    private String area;
    private float amount;
    private float cost;
    private String usedFor;
    private transient boolean header;
    private transient boolean download;

    public Usage(long timestamp) {
        this.timestamp = timestamp;
        this.header = true;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNumber() {
        return number;
    }

    public String getArea() {
        return area;
    }

    public float getAmount() {
        return amount;
    }

    public float getCost() {
        return cost;
    }

    public String getUsedFor() {
        return usedFor;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(Usage another) {
        return timestamp < another.timestamp ? 1 : (timestamp == another.timestamp ? 0 : -1);
    }
}
