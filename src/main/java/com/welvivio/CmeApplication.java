/*
 * Sets up process-wide services as soon as the app starts: the image loader is initialised, and a
 * default CookieHandler is installed that adds the stored session cookie to HTTP requests aimed at
 * the server. The static instance, the Volley queue built on first use and the trackers map are
 * shared by every screen and by the tests, which replace the queue through reflection. getInstance
 * returns null until onCreate has run.
 */
package com.welvivio;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.utils.PreferenceUtils;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Application. It sets up the image loader and the networking shared by every screen:
 * one Volley queue, the analytics trackers, and the stored session cookie, which goes with every
 * request to the server.
 */
public class CmeApplication extends Application {

    /**
     * The analytics property that the trackers report to.
     */
    private static final String GA_PROPERTY_ID = "UA-XXXXX-Y";

    /**
     * Keys of the trackers map; each name gets its own Tracker, and all of them report to
     * GA_PROPERTY_ID.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private static CmeApplication instance;
    private RequestQueue requestQueue;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the image loader and cookie handler are installed, so code reached from
        // here can already use getInstance.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Volley's connections and the certificate download both ask the default CookieHandler,
        // so the cookie that login and register stored goes with each of them.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
                String cookie = PreferenceUtils.getCookie(CmeApplication.this);
                // The cookie is read again on every request, so a new login applies at once. An
                // empty map means no Cookie header is sent, which happens before login and for any
                // host outside SERVER_URL.
                if (cookie == null || cookie.isEmpty() || !uri.toString().startsWith(NetworkRequestes.SERVER_URL)) {
                    return Collections.emptyMap();
                }
                return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
            }

            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) {
                // The app stores the cookie itself, from the login and register replies.
            }
        });
    }

    public static CmeApplication getInstance() {
        return instance;
    }

    /**
     * Created on first use and shared afterwards.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        // A tracker is made once per name and reused, so repeated calls with APP_TRACKER return
        // the same object.
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(GA_PROPERTY_ID));
        }
        return trackers.get(trackerName);
    }
}
