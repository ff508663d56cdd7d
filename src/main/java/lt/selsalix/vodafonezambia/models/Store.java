package lt.selsalix.vodafonezambia.models;

/**
 * A shop, Wi-Fi spot or terminal of the store finder. category is the name of the store finder
 * tab it belongs to; openFrom and openTo are times of day as shown ("08:00"). A Store made from a
 * name only is a spinner hint row.
 */
public class Store {
    private long id;
    private String name;
    private String category;
    private String address;
    private String location;
    private double latitude;
    private double longitude;
    private boolean open;
    private String openFrom;
    private String openTo;
    private String phoneNumber;
    private String email;

    public Store(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isOpen() {
        return open;
    }

    public String getOpenFrom() {
        return openFrom;
    }

    public String getOpenTo() {
        return openTo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return name;
    }
}
