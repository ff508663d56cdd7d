// Stand-in for com.google.maps.android.data.kml.KmlLayer (replaces android-maps-utils' KML layer).
// Built without a map: it reads the KML document's polygons (outer boundary, holes, and the
// PolyStyle/LineStyle of their placemark's inline or shared style) into PolygonOptions, handed out by
// getPolygonOptions() for the caller to filter and draw.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Point and LineString placemarks, ground overlays and network links yield nothing here, where the
 * library's layer also draws markers and lines. Names, descriptions and the library's container
 * and placemark accessors are absent too.
 */
public class KmlLayer {
    private final List<PolygonOptions> mPolygonOptions = new ArrayList<>();
    private boolean mLayerOnMap;

    /**
     * A polygon with the style it asks for.
     */
    private static final class StyledPolygon {
        final PolygonOptions polygon;
        final String styleUrl;
        final Style inlineStyle;

        StyledPolygon(PolygonOptions polygon, String styleUrl, Style inlineStyle) {
            this.polygon = polygon;
            this.styleUrl = styleUrl;
            this.inlineStyle = inlineStyle;
        }
    }

    private static final class Style {
        Integer fillColor;
        Integer strokeColor;
        Float strokeWidth;
        boolean fill = true;
        boolean outline = true;

        void applyTo(PolygonOptions polygon) {
            if (!fill) {
                polygon.fillColor(0);
            } else if (fillColor != null) {
                polygon.fillColor(fillColor);
            }
            if (strokeColor != null) {
                polygon.strokeColor(strokeColor);
            }
            if (!outline) {
                polygon.strokeWidth(0);
            } else if (strokeWidth != null) {
                polygon.strokeWidth(strokeWidth);
            }
        }
    }

    /**
     * Reads the whole stream (which it leaves open).
     */
    public KmlLayer(InputStream stream, Context context) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        Map<String, Style> styles = new HashMap<>();
        List<StyledPolygon> polygons = new ArrayList<>();

        String styleUrl = null;
        Style placemarkStyle = null;
        Style style = null;
        String styleId = null;
        PolygonOptions polygon = null;
        boolean inOuter = false;
        boolean inInner = false;
        boolean inPolyStyle = false;
        boolean inLineStyle = false;

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("Placemark".equals(name)) {
                    styleUrl = null;
                    placemarkStyle = null;
                } else if ("Style".equals(name)) {
                    style = new Style();
                    styleId = parser.getAttributeValue(null, "id");
                } else if ("PolyStyle".equals(name)) {
                    inPolyStyle = true;
                } else if ("LineStyle".equals(name)) {
                    inLineStyle = true;
                } else if ("color".equals(name) && style != null && (inPolyStyle || inLineStyle)) {
                    int color = kmlColor(parser.nextText());
                    if (inPolyStyle) {
                        style.fillColor = color;
                    } else {
                        style.strokeColor = color;
                    }
                } else if ("width".equals(name) && style != null && inLineStyle) {
                    style.strokeWidth = Float.parseFloat(parser.nextText().trim());
                } else if ("fill".equals(name) && style != null && inPolyStyle) {
                    style.fill = !"0".equals(parser.nextText().trim());
                } else if ("outline".equals(name) && style != null && inPolyStyle) {
                    style.outline = !"0".equals(parser.nextText().trim());
                } else if ("styleUrl".equals(name)) {
                    styleUrl = parser.nextText().trim();
                } else if ("Polygon".equals(name)) {
                    polygon = new PolygonOptions();
                } else if ("outerBoundaryIs".equals(name)) {
                    inOuter = true;
                } else if ("innerBoundaryIs".equals(name)) {
                    inInner = true;
                } else if ("coordinates".equals(name) && polygon != null) {
                    List<LatLng> points = coordinates(parser.nextText());
                    if (inOuter) {
                        polygon.addAll(points);
                    } else if (inInner) {
                        polygon.addHole(points);
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("Style".equals(name)) {
                    if (styleId != null) {
                        styles.put("#" + styleId, style);
                    } else {
                        placemarkStyle = style;
                    }
                    style = null;
                    styleId = null;
                } else if ("PolyStyle".equals(name)) {
                    inPolyStyle = false;
                } else if ("LineStyle".equals(name)) {
                    inLineStyle = false;
                } else if ("outerBoundaryIs".equals(name)) {
                    inOuter = false;
                } else if ("innerBoundaryIs".equals(name)) {
                    inInner = false;
                } else if ("Polygon".equals(name)) {
                    polygons.add(new StyledPolygon(polygon, styleUrl, placemarkStyle));
                    polygon = null;
                }
            }
        }

        // Shared styles may come after the placemarks that use them, so they are applied last.
        for (StyledPolygon styled : polygons) {
            // A styleUrl that names a StyleMap, or a style in another document, finds no entry
            // here. The polygon then keeps the PolygonOptions defaults unless it has an inline
            // style, whereas the library resolves StyleMap pairs.
            Style shared = styled.styleUrl != null ? styles.get(styled.styleUrl) : null;
            if (shared != null) {
                shared.applyTo(styled.polygon);
            }
            if (styled.inlineStyle != null) {
                styled.inlineStyle.applyTo(styled.polygon);
            }
            mPolygonOptions.add(styled.polygon);
        }
    }

    /**
     * KML colours are aabbggrr in hex.
     */
    private static int kmlColor(String text) {
        long abgr = Long.parseLong(text.trim(), 16);
        int alpha = (int) (abgr >>> 24) & 0xff;
        int blue = (int) (abgr >>> 16) & 0xff;
        int green = (int) (abgr >>> 8) & 0xff;
        int red = (int) abgr & 0xff;
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * "lng,lat[,alt]" tuples separated by white space.
     */
    private static List<LatLng> coordinates(String text) {
        List<LatLng> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            if (!tuple.isEmpty()) {
                String[] parts = tuple.split(",");
                points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            }
        }
        return points;
    }

    /**
     * This layer has no map to draw on (it was built without one): it only marks itself as shown,
     * and its polygons are drawn by whoever takes getPolygonOptions().
     */
    public void addLayerToMap() {
        mLayerOnMap = true;
    }

    public boolean isLayerOnMap() {
        return mLayerOnMap;
    }

    /**
     * The document's polygons in document order, live (callers may change them).
     */
    public List<PolygonOptions> getPolygonOptions() {
        return mPolygonOptions;
    }
}
