/*
 * Pairs a NetworkCoverage result with the Google Maps Projection it goes with. Both fields are
 * final and set once in the constructor, so an instance never changes after it is built and the
 * getters return them as they were passed in.
 */
package lt.selsalix.vodafonezambia.event;

import com.google.android.gms.maps.Projection;

import lt.selsalix.vodafonezambia.models.NetworkCoverage;

public class NetworkCoverageBackgroundEvent {
    private final NetworkCoverage mNetworkCoverage;
    private final Projection mProjection;

    public NetworkCoverageBackgroundEvent(NetworkCoverage networkCoverage, Projection projection) {
        mNetworkCoverage = networkCoverage;
        mProjection = projection;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public NetworkCoverage getNetworkCoverage() {
        return mNetworkCoverage;
    }
}
