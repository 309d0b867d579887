// Stand-in for the Adjust attribution SDK: keeps the config, session parameters and tracked events in memory and sends nothing.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    private static AdjustConfig config;
    private static boolean offlineMode;
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static final Map<String, String> sessionPartnerParameters = new LinkedHashMap<>();
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /** Session start; the stand-in has no session to send. */
    public static void onResume() {
    }

    /**
     * Empty here, unlike Adjust, where onPause tells the SDK that the app went to the background
     * so it can pause session tracking.
     */
    public static void onPause() {
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static synchronized void setOfflineMode(boolean enabled) {
        offlineMode = enabled;
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static synchronized void removeSessionCallbackParameter(String key) {
        sessionCallbackParameters.remove(key);
    }

    public static synchronized void resetSessionCallbackParameters() {
        sessionCallbackParameters.clear();
    }

    public static synchronized void addSessionPartnerParameter(String key, String value) {
        sessionPartnerParameters.put(key, value);
    }

    public static synchronized void removeSessionPartnerParameter(String key) {
        sessionPartnerParameters.remove(key);
    }

    public static synchronized void resetSessionPartnerParameters() {
        sessionPartnerParameters.clear();
    }
}
