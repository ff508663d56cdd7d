package lt.selsalix.vodafonezambia.models;

/**
 * The bundle balances of the account. A balance the account does not have is null.
 */
public class TotalBalance {
    public Balance data;
    public Balance sms;
    public Balance minutes;
    public Balance bonus;
    public Balance nightBonus;
    public Balance wifiData;
    public Balance socialData;
    public Balance youtubeData;
    public Balance newData;
    public Balance freeData;
    public Balance staffData;
    public Balance dailyData;
    public Balance hybridData;

    /**
     * What is left (current) of the total, and when it expires (timestamp in ms, 0 for never).
     * Data amounts are in MB, minutes in minutes, SMS in messages.
     */
    public static class Balance {
        public long expires;
        public float current;
        public float total;
    }
}
