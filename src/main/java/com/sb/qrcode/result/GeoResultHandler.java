/*
 * Handler for location results that returns the parsed GeoParsedResult unchanged, with title id 0;
 * callers must cast it back.
 */
package com.sb.qrcode.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class GeoResultHandler extends ResultHandler {

  public GeoResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  @Override
  public Object getDisplayContents() {
	  return (GeoParsedResult) getResult();
  }

  @Override
  public int getDisplayTitle() {
    return 0;
  }

}
