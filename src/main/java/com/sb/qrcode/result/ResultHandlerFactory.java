package com.sb.qrcode.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Parses a scan and picks the handler for its type.
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    /**
     * Never returns null: text zxing cannot otherwise read comes back as a TEXT result.
     */
    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        switch (result.getType()) {
            case ADDRESSBOOK:
                return new AddressBookResultHandler(activity, result);
            case EMAIL_ADDRESS:
                return new EmailAddressResultHandler(activity, result);
            case GEO:
                return new GeoResultHandler(activity, result);
            case CALENDAR:
                return new CalendarResultHandler(activity, result, rawResult);
            case PRODUCT:
                return new ProductResultHandler(activity, result, rawResult);
            case ISBN:
                return new ISBNResultHandler(activity, result, rawResult);
            default:
                return new ParsedResultHandler(activity, result, rawResult);
        }
    }

    /**
     * geo: text goes to GeoResultParser, everything else (and geo: text it rejects) to zxing.
     * zxing rejects every geo: text GeoResultParser rejects, so a GEO result is always the app's
     * own GeoParsedResult.
     */
    private static ParsedResult parseResult(Result rawResult) {
        ParsedResult result = null;
        if (CustomResultParser.getResultText(rawResult).regionMatches(true, 0, "geo:", 0, 4)) {
            result = new GeoResultParser().parse(rawResult);
        }
        if (result == null) {
            result = ResultParser.parseResult(rawResult);
        }
        return result;
    }

    /**
     * For the types with no handler of their own (URI, TEL, SMS, TEXT, WIFI...): the display
     * contents are the parsed result, e.g. a TelParsedResult.
     */
    private static final class ParsedResultHandler extends ResultHandler {

        ParsedResultHandler(Activity activity, ParsedResult result, Result rawResult) {
            super(activity, result, rawResult);
        }

        @Override
        public Object getDisplayContents() {
            return getResult();
        }

        @Override
        public int getDisplayTitle() {
            return 0;
        }
    }

}
