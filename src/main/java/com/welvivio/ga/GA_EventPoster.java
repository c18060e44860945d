/*
 * Reports screen views to Google Analytics through the application's app tracker. Each public
 * method logs a debug line, fetches the tracker, sets the screen name on it and sends an empty
 * screen-view hit, so the hit is labelled with that name. The reported names come from the
 * constants below, so the search-screen method reports "Home" and the article-list method reports
 * "Search Results". The methods are static and keep no state of their own; the only state shared
 * between calls is the screen name left set on the tracker.
 */
package com.welvivio.ga;

import android.util.Log;

import com.welvivio.CmeApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GA_EventPoster {

    private static final String TAG = GA_EventPoster.class.getSimpleName();
    private static final String SEARCH_SCREEN = "Home";
    private static final String ARTICLE_LIST_SCREEN = "Search Results";
    private static final String ARTICLE_DETAIL_SCREEN = "Article";
    private static final String TRACKER_SCREEN = "Tracker";
    private static final String REGISTRATION_SCREEN = "Registration";
    private static final String LOGIN_SCREEN = "Login";

    /**
     * Asks CmeApplication for the APP_TRACKER tracker on every call; nothing is cached in this
     * class.
     */
    private static Tracker getTracker() {
        return CmeApplication.getInstance().getTracker(
                CmeApplication.TrackerName.APP_TRACKER);
    }

    /**
     * Method for tracking search screen
     */
    public static void pageViewSearchScreen() {
        Log.d(TAG, "pageViewSearchScreen(): pageViewSearchScreen");
        Tracker tracker = getTracker();
        // The screen name stays set on the tracker after this call, so later hits sent through the
        // same tracker also carry it until another pageView method changes it.
        tracker.setScreenName(SEARCH_SCREEN);
        // The builder adds no fields of its own; the hit takes its screen name from the tracker,
        // which is why setScreenName must run first.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Method for tracking Article list screen
     */
    public static void pageViewArticleList() {
        Log.d(TAG, "pageViewArticleList(): pageViewArticleList");
        Tracker tracker = getTracker();
        tracker.setScreenName(ARTICLE_LIST_SCREEN);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Method for tracking Article Detail screen
     */
    public static void pageViewArticleDetail() {
        Log.d(TAG, "pageViewArticleDetail(): pageViewArticleDetail");
        Tracker tracker = getTracker();
        tracker.setScreenName(ARTICLE_DETAIL_SCREEN);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Method for tracking Tracker screen
     */
    public static void pageViewTracker() {
        Log.d(TAG, "pageViewTracker(): pageViewTracker");
        Tracker tracker = getTracker();
        tracker.setScreenName(TRACKER_SCREEN);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Method for tracking Registration screen
     */
    public static void pageViewRegistration() {
        Log.d(TAG, "pageViewRegistration(): pageViewRegistration");
        Tracker tracker = getTracker();
        tracker.setScreenName(REGISTRATION_SCREEN);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Method for tracking Login screen
     */
    public static void pageViewLogin() {
        Log.d(TAG, "pageViewLogin(): pageViewLogin");
        Tracker tracker = getTracker();
        tracker.setScreenName(LOGIN_SCREEN);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
