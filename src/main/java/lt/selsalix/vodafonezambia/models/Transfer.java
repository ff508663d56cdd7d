package lt.selsalix.vodafonezambia.models;

/**
 * A credit transfer of the history: to whom (name, transferPhoneNumber), when (timestamp in ms)
 * and what was moved (money topupAmount, dataAmount in MB, minutesAmount, smsAmount).
 */
public class Transfer {
    private String name;
    private String transferPhoneNumber;
    private long timestamp;
    private float topupAmount;
    private float dataAmount;
    private float minutesAmount;
    private float smsAmount;

    public String getName() {
        return name;
    }

    public String getTransferPhoneNumber() {
        return transferPhoneNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getTopupAmount() {
        return topupAmount;
    }

    public float getDataAmount() {
        return dataAmount;
    }

    public float getMinutesAmount() {
        return minutesAmount;
    }

    public float getSmsAmount() {
        return smsAmount;
    }
}
