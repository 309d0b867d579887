// Stand-in for Adjust's OnEventTrackingSucceededListener interface.
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
