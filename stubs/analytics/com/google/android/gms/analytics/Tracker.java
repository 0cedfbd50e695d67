// Stand-in for Google Analytics (not served by any registry here): logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * The screen name shows up only in the log line and is never merged into the hit parameters,
 * unlike the real tracker.
 */
public class Tracker {

    private static final String TAG = "GoogleAnalytics";
    private final String propertyId;
    private String screenName;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, propertyId + " screen=" + screenName + " hit=" + params);
    }
}
