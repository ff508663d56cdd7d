/*
 * Describes the coverage map: its center point, zoom level and country, the Wi-Fi store locations
 * and the KMZ layers to draw. get() uses EventBus's sticky NetworkCoverage event as a cache: with
 * none present it fetches from the API and posts the result sticky, otherwise it reposts the
 * cached copy. Callers receive the data by subscribing to NetworkCoverage events, not from get(),
 * which returns nothing.
 */
package lt.selsalix.vodafonezambia.models;

import java.util.List;

import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;

import retrofit.client.Response;

public class NetworkCoverage {
    private double kmz_center_point_latitude;
    private double kmz_center_point_longitude;
    private int kmz_zoom;
    private String kmz_coverage_country;

    private List<WifiLocation> wifi_locations;
    private List<Layer> network_coverage_kmz_layers;

    public static void get() {

        // A sticky event stays held until removed, so once a response has been posted it is reused
        // instead of calling the server again.
        NetworkCoverage networkCoverage = EventBus.getDefault().getStickyEvent(NetworkCoverage.class);

        if (networkCoverage == null) {

            Api.services.getCoverage(new MyCallback<BaseModel<NetworkCoverage>>() {
                @Override
                public void success(BaseModel<NetworkCoverage> networkCoverageBaseModel, Response response) {
                    super.success(networkCoverageBaseModel, response);

                    EventBus.getDefault().postSticky(networkCoverageBaseModel.data);

                }
            });
        } else {
            // Reposting delivers the cached copy to the current subscribers, just as a fresh
            // response would be.
            EventBus.getDefault().postSticky(networkCoverage);
        }
    }

    public double getKmz_center_point_latitude() {
        return kmz_center_point_latitude;
    }

    public double getKmz_center_point_longitude() {
        return kmz_center_point_longitude;
    }

    public int getKmz_zoom() {
        return kmz_zoom;
    }

    public String getKmz_coverage_country() {
        return kmz_coverage_country;
    }

    public List<WifiLocation> getWifi_locations() {
        return wifi_locations;
    }

    public List<Layer> getNetwork_coverage_kmz_layers() {
        return network_coverage_kmz_layers;
    }
}
