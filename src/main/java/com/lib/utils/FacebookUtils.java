package com.lib.utils;

/**
 * Holds the Facebook app id that the settings screen sets up for sharing.
 */
public class FacebookUtils {

    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }
}
