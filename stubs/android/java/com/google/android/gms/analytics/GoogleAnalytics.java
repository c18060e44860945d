// Stand-in for Google Analytics' entry point, which no registry serves: it hands out trackers
// that log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out the app's trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * The context is ignored in this stub, while the real library uses it to set itself up.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
