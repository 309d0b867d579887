package com.sb.qrcode.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Intents.Insert;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Starts the outside app for what a reader page offers: contacts, phone, SMS, mail, browser, map.
 */
public final class ResultAction {

    private static final String TAG = ResultAction.class.getSimpleName();

    private static final String[] PHONE_KEYS = {Insert.PHONE, Insert.SECONDARY_PHONE, Insert.TERTIARY_PHONE};
    private static final String[] PHONE_TYPE_KEYS = {Insert.PHONE_TYPE, Insert.SECONDARY_PHONE_TYPE, Insert.TERTIARY_PHONE_TYPE};
    private static final String[] EMAIL_KEYS = {Insert.EMAIL, Insert.SECONDARY_EMAIL, Insert.TERTIARY_EMAIL};
    private static final String[] EMAIL_TYPE_KEYS = {Insert.EMAIL_TYPE, Insert.SECONDARY_EMAIL_TYPE, Insert.TERTIARY_EMAIL_TYPE};

    private final Activity activity;

    public ResultAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the contacts app with the fields filled in: a new contact when isNew, otherwise the
     * picker for an existing contact to add them to. Only the first name and up to three numbers
     * and e-mails are passed; types are vCard TYPE values such as "HOME" or "CELL".
     */
    public void addContact(String[] names, String pronunciation, String[] phoneNumbers, String[] phoneTypes,
                           String[] emails, String[] emailTypes, String note, String instantMessenger,
                           String address, String addressType, String org, String title, String[] urls,
                           String birthday, boolean isNew) {
        Intent intent;
        if (isNew) {
            intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        }
        if (names != null && names.length > 0) {
            intent.putExtra(Insert.NAME, names[0]);
        }
        intent.putExtra(Insert.PHONETIC_NAME, pronunciation);
        putTyped(intent, PHONE_KEYS, PHONE_TYPE_KEYS, phoneNumbers, phoneTypes, true);
        putTyped(intent, EMAIL_KEYS, EMAIL_TYPE_KEYS, emails, emailTypes, false);
        intent.putExtra(Insert.NOTES, note);
        intent.putExtra(Insert.IM_HANDLE, instantMessenger);
        intent.putExtra(Insert.POSTAL, address);
        if (addressType != null) {
            String type = addressType.toUpperCase(Locale.ENGLISH);
            if (type.startsWith("HOME")) {
                intent.putExtra(Insert.POSTAL_TYPE, StructuredPostal.TYPE_HOME);
            } else if (type.startsWith("WORK")) {
                intent.putExtra(Insert.POSTAL_TYPE, StructuredPostal.TYPE_WORK);
            }
        }
        intent.putExtra(Insert.COMPANY, org);
        intent.putExtra(Insert.JOB_TITLE, title);

        // Web sites and the birthday have no Insert key of their own and go in as data rows.
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        if (urls != null) {
            for (String url : urls) {
                if (url != null && url.length() > 0) {
                    ContentValues row = new ContentValues(2);
                    row.put(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                    row.put(Website.URL, url);
                    data.add(row);
                }
            }
        }
        if (birthday != null) {
            ContentValues row = new ContentValues(3);
            row.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
            row.put(Event.TYPE, Event.TYPE_BIRTHDAY);
            row.put(Event.START_DATE, birthday);
            data.add(row);
        }
        if (!data.isEmpty()) {
            intent.putParcelableArrayListExtra(Insert.DATA, data);
        }
        launch(intent);
    }

    /**
     * Calls the number straight away; pages ask for CALL_PHONE first.
     */
    public void dialPhone(String phoneNumber) {
        launch(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null)));
    }

    /**
     * Opens the messaging app on a message to the number; body may be null.
     */
    public void sendSMS(String phoneNumber, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNumber, null));
        intent.putExtra("sms_body", body);
        launch(intent);
    }

    /**
     * Opens a mail to the address (may be "") with subject and body. With attachImage the scan's
     * image at imagePath, if any, is attached, which needs ACTION_SEND. useChooser lets the user
     * pick the app each time, as the share sheet does.
     */
    public void sendEmailToAddress(boolean useChooser, String address, String subject, String body,
                                   boolean attachImage, String imagePath) {
        Intent intent;
        if (attachImage) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            // imagePath is the content URI that MediaStore gave the scan; the mail app may read it.
            if (imagePath != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (address != null && address.length() > 0) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
            }
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        launch(useChooser ? Intent.createChooser(intent, null) : intent);
    }

    public void openURL(String url) {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * geoURI is a geo: URI such as "geo:35.5,139.7?z=10&q=35.5,139.7".
     */
    public void openMap(String geoURI) {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(geoURI)));
    }

    private void launch(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles it; the page stays as it is.
            Log.w(TAG, "Nothing can handle " + intent, e);
        }
    }

    /**
     * Puts up to three values and their types. Types map to Phone or Email type constants; other
     * types are left out.
     */
    private static void putTyped(Intent intent, String[] keys, String[] typeKeys, String[] values,
                                 String[] types, boolean phone) {
        if (values == null) {
            return;
        }
        int count = Math.min(values.length, keys.length);
        for (int i = 0; i < count; i++) {
            intent.putExtra(keys[i], values[i]);
            if (types != null && i < types.length && types[i] != null) {
                int type = phone ? phoneType(types[i]) : emailType(types[i]);
                if (type >= 0) {
                    intent.putExtra(typeKeys[i], type);
                }
            }
        }
    }

    private static int phoneType(String type) {
        String t = type.toUpperCase(Locale.ENGLISH);
        if (t.startsWith("CELL") || t.startsWith("MOBILE")) {
            return Phone.TYPE_MOBILE;
        }
        if (t.contains("FAX")) {
            return t.startsWith("HOME") ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
        }
        if (t.startsWith("HOME")) {
            return Phone.TYPE_HOME;
        }
        if (t.startsWith("WORK")) {
            return Phone.TYPE_WORK;
        }
        return -1;
    }

    private static int emailType(String type) {
        String t = type.toUpperCase(Locale.ENGLISH);
        if (t.startsWith("HOME")) {
            return Email.TYPE_HOME;
        }
        if (t.startsWith("WORK")) {
            return Email.TYPE_WORK;
        }
        if (t.startsWith("CELL") || t.startsWith("MOBILE")) {
            return Email.TYPE_MOBILE;
        }
        return -1;
    }

}
