/*
 * Turns scanned text of the form geo:lat,lon[,alt][?query] into a GeoParsedResult. It returns null
 * when the whole text does not match or a number cannot be parsed.
 */
package com.sb.qrcode.result;

import com.google.zxing.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p> Parses a <code>geo:</code> URI into latitude, longitude, optional altitude and query.</p>
 *
 */
public final class GeoResultParser extends CustomResultParser {
	
  /**
   * Group 1 is the latitude, 2 the longitude, 3 the optional altitude and 4 everything after '?'.
   * The character classes also admit text such as "1.2.3", which parseDouble then rejects.
   */
  private static final Pattern GEO_URL_PATTERN = Pattern.compile("geo:([\\-0-9.]+),([\\-0-9.]+)(?:,([\\-0-9.]+))?(?:\\?(.*))?",
      Pattern.CASE_INSENSITIVE);

  @Override
  public GeoParsedResult parse(Result result) {
    String rawText = CustomResultParser.getResultText(result);
    Matcher matcher = GEO_URL_PATTERN.matcher(rawText);
    if (!matcher.matches()) {
      return null;
    }
    String query = matcher.group(4);

    double latitude;
    double longitude;
    double altitude;
    try {
      latitude = Double.parseDouble(matcher.group(1));
      longitude = Double.parseDouble(matcher.group(2));
      String altitudeString = matcher.group(3);
      // For example, "geo:35.6,139.7?q=x" gives altitude 0.0 and query "q=x", while a negative
      // altitude yields null.
      if (altitudeString == null) {
        altitude = 0.0;
      } else {
        altitude = Double.parseDouble(matcher.group(3));
        if (altitude < 0.0) {
          return null;
        }
      }
    } catch (NumberFormatException nfe) {
      return null;
    }

    return new GeoParsedResult(latitude, longitude, altitude, query);
  }

}
