/*
 * Handler for product results that returns the normalized product ID string from the parsed
 * result, not the parsed object, as display contents. Its title id is 0.
 */
package com.sb.qrcode.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;

public final class ProductResultHandler extends ResultHandler {

  public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public Object getDisplayContents() {
    ProductParsedResult productResult = (ProductParsedResult) getResult();
    String displayContents = productResult.getNormalizedProductID();
    return displayContents;
  }

  @Override
  public int getDisplayTitle() {
    return 0;
  }

}
