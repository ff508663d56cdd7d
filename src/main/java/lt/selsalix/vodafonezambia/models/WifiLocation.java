/*
 * Describes one store location with its id, name, address and map marker, fields that no code here
 * assigns.
 */
package lt.selsalix.vodafonezambia.models;

public class WifiLocation {
    private String id;
    private String store_name;
    private String store_address;
    private VisualMapMarker visual_map_marker;

    public String getId() {
        return id;
    }

    public String getStore_name() {
        return store_name;
    }

    public VisualMapMarker getVisual_map_marker() {
        return visual_map_marker;
    }

    public String getStore_address() {
        return store_address;
    }

    /**
     * toString gives the store name, so any text rendering of this object shows the name.
     */
    @Override
    public String toString() {
        return store_name;
    }
}
