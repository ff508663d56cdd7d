/*
 * Holds the fields of a store-visit booking form as plain values, set one by one through setters
 * and read back through getters.
 */
package lt.selsalix.vodafonezambia.models;

/**
 * A store visit being booked, also the body of bookAppointment. date and time are the texts
 * shown by the pickers. The chosen Store and VisitReason are kept for the confirm screen only;
 * the server gets their ids.
 */
public class Appointment {
    private String name;
    private String surname;
    private String email;
    private String phoneNumber;
    /**
     * date and time are stored as given, with no parsing or format check here.
     */
    private String date;
    private String time;
    /**
     * storeId and reasonId have setters but no getters and are not taken from store or
     * visitReason, so a caller must set each id alongside its object; until then they stay 0.
     */
    private long storeId;
    private long reasonId;
    /**
     * Both contact choices default to false until set.
     */
    private boolean contactEmail;
    private boolean contactSms;
    /**
     * message is the free text of the booking; like the other strings, it stays null until set.
     */
    private String message;
    private transient Store store;
    private transient VisitReason visitReason;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Only storeId changes here; store keeps whatever setStore put there.
     */
    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public void setReasonId(long reasonId) {
        this.reasonId = reasonId;
    }

    public boolean isContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(boolean contactEmail) {
        this.contactEmail = contactEmail;
    }

    public boolean isContactSms() {
        return contactSms;
    }

    public void setContactSms(boolean contactSms) {
        this.contactSms = contactSms;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public VisitReason getVisitReason() {
        return visitReason;
    }

    public void setVisitReason(VisitReason visitReason) {
        this.visitReason = visitReason;
    }
}
