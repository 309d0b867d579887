package com.sb.qrcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the app's own parsers for formats it reads itself instead of through zxing.
 */
public abstract class CustomResultParser {

    /**
     * Returns null when the text is not in this parser's format.
     */
    public abstract ParsedResult parse(Result result);

    /**
     * The scanned text without a leading byte order mark.
     */
    public static String getResultText(Result result) {
        String text = result.getText();
        if (text.startsWith("\ufeff")) {
            text = text.substring(1);
        }
        return text;
    }

}
