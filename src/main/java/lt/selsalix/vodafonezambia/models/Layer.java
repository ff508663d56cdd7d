/*
 * Holds the URL and title of one KMZ map layer; no code here assigns them.
 */
package lt.selsalix.vodafonezambia.models;

public class Layer {
    private String kmz_url;
    private String kmz_title;

    public String getKmz_url() {
        return kmz_url;
    }

    public String getKmz_title() {
        return kmz_title;
    }
}
