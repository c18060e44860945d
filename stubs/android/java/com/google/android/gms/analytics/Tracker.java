// Stand-in for Google Analytics' Tracker, which no registry serves: each hit is written to the
// log under the tag "GAv4" with the tracker's id and its current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits that carry the screen name set last.
 */
public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Unlike the real tracker, which queues hits for dispatch to Google Analytics, this stub sends
     * nothing over the network.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        hit.put("&cd", screenName);
        Log.i("GAv4", "Hit: " + hit);
    }
}
