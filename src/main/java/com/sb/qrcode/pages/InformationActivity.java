/*
 * Adds Adjust session and event tracking to the library's information screen and otherwise defers
 * to InforActivity. On each start it sets Adjust offline mode from current connectivity, then
 * tracks this screen's event; onResume resumes the Adjust session.
 */
package com.sb.qrcode.pages;

import android.net.ConnectivityManager;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lib.libad.InforActivity;

public class InformationActivity extends InforActivity {

    /**
     * Offline mode is on when there is no active network or the active one is not connected.
     */
    private void listenNetWorkAdjust() {
        //Adjust
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnected = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        Adjust.setOfflineMode(!isConnected);
    }

    @Override
    protected void startTargetActivity() {
        super.startTargetActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connectivity is checked first, so the event is tracked under the current offline
        // setting.
        listenNetWorkAdjust();
        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN_INFORMATION");
        Adjust.trackEvent(adjustEvent);
    }
}
