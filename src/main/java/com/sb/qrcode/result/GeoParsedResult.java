/*
 * An immutable value built only by code in this package; getDisplayResult turns its four fields
 * into a single line of text.
 */
package com.sb.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * A geo: location read by GeoResultParser; query is the text after "?" or null.
 */
public final class GeoParsedResult extends ParsedResult {

    private final double latitude;
    private final double longitude;
    /**
     * Has no getter; it appears only in getDisplayResult, which leaves out 0.0 and anything below
     * it.
     */
    private final double altitude;
    private final String query;

    GeoParsedResult(double latitude, double longitude, double altitude, String query) {
        super(ParsedResultType.GEO);
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.query = query;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getQuery() {
        return query;
    }

    /**
     * "35.6, 139.7", then ", 10.0m" for a positive altitude and " (q=x)" for a query.
     */
    @Override
    public String getDisplayResult() {
        StringBuilder result = new StringBuilder();
        // append(double) uses Double.toString, so 35 prints as "35.0".
        result.append(latitude).append(", ").append(longitude);
        // For example, 35.6, 139.7 with an altitude of 0.0 and no query gives just "35.6, 139.7".
        if (altitude > 0.0) {
            result.append(", ").append(altitude).append('m');
        }
        if (query != null) {
            result.append(" (").append(query).append(')');
        }
        return result.toString();
    }

}
