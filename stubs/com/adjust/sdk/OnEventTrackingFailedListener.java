// Stand-in for Adjust's OnEventTrackingFailedListener interface.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
