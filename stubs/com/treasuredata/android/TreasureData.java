// Stand-in for the Treasure Data SDK: keeps the events added in memory and uploads nothing.
package com.treasuredata.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TreasureData {
    private static String apiEndpoint;
    private static String encryptionKey;
    private static boolean loggingEnabled = true;
    private static TreasureData sharedInstance;

    private final String apiKey;
    private final String uuid = UUID.randomUUID().toString();
    private String defaultDatabase;
    private final List<Map<String, Object>> events = new ArrayList<>();

    private TreasureData(String apiKey) {
        this.apiKey = apiKey;
    }

    public static void initializeApiEndpoint(String endpoint) {
        apiEndpoint = endpoint;
    }

    public static void initializeEncryptionKey(String key) {
        encryptionKey = key;
    }

    public static void disableLogging() {
        loggingEnabled = false;
    }

    /** Creates the shared instance on the first call; later calls return it. */
    public static synchronized TreasureData initializeSharedInstance(Context context, String apiKey) {
        if (sharedInstance == null)
            sharedInstance = new TreasureData(apiKey);
        return sharedInstance;
    }

    /** For tests: the shared instance, or null before initializeSharedInstance. */
    public static synchronized TreasureData sharedInstance() {
        return sharedInstance;
    }

    public void setDefaultDatabase(String database) {
        defaultDatabase = database;
    }

    /** @return an id kept for the life of the instance */
    public String getUUID(Context context) {
        return uuid;
    }

    public synchronized void addEvent(String table, Map<String, Object> record) {
        events.add(new HashMap<>(record));
    }

    /** Sends nothing; the events stay in memory. */
    public void uploadEvents() {
    }

    /** For tests: the records added so far, oldest first. */
    public synchronized List<Map<String, Object>> getEvents() {
        return new ArrayList<>(events);
    }
}
