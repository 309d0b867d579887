/*
 * Wraps a parsed contact-card result for display and, while constructing, records which parts of
 * the contact are present in a flag array.
 */
package com.sb.qrcode.result;

import android.app.Activity;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

public final class AddressBookResultHandler extends ResultHandler {

  /**
   * Index 0 is always true; index 1 flags an address, 2 phone numbers and 3 emails.
   */
  private final boolean[] fields;

  public AddressBookResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);

    AddressBookParsedResult addressResult = (AddressBookParsedResult) result;

    boolean showaddresses = false;
    String[] addresses = addressResult.getAddresses();
    // Only the first address decides: it must be non-null and non-empty, so ["", "x"] gives false.
    if (addresses != null && addresses.length > 0) {
    	String address = addresses[0];
      if (address != null && address.length() > 0) {
    	  showaddresses = true;
      }
    }
    
    boolean showNumbers = false;
    String[] numbers = addressResult.getPhoneNumbers();
    // The phone and email flags need only a non-empty array, so an array holding just empty
    // strings still counts.
    if (numbers != null && numbers.length > 0) {
    	showNumbers = true;
    }

    boolean showEmails = false;
    String[] emails = addressResult.getEmails();
    if (emails != null && emails.length > 0) {
      showEmails = true;
    }
    fields = new boolean[4];
    fields[0] = true;// addressbook
    fields[1] = showaddresses;// address
    fields[2] = showNumbers;// tel
    fields[3] = showEmails;// email
  }

  @Override
  public Object getDisplayContents() {
	  return (AddressBookParsedResult) getResult();  
  }

  @Override
  public int getDisplayTitle() {
    return 0;
  }

}
