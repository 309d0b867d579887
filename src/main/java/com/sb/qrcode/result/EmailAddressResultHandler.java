/*
 * Handler for email address results that returns the parsed EmailAddressParsedResult as display
 * contents and 0 as the title id.
 */
package com.sb.qrcode.result;

import android.app.Activity;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

public final class EmailAddressResultHandler extends ResultHandler {

  public EmailAddressResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  @Override
  public Object getDisplayContents() {
	  return (EmailAddressParsedResult) getResult();
  }

  @Override
  public int getDisplayTitle() {
    return 0;
  }

}
