package lt.selsalix.vodafonezambia.event;

import android.location.Location;

/**
 * Carries the last known location of the user.
 */
public class LocationUpdateEvent {
    private final Location location;

    public LocationUpdateEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
