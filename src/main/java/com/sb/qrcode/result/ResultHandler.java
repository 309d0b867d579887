package com.sb.qrcode.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Base of the per-type handlers that ResultHandlerFactory returns for a scan.
 */
public abstract class ResultHandler {

    private final ParsedResult result;

    protected ResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    /**
     * The activity and the raw result are taken for the handlers' signatures; only the parsed
     * result is kept.
     */
    protected ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.result = result;
    }

    public final ParsedResult getResult() {
        return result;
    }

    public final ParsedResultType getType() {
        return result.getType();
    }

    /**
     * What the reader pages show: the parsed result itself or, for products and books, its code.
     */
    public abstract Object getDisplayContents();

    public abstract int getDisplayTitle();

}
