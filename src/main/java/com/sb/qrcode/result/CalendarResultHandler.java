/*
 * Handler for calendar results that also passes the raw scan result to the base class. Its display
 * contents are the parsed CalendarParsedResult itself, and its title id is 0.
 */
package com.sb.qrcode.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;

public final class CalendarResultHandler extends ResultHandler {

  public CalendarResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public Object getDisplayContents() {
    return (CalendarParsedResult) getResult();
  }

  @Override
  public int getDisplayTitle() {
    return 0;
  }

}
