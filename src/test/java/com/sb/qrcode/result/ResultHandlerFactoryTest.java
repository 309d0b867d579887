/*
 * Unit tests for how ResultHandlerFactory sorts geo: texts between the app's GeoParsedResult and
 * zxing's URI result.
 */
package com.sb.qrcode.result;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.URIParsedResult;

import org.junit.Test;

/**
 * geo: text goes to the app's own parser; what it rejects is read by zxing.
 */
public class ResultHandlerFactoryTest {

    /**
     * No activity is passed; only the type and display contents are read.
     */
    private static ResultHandler handle(String text) {
        return ResultHandlerFactory.makeResultHandler(null, new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void geoTextGivesTheAppsGeoResult() {
        // A leading byte-order mark and uppercase "GEO" are accepted; the third number is
        // altitude, printed with an "m".
        GeoParsedResult geo = (GeoParsedResult) handle("\ufeffGEO:-33.85,151.2,12.5?q=Opera House").getDisplayContents();
        assertEquals(-33.85, geo.getLatitude(), 0);
        assertEquals(151.2, geo.getLongitude(), 0);
        assertEquals("q=Opera House", geo.getQuery());
        // What the history list shows for the row.
        assertEquals("-33.85, 151.2, 12.5m (q=Opera House)", geo.toString());
        // Whole numbers print as doubles, and a missing altitude and query are left out.
        assertEquals("35.0, 139.0", handle("geo:35,139").getDisplayContents().toString());
    }

    @Test
    public void geoTextItRejectsIsAnUriForTheUrlPage() {
        // A negative altitude, a missing longitude and a malformed number are each rejected and
        // kept verbatim as the URI.
        for (String text : new String[] {"geo:35.6,139.7,-10", "geo:35.6", "geo:1.2.3,4"}) {
            ResultHandler handler = handle(text);
            assertEquals(text, ParsedResultType.URI, handler.getType());
            assertEquals(text, ((URIParsedResult) handler.getDisplayContents()).getURI());
        }
    }
}
