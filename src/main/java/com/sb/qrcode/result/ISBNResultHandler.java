/*
 * Handler for book results that returns the ISBN string, rather than the parsed object, as display
 * contents, and 0 as the title id; callers receive a String.
 */
package com.sb.qrcode.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Handles books
 */
public final class ISBNResultHandler extends ResultHandler {

  public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public Object getDisplayContents() {
    ISBNParsedResult isbnResult = (ISBNParsedResult) getResult();
    String displayContents = isbnResult.getISBN();
    return displayContents;
   
  }

  @Override
  public int getDisplayTitle() {
    return 0;
  }

}
