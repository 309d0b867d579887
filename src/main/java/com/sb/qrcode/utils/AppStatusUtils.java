/*
 * The start counter and the configuration flag live in the one anonymous callback object that each
 * init call registers. Calling init twice therefore counts every activity twice and fires each
 * callback twice.
 */
package com.sb.qrcode.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app as a whole comes to the foreground (its first started activity) and goes to
 * the background (its last activity stopped). A rotation, which stops and restarts an activity,
 * reports neither.
 */
public class AppStatusUtils {

    /**
     * Both methods are called from activity lifecycle callbacks, on the main thread.
     */
    public interface AppVisibilityCallback {
        void onAppGotoForeground();

        void onAppGotoBackground();
    }

    public static void init(Application application, final AppVisibilityCallback callback) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Activities between onStart and onStop; the app counts as visible while this is above
            // zero.
            private int startedCount = 0;
            // True when the latest stop came from a configuration change, so the start that
            // follows is not taken as a return to the foreground.
            private boolean changingConfigurations = false;

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                if (startedCount == 1 && !changingConfigurations) {
                    callback.onAppGotoForeground();
                }
                // Cleared after every start, so only the one start right after such a stop is
                // suppressed.
                changingConfigurations = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // On a rotation the old instance stops with this flag true (count 1 to 0, no
                // background call); the new instance then starts with the flag still set (count 0
                // to 1, no foreground call).
                changingConfigurations = activity.isChangingConfigurations();
                if (startedCount == 0 && !changingConfigurations) {
                    callback.onAppGotoBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
