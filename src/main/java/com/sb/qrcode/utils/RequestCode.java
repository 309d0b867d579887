/*
 * Each value is distinct, from 1 to 10, so the permission result callback can tell which request
 * it answers; a new code needs a value not used here.
 */
package com.sb.qrcode.utils;

/**
 * Request codes of the runtime permission requests.
 */
public class RequestCode {
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_WRITE_STORAGE = 2;
    public static final int REQUEST_READ_CONTACTS = 3;
    public static final int REQUEST_WRITE_CONTACTS = 4;
    public static final int REQUEST_PHONE_CALL = 5;
    public static final int REQUEST_SEND_SMS = 6;
    public static final int REQUEST_ACCESS_FINE_LOCATION = 7;
    public static final int READ_MEDIA_IMAGES = 8;
    public static final int READ_MEDIA_AUDIO = 9;
    public static final int READ_MEDIA_VIDEO = 10;
}
