// Stand-in for Google Analytics (not served by any registry here): only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Trackers made here ignore the real library's dispatch period, dry-run and app opt-out settings.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }
}
