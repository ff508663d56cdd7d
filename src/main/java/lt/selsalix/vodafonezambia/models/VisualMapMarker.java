package lt.selsalix.vodafonezambia.models;

/**
 * The map position of a Wi-Fi location.
 */
public class VisualMapMarker {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
