// Stand-in for the ad SDK's network helpers: a real HTTP GET (HttpURLConnection) and the connectivity check.
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdNetworkUtil {

    /** @return true when the device has a connected network */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** @return the system's HTTP user agent; the context may be null */
    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "GNAdSDK (Android)");
    }

    /**
     * GETs the URL and returns its body as UTF-8 text, or null when the status is not 200.
     *
     * @param timeoutSeconds connect and read timeout in seconds
     */
    public static String httpGet(String url, int timeoutSeconds, String userAgent) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            if (userAgent != null)
                conn.setRequestProperty("User-Agent", userAgent);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
