/*
 * Pairs a location name with its covered-area text for one entry in a city's list, both fixed at
 * construction and only read back through getters.
 */
package lt.selsalix.vodafonezambia.models;

public class CoverageListItemCityLocation {
    private String location;
    private String covered_area;

    public CoverageListItemCityLocation(String location, String covered_area) {
        this.location = location;
        this.covered_area = covered_area;
    }

    public String getLocation() {
        return location;
    }

    public String getCovered_area() {
        return covered_area;
    }
}
