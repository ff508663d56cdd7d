/*
 * Holds one city's name together with its list of covered locations; both are set once in the
 * constructor and only read afterwards through getters.
 */
package lt.selsalix.vodafonezambia.models;

import java.util.List;

public class CoverageListItem {
    private String city;
    private List<CoverageListItemCityLocation> locations;

    public CoverageListItem(String city, List<CoverageListItemCityLocation> locations) {
        this.city = city;
        this.locations = locations;
    }

    public String getCity() {
        return city;
    }

    public List<CoverageListItemCityLocation> getLocations() {
        return locations;
    }
}
